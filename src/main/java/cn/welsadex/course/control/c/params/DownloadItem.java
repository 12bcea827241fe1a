/*
 * Pairs an integer id with a DownloadTask, both set in the constructor and read through getters.
 */
package cn.welsadex.course.control.c.params;

import cn.welsadex.course.domain.dao.download.DownloadTask;

public class DownloadItem {
    private int id;
    private DownloadTask download;

    public DownloadItem(int id, DownloadTask download) {
        this.id = id;
        this.download = download;
    }

    public int getId() {
        return id;
    }

    public DownloadTask getDownload() {
        return download;
    }
}
