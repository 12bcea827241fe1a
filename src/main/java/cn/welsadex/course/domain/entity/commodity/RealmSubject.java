package cn.welsadex.course.domain.entity.commodity;

import io.realm.RealmObject;

/**
 * Realm-stored mirror of Subject, plus the position it had in the list ("index"), which
 * SubjectActivity queries to restore the cached list in order.
 */
public class RealmSubject extends RealmObject {

    private String id;
    private String title;
    private String description;
    private String cover;
    private String linkUrl;
    private int sType;
    private int index;

    public RealmSubject() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getsType() {
        return sType;
    }

    public void setsType(int sType) {
        this.sType = sType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
