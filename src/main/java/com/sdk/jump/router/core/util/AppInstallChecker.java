/*
 * Answers whether companion packages are installed, and whether the installed game package is new
 * enough to open a given route path. Both lookups go through the PackageManager. A missing package
 * becomes a false result or version 0, so callers never see the exception.
 */
package com.sdk.jump.router.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sdk.jump.router.core.model.UrlParts;

import java.util.Map;

public class AppInstallChecker {

    private static int getVersionCode(Context context, String packageName) {
        // Stays 0 when the package is missing, and 0 fails every threshold in canOpenRoute.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pInfo != null) {
                versionCode = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static boolean isGamePlatformInstalled(Context context) {
        return isPackageInstalled(context, "com.nearme.play");
    }

    public static boolean canOpenRoute(Context context, Map<String, Object> params) {
        final UrlParts parts = UrlParts.of(params);
        int versionCode = getVersionCode(context, "com.nearme.play");
        // Every route needs version 2100 or higher. On top of that, /promode needs 2400 and
        // /recommend needs 2800, so version 2500 opens /promode but not /recommend.
        if (versionCode < 2100) {
            return false;
        }
        if (parts.getPath().equals("/promode")) {
            if (versionCode < 2400) {
                return false;
            }
        }
        if (parts.getPath().equals("/recommend")) {
            if (versionCode < 2800) {
                return false;
            }
        }
        return true;
    }

    public static boolean isInstantPlatformInstalled(Context context) {
        return isPackageInstalled(context, "com.nearme.instant.platform");
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // Any exception is swallowed, not only NameNotFoundException, and the package is then
            // reported as not installed.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (pkgInfo != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }
}
