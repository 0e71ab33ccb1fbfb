/*
 * Converts between URL strings and the params map that UrlParts reads and writes. parseUrl uses
 * Android's Uri to split a URL into scheme, host, path and query params. buildUrl joins those
 * parts back together and URL-encodes only the param values. Both methods are lenient: parseUrl
 * returns an empty map on bad input, and buildUrl returns an empty string when a required part is
 * missing.
 */
package com.sdk.jump.router.core.util;

import android.net.Uri;
import android.text.TextUtils;

import com.sdk.jump.router.core.model.UrlParts;
import com.sdk.jump.router.core.model.UrlPartsEditor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * {@link UrlParts} 的解析与构造
 */
public class UriConverter {

    private static String encodeValue(Object originalValue) {
        // A null value or a failed encoding both yield an empty string, so the pair still appears
        // as key=.
        String encodedValue = "";
        if (originalValue != null) {
            try {
                // URLEncoder uses form encoding, so a space becomes '+' and '/' becomes %2F.
                encodedValue = URLEncoder.encode(originalValue.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encodedValue;
    }


    /**
     * 将 urlParts 转换为 url 字符串
     */
    public static String buildUrl(Map<String, Object> store) {
        StringBuilder url = new StringBuilder();
        boolean isInvalidUrl = false;
        UrlParts parts = UrlParts.of(store);
        String scheme = parts.getScheme();
        String host = parts.getHost();
        String path = parts.getPath();
        // A missing scheme, host or path makes the method return an empty string rather than a
        // partial URL.
        if (TextUtils.isEmpty(scheme)
                || TextUtils.isEmpty(host)
                || TextUtils.isEmpty(path)
                ) {
            isInvalidUrl = true;
        }
        if (!isInvalidUrl) {
            url.append(scheme).append("://")
                    .append(host)
                    .append(path);
            Map<String, Object> params = parts.getParams();
            if (params != null && params.size() > 0) {
                url.append(path.contains("?") ? "" : "?");
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Every pair gets a leading '&' unless it follows the '?' directly; a path that
                    // already holds a query gets no second '?'.
                    if (url.charAt(url.length() - 1) != '?') {
                        url.append("&");
                    }
                    // 参数值需 url 编码
                    url.append(entry.getKey()).append("=").append(encodeValue(entry.getValue()));
                }
            }
        }
        return url.toString();
    }

    public static Map<String, Object> parseUrl(String originalUrl) {
        Map<String, Object> params = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(originalUrl)) {
                Uri uri = Uri.parse(originalUrl);
                // All three parts must be non-empty; otherwise nothing is stored and the map comes
                // back empty.
                if (uri != null
                        && !TextUtils.isEmpty(uri.getScheme())
                        && !TextUtils.isEmpty(uri.getHost())
                        && !TextUtils.isEmpty(uri.getPath())) {
                    UrlPartsEditor editor = UrlParts.of(params)
                            .setScheme(uri.getScheme())
                            .setHost(uri.getHost())
                            .setPath(uri.getPath());
                    Set<String> queryParameterNames = uri.getQueryParameterNames();
                    if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                        for (String name : queryParameterNames) {
                            if(!TextUtils.isEmpty(name)){
                                // getQueryParameter returns the first decoded value, so a repeated
                                // name keeps only its first value.
                                editor.addParam(name, uri.getQueryParameter(name));
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return params;
    }
}
