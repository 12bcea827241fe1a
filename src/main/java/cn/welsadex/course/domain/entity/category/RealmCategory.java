/*
 * Realm-stored copy of a Category with the same six fields. The constructor here copies from a
 * Category, and Category's own constructor copies back, so the two stay field-for-field aligned.
 */
package cn.welsadex.course.domain.entity.category;

import io.realm.RealmObject;

public class RealmCategory extends RealmObject {
    private int decayHeat = 0;
    private String detailUrl = null;
    private String digest = null;
    private String iconUrl = null;
    private String id = null;
    private String title = null;

    /**
     * Realm needs a public no-argument constructor to build the objects it loads.
     */
    public RealmCategory() {
    }

    /**
     * Copies every field as is, nulls included; unlike Category's setters, the ones here also
     * accept null.
     */
    public RealmCategory(Category category) {
        id = category.getId();
        title = category.getTitle();
        iconUrl = category.getIconUrl();
        digest = category.getDigest();
        detailUrl = category.getDetailUrl();
        decayHeat = category.getDecayHeat();
    }

    public int getDecayHeat() {
        return decayHeat;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getDigest() {
        return digest;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setDecayHeat(int decayHeat) {
        this.decayHeat = decayHeat;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setIconUrl(String str) {
        iconUrl = str;
    }

    public void setId(String str) {
        id = str;
    }

    public void setTitle(String str) {
        title = str;
    }
}
