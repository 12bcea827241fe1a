package cn.welsadex.course.common.fragment;

import android.support.v4.app.Fragment;

/**
 * Implemented by an activity (or a parent fragment) that wants to know each BaseFragment attached
 * to it, for example to bind fragments the manager restores back to its fields.
 */
public interface FragmentHost {

    /**
     * Called from BaseFragment.onAttach, after the fragment has read its arguments.
     */
    void onFragmentAttached(Fragment fragment);
}
