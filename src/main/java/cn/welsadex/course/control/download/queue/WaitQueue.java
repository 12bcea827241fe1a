/*
 * Waiting queue of download ids, kept in ascending order without duplicates in a synchronized
 * linked list. The smallest id is the head.
 */
package cn.welsadex.course.control.download.queue;

import cn.welsadex.course.utils.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WaitQueue extends DownloadQueue {

	public List<Long> ids;

	public WaitQueue() {
		ids = Collections.synchronizedList(new LinkedList<Long>());
	}

	// keeps the queue sorted by ascending id
	private void insertSorted(long downloadId) {
		int length = ids.size();

		// Example: with [3, 7, 9], adding 5 stops at 7 and inserts at index 1. Adding 12 is
		// appended.
		for (int i = 0; i < length; i++) {
			long id = ids.get(i);
			if (id > downloadId) {
				ids.add(i, downloadId);
				return;
			}
		}
		ids.add(length, downloadId);
	}

	@Override
	public void clear() {
		ids.clear();

	}

	@Override
	public boolean remove(long id) {
		// Boxing to Long selects remove(Object), so the id is removed by value and not treated as
		// an index.
		boolean flag = ids.remove(Long.valueOf(id));

		if (flag) {
			Logger.verbose("DownloadManager", " remove id form waite queue " + id
					+ " curerent queue is " + ids.toString());
		}

		return flag;

	}

	@Override
	public void add(long id) {

		// Holding the list lock across contains and insertSorted stops two threads from inserting
		// the same id.
		synchronized (ids) {
			if (!ids.contains(id)) {
				insertSorted(id);
				Logger.verbose("DownloadManager", "add id " + id
						+ " current waite queue is " + ids.toString());
			}
		}

	}

	@Override
	public boolean isHead(long id) {
		// An empty queue reports any id as head.
		if (!ids.isEmpty()) {
			return ids.get(0) == id;
		}

		return true;
	}

	@Override
	public String toString() {
		return ids.toString();
	}
}
