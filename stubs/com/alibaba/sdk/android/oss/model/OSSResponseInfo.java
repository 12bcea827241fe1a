// Working replacement for the Alibaba OSS 1.x SDK's OSSResponseInfo: the server's answer to a failed
// request (status, error code, message, ids).
package com.alibaba.sdk.android.oss.model;

import org.w3c.dom.Document;

public class OSSResponseInfo {

    private final int statusCode;
    private final String code;
    private final String message;
    private final String requestId;
    private final String hostId;

    public OSSResponseInfo(int statusCode, String code, String message, String requestId, String hostId) {
        this.statusCode = statusCode;
        this.code = code;
        this.message = message;
        this.requestId = requestId;
        this.hostId = hostId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getHostId() {
        return hostId;
    }

    /** The answer's XML body; the local store answers with none. */
    public Document getResponseInfoDom() {
        return null;
    }
}
