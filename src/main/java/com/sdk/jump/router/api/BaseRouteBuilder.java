package com.sdk.jump.router.api;

import java.util.Map;

/**
 * 路由构造器
 */
public abstract class BaseRouteBuilder {

    public abstract BaseRouteBuilder setScheme(String scheme);

    public abstract BaseRouteBuilder setHost(String host);

    public abstract BaseRouteBuilder setPath(String path);

    public abstract BaseRouteBuilder setParams(Map<String, Object> map);

    public abstract String build();
}
