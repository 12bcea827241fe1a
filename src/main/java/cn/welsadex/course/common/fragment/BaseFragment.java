/*
 * Base class for screens that report to their host when attached, track whether their view exists,
 * and log page show and hide to analytics under getPageName. onAttach reads a tag that putFindTag
 * wrote into the arguments under key_find_tag, then notifies the activity and any parent fragment
 * that implements FragmentHost. VisibleFragment fires onShow and onHide only while the fragment is
 * both resumed and hinted visible, and these start and end the analytics page.
 */
package cn.welsadex.course.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.utils.Logger;

public abstract class BaseFragment extends VisibleFragment {
    /**
     * True from onCreateView until onDestroyView, so subclasses can check it before touching
     * views.
     */
    protected boolean viewCreated;
    private String findTag;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read only here, so a tag added to the bundle after attach is not seen
        // until the next attach.
        readFindTag();
        if (activity instanceof FragmentHost) {
            ((FragmentHost) activity).onFragmentAttached(this);
        }
        // A child fragment also reports to a parent fragment that hosts it (HotFragment's tabs).
        if (getParentFragment() instanceof FragmentHost) {
            ((FragmentHost) getParentFragment()).onFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    private void readFindTag(){
        Bundle bundle = getArguments();
        if(bundle != null){
            findTag = bundle.getString("key_find_tag");
        }
    }

    public String getFindTag(){
        return findTag;
    }

    /**
     * Writes into the bundle passed in, not into this fragment's arguments; a null bundle is
     * ignored.
     */
    public void putFindTag(Bundle bundle, String findTag){
        if(bundle != null){
            bundle.putString("key_find_tag", findTag);
        }
    }

    public void showTipsHeaderRes(int resTxt, View.OnClickListener listener){
        showTipsHeader(getString(resTxt), listener);
    }

    /**
     * Does nothing unless the host activity is a BaseActivity.
     */
    public void showTipsHeader(String txt, View.OnClickListener listener){
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity) getActivity()).tipsHeader(txt, listener);
        }
    }

    @Override
    public void onShow() {
        Logger.debug("BaseFragment", "onShow " + getPageName());
        AnalyticsHelper.onPageStart(getActivity(), getPageName());
    }

    @Override
    public void onHide() {
        Logger.debug("BaseFragment", "onHide " + getPageName());
        AnalyticsHelper.onPageEnd(getActivity(), getPageName());
    }

    public abstract String getPageName();
}
