/*
 * Robolectric tests for the utility layer that OppoSdk.init sets up: ad ids read per ad type from
 * the config, the entry-activity, process, device and asset helpers, the loading dialog and the
 * logger. Each test first clears GameHelper's current activity and then runs init on the test
 * Application, so an activity left from an earlier test cannot leak in. The logger test reuses
 * OppoSdkTest.logged to search the log lines Robolectric has captured.
 */
package com.mellador.oppo;

import static com.mellador.oppo.OppoSdkTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;

import com.mellador.oppo.ad.AdType;
import com.mellador.oppo.util.ConfigManager;
import com.mellador.oppo.util.GameHelper;
import com.mellador.oppo.util.LoadingDialog;
import com.mellador.oppo.util.Logger;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared before init so every test starts with no current activity; the dialog test's
        // first show depends on that.
        GameHelper.clearActivity();
        OppoSdk.init(app);
    }

    @Test
    public void configManagerReadsIdsPerType() {
        ConfigManager config = ConfigManager.getInstance();
        // assertArrayEquals also checks order, so the two reward-video ids must come back in this
        // order.
        assertArrayEquals(new String[]{"100004", "100005"}, config.getPosIds(AdType.rewardVideo));
        assertArrayEquals(new String[]{"100001"}, config.getPosIds(AdType.banner));
        assertEquals("30000001", config.getAppId());
        assertEquals("game-app-secret", config.getAppSecret());
    }

    @Test
    public void gameHelperLooksUpEntryProcessDeviceAndAssets() throws Exception {
        assertEquals(UnityPlayerActivity.class.getName(), GameHelper.getEntryActivity(app));
        assertEquals(app.getPackageName(), GameHelper.getProcessName(app));
        // ANDROID_ID is written into Robolectric's secure settings so that device_id in the
        // returned JSON can be compared with a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", new JSONObject(GameHelper.getDeviceInfoJson(app)).getString("device_id"));
        // A null context gives an empty string, not a JSON object.
        assertEquals("", GameHelper.getDeviceInfoJson(null));
        assertTrue(GameHelper.readAsset("OppoConfig.json").contains("\"appId\""));
        // A missing asset gives an empty string rather than an exception; the throws clause on
        // this test is there for JSONObject.
        assertEquals("", GameHelper.readAsset("missing.json"));
    }

    @Test
    public void loadingDialogShowsOverCurrentActivity() {
        LoadingDialog.getInstance().show();
        // With no current activity, show creates no dialog, so there is still no latest dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
        ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        LoadingDialog.getInstance().show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.loading_progress) != null);
        LoadingDialog.getInstance().dismiss();
        assertFalse(dialog.isShowing());

        // Destroying the first activity and building a second checks that the singleton does not
        // reuse a dialog bound to the dead activity: the next show must create a new dialog, and
        // that dialog must be showing.
        first.destroy();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        LoadingDialog.getInstance().show();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggerWritesUnlessDisabled() {
        Logger.log("ad", "loaded");
        // The message is written as "tag : <tag>, msg : <msg>" under the Logger's own fixed log
        // tag, not under the tag passed in.
        assertTrue(logged("Xiaomi", "tag : ad, msg : loaded"));
        Logger.setEnabled(false);
        Logger.log("ad", "hidden");
        // Logging is turned back on before the assertion, so a failing assertion cannot leave the
        // shared Logger disabled for later tests.
        Logger.setEnabled(true);
        assertFalse(logged("Xiaomi", "hidden"));
    }
}
