package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.course.CourseItem;

/**
 * A repost of the current user was removed from a list.
 */
public class CourseItemEvent {
    private CourseItem courseItem;

    public CourseItemEvent(CourseItem courseItem) {
        this.courseItem = courseItem;
    }

    public CourseItem getCourseItem() {
        return courseItem;
    }
}
