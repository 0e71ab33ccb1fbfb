/*
 * Runs as a Robolectric test, and @Config makes Robolectric create GameApplication before run(),
 * so the bridge and its ad callback are in place before any activity is built. After the ad and
 * back-key steps it sets ANDROID_ID, maps a page url and reads the OUID, then resolves localhost
 * twice: through AllnetHttpDnsLogic and through a DnsUnionLogic built by hand. Both reach the
 * local HttpDnsServer only through the httpdns.server system property, which must be set before
 * either lookup. They also share one single-thread executor, which is shut down together with the
 * server at the end.
 */
package com.mellador.example;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.view.KeyEvent;

import com.heytap.common.LogLevel;
import com.heytap.common.Logger;
import com.heytap.common.bean.CdnRecord;
import com.heytap.common.device.DeviceInfo;
import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.allnet.AllnetHttpDnsLogic;
import com.heytap.httpdns.dnsList.DnsIndex;
import com.heytap.httpdns.dnsunion.DnsUnionLogic;
import com.heytap.httpdns.env.DeviceResource;
import com.heytap.httpdns.env.DnsConfig;
import com.heytap.httpdns.env.DnsEnv;
import com.heytap.httpdns.env.Environment;
import com.heytap.httpdns.serverHost.DnsServiceClient;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.mellador.oppo.OppoSdk;
import com.mellador.oppo.ad.loader.RewardVideoLoader;
import com.mellador.oppo.ad.loader.listener.LoadCallback;
import com.mellador.oppo.callback.OppoAdCallback;
import com.mellador.oppo.util.GameHelper;
import com.sdk.jump.router.core.util.PageRouteMapper;
import com.sdk.router.core.common.util.DeviceIdUtil;
import com.unity3d.player.UnityPlayerActivity;

import dnsserver.HttpDnsServer;
import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In the game's place: its Application starts the bridge, its entry activity is started, a
 * reward video is loaded and shown, and the back key is pressed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.GameApplication.class)
public class ExampleGame {

    /**
     * Robolectric builds this Application and calls onCreate once before the test method runs.
     */
    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            OppoSdk.init(this);
            // The dynamic proxy answers every OppoAdCallback method with one handler, which prints
            // the method's name and returns null.
            OppoSdk.setOppoAdCallback((OppoAdCallback) Proxy.newProxyInstance(getClassLoader(),
                    new Class[]{OppoAdCallback.class}, (proxy, method, args) -> {
                        System.out.println("ad event: " + method.getName());
                        return null;
                    }));
        }
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume before get() returns it.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("current activity: " + GameHelper.getCurrentActivity().getClass().getName());

        RewardVideoLoader rewardVideo = new RewardVideoLoader("100004");
        rewardVideo.loadAdWithCallback(new RewardVideoAdParams(), new LoadCallback() {
            public void onLoaded() {
                System.out.println("reward video loaded");
            }

            public void onLoadFailed() {
                System.out.println("reward video failed to load");
            }
        });
        rewardVideo.showAdWithCallback(() -> System.out.println("reward video failed to show"));

        // Only the ACTION_DOWN event is sent, through the window callback, which for an activity
        // is its own dispatchKeyEvent.
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("back key pressed, activity finishing: " + activity.isFinishing());

        // Robolectric's device has no ANDROID_ID, which a real device always has: give it one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c6a");
        String oldPage = "oap://gc/gamelist?id=12&name=Top&datasrc=rank";
        System.out.println("page " + oldPage + " maps to " + PageRouteMapper.mapPageUrl(oldPage));
        System.out.println("OUID: " + DeviceIdUtil.getOuid(activity));

        // The HTTP-DNS server stand-in, which the clients find through the httpdns.server setting.
        HttpDnsServer dnsServer = new HttpDnsServer(Collections.singletonMap("example-app", "example-secret"));
        // DnsEnv reads this property again on every request, so setting it here is enough for both
        // clients below.
        System.setProperty(DnsEnv.SERVER_PROPERTY, dnsServer.getUrl());
        // The same executor goes to the allnet init and to DeviceResource, which uses it for both
        // callbacks and I/O, so their work runs one task at a time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The app id and secret are the same pair given to the server's map above.
        AllnetHttpDnsLogic.Companion.init(activity, "cn", "example-app", "example-secret", executor);
        System.out.println("allnet lookup of localhost: " + ips(AllnetHttpDnsLogic.Companion.lookup("localhost", "https://localhost/", false)));

        // At LEVEL_WARNING only warn and error messages are written.
        Logger logger = new Logger(LogLevel.LEVEL_WARNING);
        DnsEnv env = new DnsEnv(Environment.RELEASE, "CN");
        DeviceResource resource = new DeviceResource(activity, logger, activity.getSharedPreferences("dns", 0),
                new DeviceInfo(activity, logger), executor);
        // DnsConfig("cn", true) gives the aug "cn", under which unit sets are cached, and lets
        // records keep their unit set.
        DnsUnionLogic dnsUnion = new DnsUnionLogic(env, new DnsConfig("cn", true), resource,
                HttpDnsDao.Companion.getInstance(activity, logger, "", ""), new DnsServiceClient(env, logger), new HttpStatHelper());
        // A null port means the lookup uses 80.
        Pair<String, List<CdnRecord>> union = dnsUnion.lookup(new DnsIndex("localhost", null));
        System.out.println("dns union lookup of localhost: unit set " + union.getFirst() + ", addresses " + ips(union.getSecond()));
        dnsServer.close();
        executor.shutdown();
    }

    /**
     * Keeps the records' order; an empty list gives an empty list.
     */
    private static List<String> ips(List<CdnRecord> records) {
        List<String> ips = new ArrayList<>();
        for (CdnRecord record : records) ips.add(record.getIp());
        return ips;
    }
}
