// Working replacement for the Alibaba OSS 1.x SDK's StsTokenGetter: the app's way of getting an STS
// token; asked before each upload when uploads use FEDERATION_TOKEN.
package com.alibaba.sdk.android.oss.model;

public abstract class StsTokenGetter {

    public abstract OSSFederationToken getFederationToken();
}
