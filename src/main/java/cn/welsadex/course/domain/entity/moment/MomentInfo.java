package cn.welsadex.course.domain.entity.moment;

import cn.welsadex.course.domain.entity.user.BaseUser;
import java.util.List;

/**
 * The information page of a moment: its creator, members and member counts. Read with Gson.
 */
public class MomentInfo {

    private String title;
    private String description;
    private BaseUser user;
    private List<BaseUser> momentUsers;
    private int userNo;
    private int newlyEnterNo;

    public MomentInfo() {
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

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public List<BaseUser> getMomentUsers() {
        return momentUsers;
    }

    public void setMomentUsers(List<BaseUser> momentUsers) {
        this.momentUsers = momentUsers;
    }

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public int getNewlyEnterNo() {
        return newlyEnterNo;
    }

    public void setNewlyEnterNo(int newlyEnterNo) {
        this.newlyEnterNo = newlyEnterNo;
    }
}
