package com.sdk.jump.router.core.engine;

/**
 * 路由引擎，由 RouteHub 持有
 */
public class RouteEngine {
}
