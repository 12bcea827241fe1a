/*
 * Event carrying a Course, stored as given without a null check. It has the same shape as
 * CourseEvent but is a separate type.
 */
package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.course.Course;

public class CourseSelectEvent {
	private Course course;

	public CourseSelectEvent(Course course) {
		this.course = course;
	}

	public Course getCourse() {
		return course;
	}
}
