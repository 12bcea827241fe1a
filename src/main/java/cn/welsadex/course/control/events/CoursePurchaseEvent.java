package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.course.Course;

/**
 * A course was paid for.
 */
public class CoursePurchaseEvent {
    private Course course;

    public CoursePurchaseEvent(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }
}
