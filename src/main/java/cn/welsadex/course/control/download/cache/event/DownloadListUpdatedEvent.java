package cn.welsadex.course.control.download.cache.event;

/**
 * The cached list of downloads changed.
 */
public class DownloadListUpdatedEvent {
}
