// Working replacement for the Alibaba OSS 1.x SDK's OSSService: the object store, kept as a local
// folder (<files dir of the application context>/oss/<bucket>/<key>). With FEDERATION_TOKEN
// authentication each upload first asks the token getter for an STS token and fails without one.
// (The host and the signing time are kept; nothing is signed locally.)
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;
import java.io.IOException;

public class OSSService {

    private volatile Context applicationContext;
    private volatile ClientConfiguration clientConfiguration = new ClientConfiguration();
    private volatile StsTokenGetter stsTokenGetter;
    private volatile String globalDefaultHostId;
    private volatile AuthenticationType authenticationType = AuthenticationType.ORIGIN_AKSK;
    private volatile long customStandardTimeOffsetSec;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
        this.clientConfiguration = configuration;
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter getter) {
        this.stsTokenGetter = getter;
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.globalDefaultHostId = hostId;
    }

    public void setAuthenticationType(AuthenticationType type) {
        this.authenticationType = type;
    }

    /** Requests are signed with this time (epoch seconds) instead of the device clock. */
    public void setCustomStandardTimeWithEpochSec(int epochSec) {
        this.customStandardTimeOffsetSec = epochSec - System.currentTimeMillis() / 1000;
    }

    public OSSBucket getOssBucket(String bucketName) {
        OSSBucket bucket = new OSSBucket(bucketName);
        bucket.setBucketHostId(globalDefaultHostId);
        return bucket;
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(this, bucket, objectKey);
    }

    /** Throws when uploads need an STS token and none can be had. */
    public void checkAuthorization() throws IOException {
        if (authenticationType != AuthenticationType.FEDERATION_TOKEN) {
            return;
        }
        StsTokenGetter getter = stsTokenGetter;
        OSSFederationToken token = getter == null ? null : getter.getFederationToken();
        if (token == null) {
            throw new IOException("no STS token");
        }
    }

    /** Where an object is stored. */
    public File objectFile(String bucketName, String objectKey) throws IOException {
        Context context = applicationContext;
        if (context == null) {
            throw new IOException("OSS service has no application context");
        }
        if (bucketName == null || objectKey == null || objectKey.length() == 0) {
            throw new IOException("no bucket or object key");
        }
        File root = new File(new File(context.getFilesDir(), "oss"), bucketName).getCanonicalFile();
        File file = new File(root, objectKey).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new IOException("object key leaves the bucket: " + objectKey);
        }
        return file;
    }
}
