// Stand-in for the renrelor core library's HttpStatusException: an HTTP status other than 200, or
// code 3001 when there is no network.
package com.renrelor.core.exception;

import android.util.Log;

public class HttpStatusException extends ApiException {

    private final int statusCode;

    public HttpStatusException(int statusCode, String request) {
        super("HTTP status " + statusCode + " for " + request);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void logError() {
        Log.e("HttpStatusException", getMessage());
    }
}
