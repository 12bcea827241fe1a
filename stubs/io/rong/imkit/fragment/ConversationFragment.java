// Stand-in for the RongCloud IM kit's ConversationFragment: the chat of one conversation. No IM
// server here, so it shows no messages; it keeps the settings the host screen gives it.
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;

public class ConversationFragment extends Fragment {

    private int imPermission;
    private int block;
    private boolean showServiceErrorTips;

    public void setIMPermisssion(int permission) {
        this.imPermission = permission;
    }

    public void setIsBlock(int block) {
        this.block = block;
    }

    public void setShowServiceErrorTips(boolean show) {
        this.showServiceErrorTips = show;
    }
}
