/*
 * Supplies a device identifier that depends on the Android version. Below Android 10 (Q), getImei
 * returns a client ID kept in a memory cache and also in private SharedPreferences, AES-encrypted
 * under a per-package key. From Q on, getOuid returns the OUID from the ID SDK, which is
 * initialised only once. getImei holds the class lock while it fills the cache, and its first call
 * with a listener re-reads the client ID to report any change.
 */
package com.sdk.router.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.sdk.router.core.common.security.PackageKeys;
import com.heytap.baselib.utils.ClientIdUtils;
import com.heytap.openid.sdk.HeytapIDSDK;

public class DeviceIdUtil {

    /**
     * Read by getImei and compared by notifyImeiChanged; it can still hold an invalid value after
     * a failed lookup, which the next getImei call retries.
     */
    private static String cachedImei = "";
    /**
     * With callbackPending, decides when a getImei call that has a listener runs
     * notifyImeiChanged: while callbackSent is false or callbackPending is true.
     */
    private static boolean callbackSent = false;
    private static boolean callbackPending = false;
    private static Object initLock = new Object();
    //----------OUID-----------
    private static boolean sdkInitialized = false;
    /**
     * Null means the OUID has not been fetched yet. A null from the SDK is stored as "" so the SDK
     * is not asked again, while an exception leaves null so the next call retries.
     */
    private static String ouid;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getImei(Context context) {
        return getImei(context, null);
    }

    public static String getImei(Context context, IdChangeListener listener) {
        // 只处理安卓9版本及以下imei
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        synchronized (DeviceIdUtil.class) {
            try {
                // 先读取缓存，如果缓存里为空，则读取SharedPreferences，如果SharedPrefernces也没有，则再读取ClientId
                if (!isValidImei(cachedImei)) {
                    cachedImei = loadImei(context);
                    if (!isValidImei(cachedImei)) {
                        cachedImei = ClientIdUtils.INSTANCE.getClientId(context);
                        if (isValidImei(cachedImei)) {
                            saveImei(context, cachedImei);
                        }
                    }
                }
                if (listener != null) {
                    // 首次读取并回调一次
                    if (!callbackSent || callbackPending) {
                        callbackPending = false;
                        notifyImeiChanged(context, listener);
                        callbackSent = true;
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        return cachedImei;
    }

    private static void saveImei(Context context, String imei) {
        String imeiKey = PackageKeys.getKey(context.getPackageName());
        String encryptImei = AesEncoder.encrypt(imeiKey, imei);

        // commit writes synchronously. The stored value is the hex GCM string, or "" if encryption
        // failed, and loadImei skips an empty value.
        SharedPreferences preferences = context.getSharedPreferences("com.nearme.common.util.DeviceUtil", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("imei", encryptImei);
        editor.commit();
    }

    private static boolean isValidImei(String imei) {
        return !TextUtils.isEmpty(imei) && !"000000000000000".equals(imei);
    }

    //-----------------------------------  OUID start ---------------------------------------
    public static String getOuid(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return "";
        }
        if (ouid == null) {
            initOuidSdk(context);
            try {
                ouid = HeytapIDSDK.getOUID(context);
                if (ouid == null) {
                    ouid = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ouid == null ? "" : ouid;
    }
    //------------------------------------- OUID end  -----------------------------------------

    private static void notifyImeiChanged(Context context, IdChangeListener listener) {
        String oldImei = cachedImei;
        String newImei = ClientIdUtils.INSTANCE.getClientId(context);
        // Only a valid ID that differs from the cached one is saved, cached and reported.
        if (isValidImei(newImei) && !TextUtils.equals(newImei, oldImei)) {
            saveImei(context, newImei);
            cachedImei = newImei;
            listener.onImeiChanged(oldImei, newImei);
        }
    }

    private static String loadImei(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.nearme.common.util.DeviceUtil", Context.MODE_PRIVATE);
        // The current cache is the default when nothing is stored. A non-empty value is decrypted
        // with the same package key that saveImei used, and any failure yields "".
        String imei = preferences.getString("imei", cachedImei);
        String result = "";
        if (!TextUtils.isEmpty(imei)) {
            try {
                String imeiKey = PackageKeys.getKey(context.getPackageName());
                result = AesDecoder.decrypt(imeiKey, imei);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static void initOuidSdk(Context context) {
        if (!sdkInitialized) {
            // The outer test skips the lock once initialised; the inner test stops two racing
            // first calls from both calling init.
            synchronized (initLock) {
                if (!sdkInitialized) {
                    HeytapIDSDK.init(context);
                    sdkInitialized = true;
                }
            }
        }
    }

}
