// Working replacement for the Alibaba OSS 1.x SDK's OSSBucket: a bucket by name and the host it lives on.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    private final String bucketName;
    private String bucketHostId;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketHostId(String bucketHostId) {
        this.bucketHostId = bucketHostId;
    }

    public String getBucketHostId() {
        return bucketHostId;
    }
}
