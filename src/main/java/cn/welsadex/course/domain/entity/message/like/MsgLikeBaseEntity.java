/*
 * Holds the sender and icon fields shared by like-style messages. Its initContent is empty, so
 * subclasses parse the content and fill these fields through the setters.
 */
package cn.welsadex.course.domain.entity.message.like;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;

/**
 * Description : 喜欢类消息的基类
 */
public class MsgLikeBaseEntity extends MsgBaseEntity {
    // 喜欢的/评论人的名称
    private String sourceUserName;
    // 喜欢的/评论人的ID
    private String sourceUserId = "";
    // 课程图标
    private String courseIconUrl;
    private boolean isProvider;

    public MsgLikeBaseEntity(MsgBaseEntity entity) {
        // initContent is overridden, so this call runs the subclass parser before the subclass
        // constructor body. sourceUserId is already "" at this point, because field initializers
        // run right after super returns.
        super(entity);
        initContent();
    }

    public String getCourseIconUrl() {
        return courseIconUrl;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    /**
     * Returns the same sourceUserName field as getSourceUserName.
     */
    public String getUserName() {
        return sourceUserName;
    }

    @Override
    protected void initContent() {

    }

    public boolean isProvider() {
        return isProvider;
    }

    public void setCourseIconUrl(String courseIconUrl) {
        this.courseIconUrl = courseIconUrl;
    }

    public void setIsProvider(boolean isProvider) {
        this.isProvider = isProvider;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }
}
