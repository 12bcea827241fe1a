package cn.welsadex.course.control.my.lecture.media;

/**
 * A lecture page that wants the back key first (for example to leave its own full-screen or
 * inner state) before LectureStudyActivity handles it.
 */
public interface BackNavigable {

    boolean shouldInterceptBack();

    void interceptBack();
}
