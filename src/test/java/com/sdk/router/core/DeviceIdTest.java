package com.sdk.router.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sdk.router.core.api.StatCallback;
import com.sdk.router.core.common.security.PackageKeys;
import com.sdk.router.core.common.stat.RouterStats;
import com.sdk.router.core.common.util.AesDecoder;
import com.sdk.router.core.common.util.AesEncoder;
import com.sdk.router.core.common.util.DeviceIdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void aesRoundTripsUnderPackageKeyOnly() throws Throwable {
        String key = PackageKeys.getKey("com.game.one");
        // Decrypting with the same key returns the text, yet encrypting the same text again gives
        // different output, so encrypt's result varies from call to call.
        String encrypted = AesEncoder.encrypt(key, "861234567890123");
        assertEquals("861234567890123", AesDecoder.decrypt(key, encrypted));
        assertNotEquals(encrypted, AesEncoder.encrypt(key, "861234567890123"));
        try {
            // Decrypting with another package's key must throw rather than return garbled text.
            AesDecoder.decrypt(PackageKeys.getKey("com.game.two"), encrypted);
            fail("decrypted under another package's key");
        } catch (Exception expected) {
        }
        // The key "short" is refused: encrypt gives an empty string, but encryptEcb gives null.
        assertEquals("", AesEncoder.encrypt("short", "x"));
        // ECB output for this key and text is 32 characters long, and it changes when the key
        // changes.
        assertEquals(32, AesEncoder.encryptEcb(key, "imei").length());
        assertNotEquals(AesEncoder.encryptEcb(key, "imei"), AesEncoder.encryptEcb(PackageKeys.getKey("b"), "imei"));
        assertNull(AesEncoder.encryptEcb("short", "x"));
    }

    @Test
    public void imeiComesFromStoreThenClientIdOnOldDevices() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing stored, no permission and Robolectric's default SDK level, getImei gives an
        // empty string.
        assertEquals("", DeviceIdUtil.getImei(app));

        // SDK_INT is forced to 28, which the test treats as an old device, where getImei consults
        // the stored value and then the client id.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // The stored value must be encrypted under the key for the app's own package and kept in
        // this prefs file under "imei" for getImei to find it.
        String stored = AesEncoder.encrypt(PackageKeys.getKey(app.getPackageName()), "861234567890123");
        app.getSharedPreferences("com.nearme.common.util.DeviceUtil", Context.MODE_PRIVATE)
                .edit().putString("imei", stored).commit();
        assertEquals("861234567890123", DeviceIdUtil.getImei(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("869999999999999");
        List<String> changes = new ArrayList<>();
        // Once the phone reports a different IMEI, this call reports the change as old>new to its
        // listener. The second call sees no change, so its listener never fires, which shows the
        // new IMEI replaced the stored one.
        DeviceIdUtil.getImei(app, (oldImei, newImei) -> changes.add(oldImei + ">" + newImei));
        assertEquals("869999999999999", DeviceIdUtil.getImei(app, (oldImei, newImei) -> changes.add("again")));
        assertEquals(Collections.singletonList("861234567890123>869999999999999"), changes);
        // In this test getOuid gives an empty string; the next test writes an ANDROID_ID and gets
        // it back as the open id.
        assertEquals("", DeviceIdUtil.getOuid(app));
    }

    @Test
    public void ouidIsTheDeviceOpenId() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d");
        assertEquals("0a1b2c3d", DeviceIdUtil.getOuid(app));
    }

    @Test
    public void routerStatsLogsUntilCallbackSet() {
        RouterStats stats = RouterStats.getInstance();
        // Before any callback is set, getCallback returns a fallback that logs the map under
        // router_stat as "fail to stat:[route:/a]".
        stats.getCallback().onStat(Collections.singletonMap("route", "/a"));
        assertTrue(ShadowLog.getLogsForTag("router_stat").get(0).msg.contains("fail to stat:[route:/a]"));
        StatCallback callback = params -> { };
        stats.setCallback(callback);
        assertSame(callback, stats.getCallback());
        // Set back to null because the singleton outlives this test.
        stats.setCallback(null);
    }
}
