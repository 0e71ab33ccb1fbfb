/*
 * Writes messages to the Android error log under one fixed tag, each prefixed with the caller's
 * tag. Logging is on by default, and setEnabled(false) silences it.
 */
package com.mellador.oppo.util;

import android.util.Log;

public class Logger {
    public static LogListener listener;
    private static String tag = "Xiaomi";
    private static boolean enabled = true;


    public static void setListener(LogListener listener) {
        Logger.listener = listener;
    }


    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    private static boolean isEnabled() {
        return enabled;
    }

    public static void log(String tag, String msg) {
        try {
            if (isEnabled())
                Log.e(Logger.tag, "tag : " + tag + ", " +
                        "msg : " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface LogListener {
        public void onLog(String msg);
    }
}
