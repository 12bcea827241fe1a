/*
 * Realm-persisted copy of a topic, holding an id, a title, an icon URL, a digest, a detail URL and
 * an integer decay heat. The copy constructor takes each value from a Topic, and the setters let
 * code fill an instance directly. Realm itself creates instances through the no-argument
 * constructor.
 */
package cn.welsadex.course.domain.entity.topic;

import io.realm.RealmObject;

public class RealmTopic extends RealmObject {

    private String id = null;
    private String title = null;
    private String iconUrl = null;
    private String digest = null;
    private String detailUrl = null;
    /**
     * Stays 0 when neither the copy constructor nor setDecayHeat assigns it.
     */
    private int decayHeat = 0;

    /**
     * Realm needs this no-argument constructor to instantiate the model.
     */
    public RealmTopic() {
    }

    /**
     * Copies the six values one by one from the given Topic. A null entity throws
     * NullPointerException on the first getter call.
     */
    public RealmTopic(Topic entity) {
        this.id = entity.getId();
        this.title = entity.getTitle();
        this.iconUrl = entity.getIconUrl();
        this.digest = entity.getDigest();
        this.detailUrl = entity.getDetailUrl();
        this.decayHeat = entity.getDecayHeat();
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

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
