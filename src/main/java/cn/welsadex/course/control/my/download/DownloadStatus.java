package cn.welsadex.course.control.my.download;

/**
 * Download states of a course's lectures as the study screen's menu needs them.
 */
public class DownloadStatus {

    /** Which download actions the menu offers. */
    public static class MenuState {
        public boolean startEnabled;
        public boolean resumeEnabled;
        public boolean pauseEnabled;
        public boolean deleteEnabled;
    }
}
