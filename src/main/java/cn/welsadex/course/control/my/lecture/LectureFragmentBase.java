package cn.welsadex.course.control.my.lecture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.control.event.ProgressEvent;
import cn.welsadex.course.control.service.CourseService2;
import cn.welsadex.course.domain.entity.user.User;

/**
 * Base of the pages LectureStudyActivity shows, one lecture each. Reads the "lecture" and
 * "is_preview" arguments; the page itself comes from onCreateContentView. updateProgress records
 * the study progress of the lecture (not in preview): on the lecture, on the server for a
 * signed-in user, and as a ProgressEvent for the host's menu.
 */
public abstract class LectureFragmentBase extends BaseFragment {

    protected Lecture lecture;
    protected boolean isPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            lecture = args.getParcelable("lecture");
            isPreview = args.getBoolean("is_preview", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract String getPageName();

    /** Whether this page handles the back key itself. */
    public boolean canHandleBack() {
        return false;
    }

    public void handleBack() {
    }

    /**
     * @param progress   0.5 for started, 1.0 for complete
     * @param updateType 0 set automatically, 1 set by the user
     */
    protected void updateProgress(float progress, int updateType) {
        if (isPreview || lecture == null) {
            return;
        }
        lecture.setRating(progress);
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            CourseService2.getInstance().updateLectureProgress(user.getUserId(), user.getToken(), lecture, updateType,
                    getPageName());
        }
        EventBus.getDefault().post(new ProgressEvent(lecture));
    }
}
