/*
 * Base for registration pages, which handle the host's next requests and back-from-first-page
 * requests.
 */
package cn.welsadex.course.control.guide.register;

import cn.welsadex.course.common.fragment.BaseFragment;

public abstract class RegisterStepFragment extends BaseFragment {

    public abstract void readFindTag();

    public abstract void onNextRequested();
}
