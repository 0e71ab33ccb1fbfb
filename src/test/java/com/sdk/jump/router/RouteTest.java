package com.sdk.jump.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sdk.jump.router.core.RouteHub;
import com.sdk.jump.router.core.builder.UrlRouteBuilder;
import com.sdk.jump.router.core.model.UrlParts;
import com.sdk.jump.router.core.util.AppInstallChecker;
import com.sdk.jump.router.core.util.PageRouteMapper;
import com.sdk.jump.router.core.util.UriConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private static Map<String, Object> params(String url) {
        return UrlParts.of(UriConverter.parseUrl(url)).getParams();
    }

    private static String mapped(String oldUrl) throws Exception {
        return PageRouteMapper.mapPageUrl(oldUrl);
    }

    @Test
    public void mapPageUrlMapsEachKnownPath() throws Exception {
        // A gamelist url's id and name are renamed to contentKey and title, datasrc is kept,
        // pageType is fixed to gamelist, and type is derived from datasrc: rank gives 5.
        String gamelist = mapped("oap://gc/gamelist?id=12&name=Top&datasrc=rank");
        assertTrue(gamelist.startsWith("hap://app/com.nearme.quickgame/Dynamic?"));
        Map<String, Object> expected = new HashMap<>();
        expected.put("contentKey", "12");
        expected.put("title", "Top");
        expected.put("datasrc", "rank");
        expected.put("pageType", "gamelist");
        expected.put("type", "5");
        assertEquals(expected, params(gamelist));
        // Each other known datasrc picks its own type (topic 1, algorithm 7, tag 6), while an
        // unknown one leaves type out instead of giving a default.
        assertEquals("1", params(mapped("oap://gc/gamelist?datasrc=topic")).get("type"));
        assertEquals("7", params(mapped("oap://gc/gamelist?datasrc=algorithm")).get("type"));
        assertEquals("6", params(mapped("oap://gc/gamelist?datasrc=tag")).get("type"));
        assertNull(params(mapped("oap://gc/gamelist?datasrc=other")).get("type"));

        Map<String, Object> game = params(mapped("oap://gc/game?pkgName=com.a.b"));
        // A game url becomes a single external parameter: a JSON object carrying pkgName as
        // targetPkg, with nothing else kept.
        assertEquals(Collections.singletonMap("external", "{\"targetPkg\":\"com.a.b\"}"), game);

        // weburl arrives encoded, and the mapped url's url parameter decodes back to the same
        // address, its own query included.
        String web = mapped("oap://gc/web?weburl=" + java.net.URLEncoder.encode("https://x.com/a?b=1", "utf-8"));
        assertTrue(web.startsWith("hap://app/com.nearme.quickgame/Hybrid?url="));
        assertEquals("https://x.com/a?b=1", params(web).get("url"));

        // An unknown path goes to Index and keeps its parameters. mine and rank go to Index with a
        // fixed currentTabIndex (3 and 1), and rank's own x=1 follows it. A string that is not a
        // url gives the bare Index url.
        assertEquals("hap://app/com.nearme.quickgame/Index?path=p", mapped("oap://gc/unknown?path=p"));
        assertEquals("hap://app/com.nearme.quickgame/Index?currentTabIndex=3", mapped("oap://gc/mine"));
        assertEquals("hap://app/com.nearme.quickgame/Index?currentTabIndex=1&x=1", mapped("oap://gc/rank?x=1"));
        assertEquals("hap://app/com.nearme.quickgame/Index", mapped("not a url"));
    }

    @Test
    public void parseUrlSkipsEmptyNamesAndBuildUrlNeedsAllParts() {
        Map<String, Object> store = UriConverter.parseUrl("oap://gc/p?=1&a=2");
        assertEquals(Collections.singletonMap("a", "2"), UrlParts.of(store).getParams());
        assertEquals("oap://gc/p?a=2", UriConverter.buildUrl(store));

        // UrlParts.of wraps the same store, so setPath changes the map in place. With an empty
        // path buildUrl gives an empty string, and it does the same for a url with no host and for
        // an empty map.
        UrlParts.of(store).setPath("");
        assertEquals("", UriConverter.buildUrl(store));
        assertEquals("", UriConverter.buildUrl(UriConverter.parseUrl("oap:///p")));
        assertEquals("", UriConverter.buildUrl(new HashMap<>()));
    }

    @Test
    public void urlRouteBuilderBuildsEncodedUrl() {
        // The null passed to the second setParams does not clear the map set before it, and the
        // space is form-encoded as +.
        String url = new UrlRouteBuilder().setScheme("oap").setHost("gc").setPath("/p")
                .setParams(Collections.singletonMap("q", "a b")).setParams(null).build();
        assertEquals("oap://gc/p?q=a+b", url);
    }

    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Robolectric keeps one PackageInfo per package name, so installing the same name again
        // replaces its versionCode; the threshold test relies on this.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void appInstallCheckerAppliesVersionThresholds() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> promode = UriConverter.parseUrl("oap://gc/promode");
        Map<String, Object> recommend = UriConverter.parseUrl("oap://gc/recommend");
        Map<String, Object> other = UriConverter.parseUrl("oap://gc/other");
        // With the platform package absent, no route can open, not even an ordinary one.
        assertFalse(AppInstallChecker.isGamePlatformInstalled(context));
        assertFalse(AppInstallChecker.canOpenRoute(context, other));

        // Version 2100 opens ordinary routes but not promode. promode opens at 2500, and recommend
        // still fails there and opens at 2800. Only these three versions are tried, so the exact
        // bounds between them are not pinned down.
        install("com.nearme.play", 2100);
        assertTrue(AppInstallChecker.isGamePlatformInstalled(context));
        assertTrue(AppInstallChecker.canOpenRoute(context, other));
        assertFalse(AppInstallChecker.canOpenRoute(context, promode));

        install("com.nearme.play", 2500);
        assertTrue(AppInstallChecker.canOpenRoute(context, promode));
        assertFalse(AppInstallChecker.canOpenRoute(context, recommend));
        install("com.nearme.play", 2800);
        assertTrue(AppInstallChecker.canOpenRoute(context, recommend));

        // The instant-platform check looks for a different package, so the package installed above
        // does not satisfy it.
        assertFalse(AppInstallChecker.isInstantPlatformInstalled(context));
    }

    @Test
    public void routeHubKeepsOneEngine() {
        // Repeated calls return the same hub and the same engine.
        assertSame(RouteHub.getInstance(), RouteHub.getInstance());
        assertSame(RouteHub.getInstance().getEngine(), RouteHub.getInstance().getEngine());
    }
}
