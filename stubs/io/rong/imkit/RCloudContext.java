// Stand-in for the RongCloud IM kit's RCloudContext: the kit's process-wide context. No IM kit is
// started here, so there is none (getInstance answers null).
package io.rong.imkit;

public class RCloudContext {

    public static RCloudContext getInstance() {
        return null;
    }
}
