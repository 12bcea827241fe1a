// Stand-in for the renrelor core library's Network: sends Requests (HttpNetwork is the project's one).
package com.renrelor.core.net;

import com.renrelor.core.exception.ApiException;

public interface Network {

    /** Queues the request; the outcome goes to its onComplete/onFailure. Returns its call id. */
    <T> int enqueue(Request<T> request);

    /** Sends the request on the calling thread and returns the parsed result. */
    <T> T execute2(Request<T> request) throws ApiException;
}
