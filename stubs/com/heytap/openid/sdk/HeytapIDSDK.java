// Stand-in for the open-id service, which no registry serves: the device's open id is its
// Settings.Secure.ANDROID_ID.
package com.heytap.openid.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class HeytapIDSDK {
    public static void init(Context context) {
        Log.i("HeytapIDSDK", "init " + context.getPackageName());
    }

    public static String getOUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
