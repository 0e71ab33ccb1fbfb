/*
 * Holds one process-wide RouteEngine: getInstance creates the single RouteHub on first use under a
 * class lock, and every caller then shares its engine.
 */
package com.sdk.jump.router.core;

import com.sdk.jump.router.core.engine.RouteEngine;

/**
 * 路由中枢，管理路由引擎
 */
public class RouteHub {

    private static RouteHub instance;
    private RouteEngine engine = new RouteEngine();

    private RouteHub() {
    }

    public static RouteHub getInstance(){
        synchronized (RouteHub.class){
            if (instance == null) {
                instance = new RouteHub();
            }
            return instance;
        }

    }

    public RouteEngine getEngine() {
        return engine;
    }
}
