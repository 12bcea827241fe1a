package cn.welsadex.course.control.event;

import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;

/**
 * The study progress of a lecture changed; the lecture carries the new value.
 */
public class ProgressEvent {
    private Lecture lecture;

    public ProgressEvent(Lecture lecture) {
        this.lecture = lecture;
    }

    public Lecture getLecture() {
        return lecture;
    }
}
