// Stand-in for the renrelor core library's WrappedException: an I/O or protocol failure under a request.
package com.renrelor.core.exception;

public class WrappedException extends ApiException {

    public WrappedException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
