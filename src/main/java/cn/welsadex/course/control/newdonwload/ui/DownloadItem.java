/*
 * Holds one download-list entry that carries either a course download entity or a download task,
 * and sorts such entries newest first. The checked flag picks which of the two timestamps is read.
 * compareTo hands off to compareWith, so sorting a list puts larger times first.
 */
package cn.welsadex.course.control.newdonwload.ui;

import cn.welsadex.course.control.download.compat.course.database.CourseDownloadEntity;
import cn.welsadex.course.domain.dao.download.DownloadTask;

public class DownloadItem implements Comparable {
    private CourseDownloadEntity entity;
    private DownloadTask record;
    private boolean checked;

    // Orders newest first
    public int compareWith(DownloadItem item) {
        long time1 = 0, time2 = 0;
        // If checked, the entity's add time is read; otherwise the record's create time is read.
        // The field that is not read may be unset, but the one the flag picks must be set or a
        // NullPointerException follows.
        if (isChecked()) {
            time1 = getEntity().getAddTime();
        } else {
            time1 = getRecord().getCreateTime();
        }
        if (item.isChecked()) {
            time2 = item.getEntity().getAddTime();
        } else {
            time2 = item.getRecord().getCreateTime();
        }

        // The comparison is reversed to give descending order. For example, with time1 = 5 and
        // time2 = 9 the result is 1, so this item sorts after the newer one.
        return time1 < time2 ? 1 : time1 == time2 ? 0 : -1;
    }

    public void setEntity(CourseDownloadEntity entity) {
        this.entity = entity;
    }

    public void setRecord(DownloadTask record) {
        this.record = record;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public CourseDownloadEntity getEntity() {
        return entity;
    }

    public DownloadTask getRecord() {
        return record;
    }


    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException if the argument is not a DownloadItem.
        return compareWith((DownloadItem) another);
    }
}
