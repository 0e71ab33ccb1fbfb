/*
 * Rewrites an old-style route URL into a hap URL for one fixed host. It parses the URL into a
 * params map, edits that map through RouteParamEditor, then rebuilds the string from the same map.
 * Each known old path selects a target page and its own param renames or additions. Any other path
 * falls back to /Index and keeps its params unchanged.
 */
package com.sdk.jump.router.core.util;

import com.sdk.jump.router.core.exception.RouteException;
import com.sdk.jump.router.core.model.RouteParamEditor;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRouteMapper {

    /**
     * 将旧页面 url 映射为 hap 页面 url
     */
    public static String mapPageUrl(String oldPageUrl) throws RouteException {
        // parseUrl catches every Throwable and returns an empty map when the input lacks a scheme,
        // host or path.
        Map<String, Object> routeParams = UriConverter.parseUrl(oldPageUrl);
        RouteParamEditor editor = RouteParamEditor.of(routeParams);
        editor.setScheme("hap")
                .setHost("app/com.nearme.quickgame");
        switch (editor.getPath()){
            case "/rank":
                // The tab index is carried inside the path string itself, which buildUrl appends
                // without encoding and joins further params to with '&'.
                editor.setPath("/Index?currentTabIndex=1");
                break;
            case "/welfare":
                editor.setPath("/Index?currentTabIndex=2");
                break;
            case "/category":
                editor.setPath("/Sort");
                break;
            case "/mine":
                editor.setPath("/Index?currentTabIndex=3");
                break;
            case "/cardlist":
                editor.setPath("/Dynamic");
                // Card lists and game lists both go to /Dynamic, and the pageType param is what
                // tells them apart.
                editor.renameParam("id", "pageId")
                        .renameParam("name", "title")
                        .putParam("pageType", "cardlist");
                break;
            case "/gamelist":
                editor.setPath("/Dynamic");
                editor.renameParam("id", "contentKey")
                        .renameParam("name", "title")
                        .putParam("pageType", "gamelist");
                // 按 datasrc 设置 type 参数，未知来源不设置
                Object datasrc = editor.getParam("datasrc");
                if (datasrc != null) {
                    String type;
                    // The mapping is fixed: topic gives 1, rank gives 5, tag gives 6 and algorithm
                    // gives 7. Any other value, such as datasrc=hot, leaves type unset.
                    switch (datasrc.toString()){
                        case "topic":
                            type = "1";
                            break;
                        case "rank":
                            type = "5";
                            break;
                        case "algorithm":
                            type = "7";
                            break;
                        case "tag":
                            type = "6";
                            break;
                        default:
                            type = null;
                            break;
                    }
                    if (type != null) {
                        editor.putParam("type", type);
                    }
                }
                break;
            case "/game":
                editor.setPath("/Index");
                // pkgName 转为 external 参数中的 targetPkg
                Object pkgName = editor.getParam("pkgName");
                editor.removeParam("pkgName");
                // pkgName is wrapped as JSON, so pkgName=a.b becomes external={"targetPkg":"a.b"},
                // which buildUrl then URL-encodes as one value. A missing pkgName gives {},
                // because JSONObject.put with a null value stores nothing.
                JSONObject externalData = new JSONObject();
                try {
                    externalData.put("targetPkg", pkgName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                editor.putParam("external", externalData.toString());
                break;
            case "/web":
                editor.setPath("/Hybrid");
                editor.renameParam("weburl", "url");
                break;
            // Unknown paths keep their params, so /foo?x=1 becomes /Index with x=1.
            default:
                editor.setPath("/Index");
        }
        // The URL is rebuilt from routeParams itself, so only the edits the editor wrote into that
        // map appear in the result.
        return UriConverter.buildUrl(routeParams);
    }
}
