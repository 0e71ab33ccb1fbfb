package com.sdk.jump.router.core.model;

import java.util.Map;

/**
 * A view over the store of a URL: scheme, host and path under their own keys, the query
 * parameters in a map of their own, so that a parameter named "path" stays a parameter.
 */
public class UrlParts {
    static final String SCHEME = "scheme";
    static final String HOST = "host";
    static final String PATH = "path";
    static final String PARAMS = "params";

    protected final Map<String, Object> store;

    UrlParts(Map<String, Object> store) {
        this.store = store;
    }

    public static UrlPartsEditor of(Map<String, Object> store) {
        return new UrlPartsEditor(store);
    }

    public String getScheme() {
        return (String) store.get(SCHEME);
    }

    public String getHost() {
        return (String) store.get(HOST);
    }

    /**
     * "" for a store without a path.
     */
    public String getPath() {
        Object path = store.get(PATH);
        return path == null ? "" : (String) path;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getParams() {
        return (Map<String, Object>) store.get(PARAMS);
    }
}
