/*
 * Holds the fields shared by every message, including the raw content string, and is built from a
 * JSON object or copied from another instance. Subclasses copy an already parsed base and override
 * initContent to decode the content string into their own fields.
 */
package cn.welsadex.course.domain.entity.message;

import org.json.JSONObject;

/**
 * 消息实体
 * 如课程评论、我的回复等
 */
public class MsgBaseEntity {
    private String id;
    private String iconUrl;
    private int mType;
    private long time;
    private String title;
    private boolean read;
    private String content;

    public MsgBaseEntity() {
    }

    /**
     * Copies all seven fields by reference. A null argument throws NullPointerException.
     */
    public MsgBaseEntity(MsgBaseEntity entity) {
        this.id = entity.id;
        this.iconUrl = entity.iconUrl;
        this.mType = entity.mType;
        this.time = entity.time;
        this.title = entity.title;
        this.read = entity.read;
        this.content = entity.content;
    }

    public MsgBaseEntity(JSONObject json) {
        initBaseJson(json);
    }

    /**
     * The opt calls never throw for missing keys. Absent strings become empty strings, mType and
     * time become 0, and read becomes false. The id comes from the "_id" key.
     */
    private void initBaseJson(JSONObject json) {
        id = json.optString("_id");
        iconUrl = json.optString("iconUrl");
        mType = json.optInt("mType", 0);
        time = json.optLong("time");
        title = json.optString("title");
        read = json.optBoolean("read", false);
        content = json.optString("content");
    }

    /**
     * Does nothing here, and the JSON constructor never calls it. Subclasses call their override
     * from their own constructor once content is set.
     */
    protected void initContent() {

    }


    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getmType() {
        return mType;
    }

    public boolean isRead() {
        return read;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }
}
