package com.sdk.jump.router.core.exception;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
