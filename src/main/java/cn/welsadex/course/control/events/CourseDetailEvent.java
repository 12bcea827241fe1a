/*
 * Event that passes a CourseDetail along. The reference is stored as given and returned by
 * getCourseDetail.
 */
package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.course.CourseDetail;

public class CourseDetailEvent {
    private CourseDetail courseDetail;

    public CourseDetailEvent(CourseDetail courseDetail) {
        this.courseDetail = courseDetail;
    }

    public CourseDetail getCourseDetail() {
        return courseDetail;
    }
}
