/*
 * Holds process-wide state shared by the ad code: the current game activity, an application
 * context and the detected game engine. It finds the activity by reading static fields of the
 * Unity or Cocos runtime through reflection. Ad events are routed by dispatchAdCallback to a
 * registered OppoAdCallback if there is one, or else to the detected engine through
 * UnitySendMessage or a script run on the Cocos GL thread. It also works out the entry activity
 * name that ActivityLifecycleHook filters on, reads assets into strings and builds a device info
 * JSON.
 */
package com.mellador.oppo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.mellador.oppo.OppoSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GameHelper {
    /**
     * Set by findUnityActivity or findCocosActivity once the engine class and its static field
     * have been read, even when the field holds null.
     */
    private static Engine engine;
    public static Activity currentActivity;
    private static Context context;

    public enum Engine {
        Unity,
        CocosCreator
    }

    /**
     * An activity already stored is kept. Unity is tried first, so the Cocos lookup runs only when
     * no Unity activity is found.
     */
    public static Activity resolveActivity() {
        if (currentActivity == null) {
            currentActivity = findUnityActivity();
        }
        if (currentActivity == null) {
            currentActivity = findCocosActivity();
        }

        return currentActivity;
    }

    private static Activity findUnityActivity() {
        Activity activity = null;
        try {
            Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivityField = clazz.getDeclaredField("currentActivity");
            // Reading a static field ignores the object argument, so passing the class here is
            // harmless.
            activity = (Activity) currentActivityField.get(clazz);
            engine = Engine.Unity;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();

        } finally {
            // Returning from finally also discards any exception not caught above, such as a
            // failed cast; null is returned in that case and engine is left unchanged.
            return activity;
        }
    }

    private static Activity findCocosActivity() {
        Activity activity = null;
        try {
            Class<?> clazz = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field sContext = clazz.getDeclaredField("sContext");
            // Access checks are switched off before the field is read.
            sContext.setAccessible(true);
            activity = (Activity) sContext.get(clazz);
            engine = Engine.CocosCreator;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();

        } finally {
            return activity;
        }
    }

    private static boolean sendUnityMessage(String gameObj, String function, String val) {
        // Needs either a stored activity or a readable Unity activity; the result of
        // findUnityActivity here is not stored in currentActivity.
        if (currentActivity == null && findUnityActivity() == null)
            return false;
        try {
            Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = clazz.getMethod("UnitySendMessage", String.class, String
                    .class, String.class);
            // UnitySendMessage is static, so the class passed as the receiver is ignored.
            method.invoke(clazz, gameObj, function, val);

            Logger.log("unity callback","gameObj:" + gameObj + "，function:" +
                    function + ",args:" + val);
        } catch (Throwable e) {
            // Any failure, such as a missing Unity runtime, is reported as false rather than
            // thrown.
            return false;
        }
        return true;
    }

    private static void evalCocosScript(final String script) {
        // Returns quietly unless an activity is stored or a Cocos activity can be read.
        if (currentActivity == null && findCocosActivity() == null) return;
        Logger.log("cocos callback", "value：" + script);
        try {
            Class<?> clazz = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field field = clazz.getDeclaredField("sContext");
            field.setAccessible(true);
            Object object = field.get(clazz);

            final Method evalMethod = Class.forName("org.cocos2dx.lib" +
                    ".Cocos2dxJavascriptJavaBridge").getMethod("evalString", String.class);

            final Method method = clazz.getDeclaredMethod("runOnGLThread", Runnable.class);

            // the script has to run on the cocos GL thread
            method.invoke(object, new Runnable() {
                public void run() {
                    try {
                        evalMethod.invoke(null, script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each event reaches exactly one target. With a registered OppoAdCallback, the event string
     * names a no-argument method that is called on it. Otherwise, an event e becomes
     * UnitySendMessage("oppoAdCallback", e, "") under Unity, or the script oppoAdCallback.e()
     * under Cocos.
     */
    public static void dispatchAdCallback(String method, Object... args) {
        if (OppoSdk.getOppoAdCallback() != null) {
            try {
                // getMethod finds only a no-argument method, so passing args makes invoke throw;
                // the exception is swallowed and the event is lost.
                Method callbackMethod = Class.forName("com.mellador.oppo.callback.OppoAdCallback").getMethod(method);
                callbackMethod.invoke(OppoSdk.getOppoAdCallback(), args);
            } catch (Exception ignore) {
            }
            return;
        }
        // If no engine has been detected yet, the event goes nowhere.
        if (engine == Engine.Unity) {
            sendUnityMessage("oppoAdCallback", method, "");
        } else if (engine == Engine.CocosCreator) {
            evalCocosScript("oppoAdCallback." + method + "()");
        }
    }

    public static void clearActivity() {
        currentActivity = null;
    }

    public static void setContext(Context context) {
        GameHelper.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public static String getDeviceInfoJson(Context context) {
        String[] mInfo = new String[2];
        JSONObject json = null;
        String res = "";
        // A null context, or any exception on the way, leaves the result as the empty string.
        if (context != null) {
            try {
                mInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                mInfo[1] = DeviceConfig.getMac(context);
                json = new JSONObject();
                json.put("device_id", mInfo[0]);
                json.put("mac", mInfo[1]);
                res = json.toString();
                Log.e("um test", mInfo[0] + "====" + mInfo[1] + "===" + json.toString());


            } catch (Exception e) {
            }
        }

        return res;
    }

    public static String getLauncherActivity(String packageName, Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An unknown package yields null rather than an exception.
        if (pInfo == null) return null;
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pInfo.packageName);
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        // Only the first match from queryIntentActivities is used; with no launcher activity, null
        // is returned.
        Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
        ResolveInfo resolveinfo = null;
        if (iterator.hasNext()) {
            resolveinfo = iterator.next();
        }
        String className = null;
        if (resolveinfo != null) {
            className = resolveinfo.activityInfo.name; // First launcher activity of the package
        }
        return className;
    }

    public static String getProcessName(Context context) {
        String currentProcessName = "";
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans the running processes for this pid. If none matches, or the call throws, the
            // empty string is returned, and ActivityLifecycleHook then matches no activity.
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    currentProcessName = process.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }

    /**
     * Tries, in order: the GAME_ENTRY meta-data value; then Unity's activity if the Unity runtime
     * loads; then the Cocos AppActivity if the Cocos runtime loads; then the first launcher
     * activity. For Unity it uses p.UnityPlayerActivity, where p is the package name, when that
     * class exists, and Unity's own UnityPlayerActivity otherwise.
     */
    public static String getEntryActivity(Context context) {
        String entryActivityName = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null)
                entryActivityName = info.metaData.getString("GAME_ENTRY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(entryActivityName)) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException ignore) {
            }
            if (clazz != null) {
                entryActivityName = context.getPackageName() + ".UnityPlayerActivity";
                try {
                    Class.forName(entryActivityName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    entryActivityName = "com.unity3d.player.UnityPlayerActivity";
                }
            }
        }
        if (TextUtils.isEmpty(entryActivityName)) {
            try {
                // Class.forName never returns null, so loading the Cocos class is enough to pick
                // its activity name.
                if (Class.forName("org.cocos2dx.lib.Cocos2dxActivity") != null)
                    entryActivityName = "org.cocos2dx.javascript.AppActivity";
            } catch (ClassNotFoundException ignore) {
            }
        }
        if (TextUtils.isEmpty(entryActivityName))
            entryActivityName = getLauncherActivity(context.getPackageName(), context);
        return entryActivityName;
    }

    public static String readAsset(String fileName) {
        String res = "";
        // Requires setContext to have run. Without it, the resulting exception is caught and the
        // empty string is returned.
        try (InputStream in = getContext().getAssets().open(fileName)) {
            res = readStream(in);
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            return res;
        }
    }

    public static String readStream(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufReader = new BufferedReader(reader);
        String line = "";
        StringBuffer sb = new StringBuffer("");
        // readLine strips line terminators and none are added back, so the lines of the file are
        // joined with no separator.
        while ((line = bufReader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

}
