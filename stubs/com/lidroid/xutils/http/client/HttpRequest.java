// Working replacement for xUtils 2's HttpRequest: only its method names are used (for the cache switch).
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }
}
