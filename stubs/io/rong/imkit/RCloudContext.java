// Stand-in for the RongCloud IM kit's RCloudContext: the kit's process-wide context. Like the RongIM
// stand-in (always there, with no IM server behind it), it exists from the start.
package io.rong.imkit;

public class RCloudContext {

    private static final RCloudContext INSTANCE = new RCloudContext();

    public static RCloudContext getInstance() {
        return INSTANCE;
    }
}
