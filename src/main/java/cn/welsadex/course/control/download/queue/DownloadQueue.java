package cn.welsadex.course.control.download.queue;

/**
 * An ordered queue of download ids waiting for their turn.
 */
public abstract class DownloadQueue {

	public abstract void clear();

	public abstract boolean remove(long id);

	public abstract void add(long id);

	/** Whether the id is first in line. */
	public abstract boolean isHead(long id);
}
