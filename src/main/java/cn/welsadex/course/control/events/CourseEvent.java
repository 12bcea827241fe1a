/*
 * Event wrapping a Course reference, stored unchanged and read back through getCourse.
 */
package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.course.Course;

public class CourseEvent {
	private Course course;
	
	public CourseEvent(Course course) {
		this.course = course;
	}
	
	public Course getCourse() {
		return course;
	}
	
}
