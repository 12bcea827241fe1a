/*
 * Turns the user-visible hint and the resume state into onShow and onHide calls, firing one only
 * while resumed and last hinted visible.
 */
package cn.welsadex.course.common.fragment;

import android.support.v4.app.Fragment;

public class VisibleFragment extends Fragment {
    /**
     * -1 before any hint, then 1 for visible or 0 for hidden; a fragment never given a hint gets
     * no callbacks.
     */
    private int visibleState = -1;
    private boolean resumed = false;

    public void onShow() {
    }

    public void onHide() {
    }

    public boolean isActive() {
        return this.resumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (visibleState == 1) {
            onHide();
        }
    }

    public void onResume() {
        super.onResume();
        resumed = true;

        if (visibleState == 1) {
            onShow();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (resumed) {
                onShow();
            }
            visibleState = 1;
        } else {
            if (resumed) {
                onHide();
            }
            visibleState = 0;
        }
    }
}
