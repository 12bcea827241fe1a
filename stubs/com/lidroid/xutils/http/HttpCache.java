// Working replacement for xUtils 2's HttpCache switch: which request methods may be answered from a
// cache. Downloads are never cached, so only the switch itself is kept.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.EnumMap;
import java.util.Map;

public class HttpCache {

    private final Map<HttpRequest.HttpMethod, Boolean> enabled =
            new EnumMap<HttpRequest.HttpMethod, Boolean>(HttpRequest.HttpMethod.class);

    public HttpCache() {
        enabled.put(HttpRequest.HttpMethod.GET, true);
    }

    public synchronized void setEnabled(HttpRequest.HttpMethod method, boolean enable) {
        enabled.put(method, enable);
    }

    public synchronized boolean isEnabled(HttpRequest.HttpMethod method) {
        Boolean value = enabled.get(method);
        return value != null && value;
    }
}
