package cn.welsadex.course.domain.entity.user;

/**
 * The header of a user's home page: profile data, follow counts and how the viewer relates to
 * the user. relation uses the bits of BaseUser: 1 the viewer follows the user, 2 the user follows
 * the viewer.
 */
public class UserProfile {

    private String id;
    private String name;
    private String avatar;
    private String background;
    private int gender = BaseUser.GENDER_UNKNOW;
    private String signature;
    private int attentCount;
    private int fansCount;
    private int relation;

    public UserProfile() {
    }

    public boolean isAttented() {
        return (relation & 1) > 0;
    }

    public boolean isAttentEachOther() {
        return (relation & 1) > 0 && (relation & 2) > 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getAttentCount() {
        return attentCount;
    }

    public void setAttentCount(int attentCount) {
        this.attentCount = attentCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
