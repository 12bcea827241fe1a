/*
 * Checked exception signalling that a course's version is above the supported course version.
 */
package cn.welsadex.course.domain.dao.parse;

public class CourseNotSupportedException extends Exception {
    public CourseNotSupportedException(String msg) {
        super(msg);
    }
}
