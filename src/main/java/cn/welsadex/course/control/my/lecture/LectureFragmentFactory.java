package cn.welsadex.course.control.my.lecture;

import android.support.v4.app.Fragment;

import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.control.my.lecture.article.ArticleLectureFragment;

/**
 * The page for a lecture. Article lectures are the only kind with a page here, so every lecture
 * is shown as an article.
 */
public class LectureFragmentFactory {

    public static Fragment newFragment(Lecture lecture, boolean isPreview) {
        return ArticleLectureFragment.newInstance(lecture, isPreview);
    }
}
