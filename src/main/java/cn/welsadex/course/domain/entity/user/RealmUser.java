/*
 * Stores the same user profile as BaseUser in a form Realm can persist, with plain field names and
 * provider status as a single int. It has no publish count or sort letter and no logic beyond
 * getters and setters. BaseUser's toRealmUser and its RealmUser constructor copy fields between
 * the two.
 */
package cn.welsadex.course.domain.entity.user;

import io.realm.RealmObject;

public class RealmUser extends RealmObject {
    /**
     * Same values as BaseUser's gender constants, so stored ints match them.
     */
    public static final int GENDER_UNKNOW = -1;
    public static final int GENDER_WOMAN = 0;
    public static final int GENDER_MAN = 1;

    private String id;
    private String name;
    private String avatarUrl;
    private String bgUrl;
    /**
     * Defaults to GENDER_UNKNOW, -1, when the no-argument constructor is used.
     */
    private int gender = GENDER_UNKNOW;
    private String country;
    private String state;
    private String city;
    private long birthDate;
    private String signature;
    /**
     * Provider status as an int; BaseUser treats 1 as a provider and 0 as not.
     */
    private int isProvider;
    private String providerTitle;
    private int followNum = 0;
    private int fansNum = 0;
    /**
     * Same bit layout as BaseUser: bit 1 means the current user follows this user, bit 2 means
     * this user follows the current user, and 3 means both.
     */
    private int relation = 0;
    private int unReadFollowMsg = 0; // 未读的关注动态
    private boolean isProfileAllowed;
    private boolean isFeedAllowed;

    /**
     * Realm needs a public no-argument constructor to build instances it reads back.
     */
    public RealmUser() {
    }

    public RealmUser(BaseUser baseUser) {
        // Copies through BaseUser's getters, so negative follow and fan counts are stored as 0.
        // getmIsProvider can set the source's mIsProvider to 1 when its boolean is true, so this
        // copy may change the BaseUser it reads.
        id = baseUser.getId();
        name = baseUser.getName();
        avatarUrl = baseUser.getAvatarUrl();
        bgUrl = baseUser.getBgUrl();
        gender = baseUser.getGender();
        country = baseUser.getCountry();
        state = baseUser.getState();
        city = baseUser.getCity();
        birthDate = baseUser.getBirthDate();
        signature = baseUser.getSignature();
        isProvider = baseUser.getmIsProvider();
        providerTitle = baseUser.getProviderTitle();
        followNum = baseUser.getFollowNum();
        fansNum = baseUser.getFansNum();
        relation = baseUser.getRelation();
        unReadFollowMsg = baseUser.getUnReadFollowMsg();
        isProfileAllowed = baseUser.isProfileAllowed();
        isFeedAllowed = baseUser.isFeedAllowed();
    }


    /** Getter Setter*/

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public String getSignature() {
        return signature;
    }

    public int getIsProvider() {
        return isProvider;
    }

    public String getProviderTitle() {
        return providerTitle;
    }

    public int getFollowNum() {
        // Returned as stored; clamping happens only in BaseUser's getters, so a value set here
        // directly can be negative.
        return followNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    /**
     * 与当前用户的关系
     */
    public int getRelation() {
        // Bits as on BaseUser; no checks apply when it is set or read here.
        return relation;
    }

    public boolean isProfileAllowed() {
        return isProfileAllowed;
    }

    public boolean isFeedAllowed() {
        return isFeedAllowed;
    }

    public int getUnReadFollowMsg() {
        return unReadFollowMsg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setIsProvider(int isProvider) {
        this.isProvider = isProvider;
    }

    public void setProviderTitle(String providerTitle) {
        this.providerTitle = providerTitle;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setIsProfileAllowed(boolean isProfileAllowed) {
        this.isProfileAllowed = isProfileAllowed;
    }

    public void setIsFeedAllowed(boolean isFeedAllowed) {
        this.isFeedAllowed = isFeedAllowed;
    }

    public void setUnReadFollowMsg(int unReadFollowMsg) {
        this.unReadFollowMsg = unReadFollowMsg;
    }
}
