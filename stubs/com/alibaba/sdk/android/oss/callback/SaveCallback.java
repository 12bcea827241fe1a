// Working replacement for the Alibaba OSS 1.x SDK's SaveCallback: what an upload reports (on the
// upload's own thread, as the SDK does).
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class SaveCallback {

    public abstract void onProgress(String objectKey, int byteCount, int totalSize);

    public abstract void onSuccess(String objectKey);

    public abstract void onFailure(String objectKey, OSSException ossException);
}
