/*
 * Builds a route URL step by step. Each setter writes its part into one shared params map through
 * UrlParts, and build passes that map to UriConverter.buildUrl. The result stays an empty string
 * until scheme, host and path are all set to non-empty values.
 */
package com.sdk.jump.router.core.builder;

import com.sdk.jump.router.api.BaseRouteBuilder;
import com.sdk.jump.router.core.model.UrlParts;
import com.sdk.jump.router.core.util.UriConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Url 路由构造器
 */
public class UrlRouteBuilder extends BaseRouteBuilder{

    private Map<String, Object> params = new HashMap<>();

    @Override
    public BaseRouteBuilder setScheme(String scheme) {
        UrlParts.of(params).setScheme(scheme);
        return this;
    }

    @Override
    public BaseRouteBuilder setParams(Map<String, Object> map) {
        // A null map is ignored, so the params already stored are left unchanged.
        if(map != null){
            UrlParts.of(params).setParams(map);
        }
        return this;
    }

    @Override
    public String build() {
        return UriConverter.buildUrl(params);
    }

    @Override
    public BaseRouteBuilder setHost(String host) {
        UrlParts.of(params).setHost(host);
        return this;
    }

    @Override
    public BaseRouteBuilder setPath(String path) {
        UrlParts.of(params).setPath(path);
        return this;
    }
}
