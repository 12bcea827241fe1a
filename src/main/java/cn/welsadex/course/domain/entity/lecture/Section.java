package cn.welsadex.course.domain.entity.lecture;

import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;

import java.util.List;

/**
 * A chapter of a course and its lectures. LectureDao stores it as a TYPE 0 row of the LECTURE
 * table, followed by its lectures as TYPE 1 rows.
 */
public class Section {

    private String id;
    private String title;
    private List<Lecture> lectures;

    public Section() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Lecture> getLectures() {
        return lectures;
    }

    public void setLectures(List<Lecture> lectures) {
        this.lectures = lectures;
    }
}
