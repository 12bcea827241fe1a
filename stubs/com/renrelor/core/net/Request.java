// Stand-in for the renrelor core library's Request: one call to send -- how to build the HTTP
// request, how to parse the answer, and where its outcome goes.
package com.renrelor.core.net;

import com.renrelor.core.exception.HttpStatusException;
import com.renrelor.core.exception.RequestBuildException;

import org.apache.http.client.methods.HttpUriRequest;

import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Request<T> {

    private static final AtomicInteger NEXT_CALL_ID = new AtomicInteger(1);

    private final int callId = NEXT_CALL_ID.getAndIncrement();
    private final int priority;
    private final ResponseParser<T> parser;
    private URI uri;

    protected Request(URI uri, int priority, ResponseParser<T> parser) {
        this.uri = uri;
        this.priority = priority;
        this.parser = parser;
    }

    public int getCallId() {
        return callId;
    }

    public int getPriority() {
        return priority;
    }

    public URI getUri() {
        return uri;
    }

    /** A redirect points the request at a new URI; obtainRequest then builds for that one. */
    public void setUri(URI uri) {
        this.uri = uri;
    }

    public ResponseParser<T> getParser() {
        return parser;
    }

    /** Told of the progress while the answer is read; none by default. */
    public ResponseParser.StatusCallback getStatusCallback() {
        return null;
    }

    /** Where a download's body goes; null when the answer is parsed in memory. */
    public OutputStream getResStream() {
        return null;
    }

    public abstract HttpUriRequest obtainRequest() throws HttpStatusException, RequestBuildException;

    public abstract void onComplete(T result);

    public abstract void onFailure(Exception e);
}
