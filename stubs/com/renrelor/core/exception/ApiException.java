// Stand-in for the renrelor core library's ApiException: the base of its request failures.
package com.renrelor.core.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
