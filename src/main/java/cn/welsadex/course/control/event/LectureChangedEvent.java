package cn.welsadex.course.control.event;

import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;

/**
 * The lecture being studied changed.
 */
public class LectureChangedEvent {
    private Lecture lecture;

    public LectureChangedEvent(Lecture lecture) {
        this.lecture = lecture;
    }

    public Lecture getLecture() {
        return lecture;
    }
}
