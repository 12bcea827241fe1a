/*
 * Event reporting a change to a user's profile. It carries the User plus an UpdateType saying
 * which part changed, so a receiver can act only on the fields it cares about.
 */
package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.user.User;

public class UserInfoUpdateEvent {

    private static final String tag = UserInfoUpdateEvent.class.getSimpleName();

    public enum UpdateType {
        AvatarUpdate, //只关心头像的更新
        NickNameUpdate,//只关心昵称的更新
        ALLUpdate, //关心所有的更新，即整体更新
        JobUpdate,//只关心工作的更新
        GenderUpdate,//只关心性别的更新
        MailUpdate, //邮箱的更新
        PhoneUpdate,//电话号码的更新
        AgeUpdate,  //年龄的更新
        SignatureUpdate, //签名的更新
        RegionUpdate  //地址的更新
    }

    /**
     * ALLUpdate survives only through the private no-argument constructor. The public constructor
     * always overwrites it, even when passed null.
     */
    private UpdateType type = UpdateType.ALLUpdate;
    private User user;


    private UserInfoUpdateEvent() {
    }

    public UserInfoUpdateEvent(UpdateType type, User user) {
        this.type = type;
        this.user = user;
    }

    public UpdateType getType() {
        return type;
    }

    public User getUser() {
        return user;
    }
}
