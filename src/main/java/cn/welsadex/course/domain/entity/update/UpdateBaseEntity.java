/*
 * Holds one release record as plain fields with getters and setters and no logic: a long
 * timestamp, a URL string, an int version code, a text version name, an info text, a boolean flag
 * and an id string. UpdateInfoEntity holds two of these.
 */
package cn.welsadex.course.domain.entity.update;

public class UpdateBaseEntity {
    private long time;
    private String url;
    /**
     * An int, kept apart from the free-text versionName; no code here ties the two together.
     */
    private int versionCode;
    private String versionName;
    private String info;
    /**
     * Read through isIngore rather than a get-prefixed getter; it is false until setIngore runs.
     */
    private boolean ingore;
    private String _id;


    /** GETTERS & SETTERS */

    public String getInfo() {
        return info;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String get_id() {
        return _id;
    }

    public boolean isIngore() {
        return ingore;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIngore(boolean ingore) {
        this.ingore = ingore;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
