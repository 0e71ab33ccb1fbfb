package com.sdk.jump.router.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class UrlPartsEditor extends UrlParts {

    UrlPartsEditor(Map<String, Object> store) {
        super(store);
    }

    public UrlPartsEditor setScheme(String scheme) {
        store.put(SCHEME, scheme);
        return this;
    }

    public UrlPartsEditor setHost(String host) {
        store.put(HOST, host);
        return this;
    }

    public UrlPartsEditor setPath(String path) {
        store.put(PATH, path);
        return this;
    }

    public UrlPartsEditor setParams(Map<String, Object> params) {
        store.put(PARAMS, new LinkedHashMap<>(params));
        return this;
    }

    public UrlPartsEditor addParam(String name, Object value) {
        if (getParams() == null) {
            store.put(PARAMS, new LinkedHashMap<String, Object>());
        }
        getParams().put(name, value);
        return this;
    }
}
