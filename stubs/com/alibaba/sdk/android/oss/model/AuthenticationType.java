// Working replacement for the Alibaba OSS 1.x SDK's AuthenticationType: how uploads are authorised.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK, FEDERATION_TOKEN
}
