package cn.welsadex.course.control.download.manager.event;

/**
 * The set of downloads changed.
 */
public class DownloadUpdateEvent {
}
