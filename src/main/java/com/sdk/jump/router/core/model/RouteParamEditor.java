package com.sdk.jump.router.core.model;

import java.util.Map;

public class RouteParamEditor extends UrlPartsEditor {

    private RouteParamEditor(Map<String, Object> store) {
        super(store);
    }

    public static RouteParamEditor of(Map<String, Object> store) {
        return new RouteParamEditor(store);
    }

    /**
     * Moves the value of oldName to newName; nothing changes when oldName is absent.
     */
    public RouteParamEditor renameParam(String oldName, String newName) {
        Map<String, Object> params = getParams();
        if (params != null && params.containsKey(oldName)) {
            params.put(newName, params.remove(oldName));
        }
        return this;
    }

    public RouteParamEditor putParam(String name, Object value) {
        addParam(name, value);
        return this;
    }

    public Object getParam(String name) {
        Map<String, Object> params = getParams();
        return params == null ? null : params.get(name);
    }

    public RouteParamEditor removeParam(String name) {
        Map<String, Object> params = getParams();
        if (params != null) {
            params.remove(name);
        }
        return this;
    }
}
