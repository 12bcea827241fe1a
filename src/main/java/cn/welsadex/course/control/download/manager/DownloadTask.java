package cn.welsadex.course.control.download.manager;

/**
 * One lecture download as the download manager reports it. status uses the codes of
 * download.core.DownloadContract (192 running, 200 done).
 */
public class DownloadTask {
    public String lectureId;
    public String downloadId;
    public String name;
    public int status;
}
