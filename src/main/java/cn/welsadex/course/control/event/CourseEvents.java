package cn.welsadex.course.control.event;

import cn.welsadex.course.control.download.course.database.CourseDownloadEntity;

/**
 * Events of the course, study and course download screens.
 */
public class CourseEvents {

    /** The enroll button of a course page was tapped. */
    public static class EnrollClickEvent {
    }

    /** The service tab's guide was seen. */
    public static class GuideEvent {
    }

    /** The guide badge of the study page's indicator was seen. */
    public static class IndicatorEvent {
    }

    /** The download state of a course changed. */
    public static class DownloadStateEvent {
    }

    /** A lecture ended and the next one should start. */
    public static class AutoNextEvent {
    }

    /** An evaluation was sent. */
    public static class EvaluateDoneEvent {
    }

    /** A search was run for query. */
    public static class SearchEvent {
        public final String query;

        public SearchEvent(String query) {
            this.query = query;
        }
    }

    /** Every download of a course was deleted. */
    public static class CourseDeleteEvent {
        public final String courseId;

        public CourseDeleteEvent(String courseId) {
            this.courseId = courseId;
        }
    }

    /** count running lecture downloads of a course were deleted. */
    public static class DeleteRunningLectureEvent {
        public final String courseId;
        public final int count;

        public DeleteRunningLectureEvent(String courseId, int count) {
            this.courseId = courseId;
            this.count = count;
        }
    }

    /** A course's download record was reloaded. */
    public static class CourseEntityChangedEvent {
        public final CourseDownloadEntity entity;

        public CourseEntityChangedEvent(CourseDownloadEntity entity) {
            this.entity = entity;
        }
    }
}
