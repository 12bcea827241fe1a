// Stand-in for the renrelor core library's RequestBuildException: the HTTP request could not be built.
package com.renrelor.core.exception;

public class RequestBuildException extends ApiException {

    public RequestBuildException(String message, Throwable cause) {
        super(message, cause);
    }
}
