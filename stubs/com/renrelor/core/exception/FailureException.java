// Stand-in for the renrelor core library's FailureException: the server answered that the call failed.
package com.renrelor.core.exception;

public class FailureException extends ApiException {

    public FailureException(String message) {
        super(message);
    }
}
