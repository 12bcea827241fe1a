package cn.welsadex.course.control.event.download;

/**
 * Downloaded or downloading lectures were deleted.
 */
public class LectureDeleteEvent {
}
