// Stand-in for the renrelor core library's response parser: turns an HTTP answer's body into the
// request's result.
package com.renrelor.core.net;

import com.renrelor.core.exception.FailureException;
import com.renrelor.core.exception.HttpStatusException;

import org.apache.http.HttpEntity;

import java.io.IOException;

public interface ResponseParser<T> {

    interface StatusCallback {
        void onProgress(long current, long total);
    }

    T parse(HttpEntity entity, StatusCallback callback) throws IOException, FailureException, HttpStatusException;

    T parseGzip(HttpEntity entity, StatusCallback callback) throws IOException, FailureException, HttpStatusException;
}
