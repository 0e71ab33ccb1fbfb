package com.mellador.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.mellador.oppo.util.GameHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OppoSdkTest {

    @Before
    public void setUp() {
        GameHelper.clearActivity();
        OppoSdk.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Scans all captured log lines for one whose tag matches exactly and whose message contains
     * the text; GameHelperTest imports it too.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void initStartsServicesWithConfiguredIds() {
        assertEquals(RuntimeEnvironment.getApplication(), GameHelper.getContext());
        // The appId in this line comes from ConfigManager, so the ad service is started with the
        // configured id.
        assertTrue(logged("MobAdManager", "init appId:30000001"));
        assertTrue(logged("GameCenterSDK", "init com.mellador.oppo"));
    }

    @Test
    public void entryActivitySetsCurrentAndBackKeyExits() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity activity = controller.get();
        assertEquals(activity, GameHelper.getCurrentActivity());

        // The key is sent through the window callback, as a real key press would be; a true result
        // means something in that chain consumed it.
        boolean consumed = activity.getWindow().getCallback()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(consumed);
        assertTrue(activity.isFinishing());

        controller.destroy();
        assertNull(GameHelper.getCurrentActivity());
        assertTrue(logged("MobAdManager", "exit appId:30000001"));
    }

    @Test
    public void otherActivityIsIgnored() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(GameHelper.getCurrentActivity());
        // A plain Activity keeps itself as its window callback, so nothing is wrapped around
        // activities other than the entry one.
        assertTrue(other.getWindow().getCallback() == other);
    }
}
