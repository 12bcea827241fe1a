/*
 * Models a user profile that can pass between Android components as a Parcelable and convert to
 * and from the RealmUser storage model. Follow state is a bit field. Bit 1 means the current user
 * follows this user, and bit 2 means this user follows the current user. isMyAttent, isMyFans and
 * isAttentEach read these bits, and addAttent, delAttent and setFans change them. Provider status
 * lives in a boolean and an int, and the setters keep them in step. writeToParcel and the Parcel
 * constructor must list fields in the same order and types, since a parcel carries no field names.
 */
package cn.welsadex.course.domain.entity.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import cn.welsadex.course.R;
import cn.welsadex.course.config.AppConfig;

public class BaseUser implements Parcelable {
    /**
     * Values meant for mGender; setGender stores any other int without checking.
     */
    public static final int GENDER_UNKNOW = -1;
    public static final int GENDER_WOMAN = 0;
    public static final int GENDER_MAN = 1;

    private String _id;
    private String username;
    private String avatarUrl;
    private String mBgUrl;
    /**
     * Starts as GENDER_UNKNOW, so a user built from an id alone reports -1 until setGender or a
     * copy sets it.
     */
    private int mGender = GENDER_UNKNOW;
    private String mCountry;
    private String mState;
    private String mCity;
    private long mBirthDate;
    private String mSignature;
    /**
     * Two fields share provider status. setIsProvider(boolean) writes both, setIsProvider(int)
     * updates the boolean only for 0 or 1, and isProvider() is true if either field says so.
     */
    private boolean isProvider;
    private int mIsProvider;
    private String mProviderTitle;
    private int mFollowNum = 0;
    private int mFansNum = 0;
    private int mPublishNum = 0;
    /**
     * Bit field: 0 means no relation, 1 means followed by the current user, 2 means following the
     * current user, and 3 means both.
     */
    private int mRelation = 0;
    private int mUnReadFollowMsg = 0; // 未读的关注动态

    private boolean mIsProfileAllowed;
    private boolean mIsFeedAllowed;

    public BaseUser() {
    }

    public BaseUser(String id) {
        this._id = id;
    }

    /**
     * Sets only mIsProvider from the int; the boolean stays false, and isProvider() still reports
     * true for 1 because it checks the int.
     */
    public BaseUser(String id, String name, String avatarUrl, int isProvider) {
        this._id = id;
        this.username = name;
        this.avatarUrl = avatarUrl;
        this.mIsProvider = isProvider;
    }

    /**
     * RealmUser has no publish count, so mPublishNum stays 0 here; only the int provider field is
     * copied, leaving the boolean false.
     */
    public BaseUser(RealmUser realmUser) {
        _id = realmUser.getId();
        username = realmUser.getName();
        avatarUrl = realmUser.getAvatarUrl();
        mBgUrl = realmUser.getBgUrl();
        mGender = realmUser.getGender();
        mCountry = realmUser.getCountry();
        mState = realmUser.getState();
        mCity = realmUser.getCity();
        mBirthDate = realmUser.getBirthDate();
        mSignature = realmUser.getSignature();
        mIsProvider = realmUser.getIsProvider();
        mProviderTitle = realmUser.getProviderTitle();
        mFollowNum = realmUser.getFollowNum();
        mFansNum = realmUser.getFansNum();
        mRelation = realmUser.getRelation();
        mUnReadFollowMsg = realmUser.getUnReadFollowMsg();
        mIsProfileAllowed = realmUser.isProfileAllowed();
        mIsFeedAllowed = realmUser.isFeedAllowed();
    }

    public static BaseUser toUser(RealmUser realmUser) {
        return new BaseUser(realmUser);
    }

    /**
     * 设置认证图标，未认证且不是当前应用的 id 时隐藏
     * @param verifyView 认证图标控件
     * @param isVerify   是否认证
     * @param id         认证方id
     * @param verifyIcon 认证图标
     */
    public static void setVerifyView(ImageView verifyView, boolean isVerify, String id, int verifyIcon) {
        // id is dereferenced, so a null id throws NullPointerException. The icon shows when
        // isVerify is true or when id matches AppConfig.appId, even if isVerify is false.
        if (isVerify || id.equals(AppConfig.appId)) {
            verifyView.setVisibility(View.VISIBLE);
            // A match with AppConfig.appId gets the fixed bundled drawable; any other verified id
            // gets the caller's verifyIcon.
            if (id.equals(AppConfig.appId)) {
                verifyView.setImageResource(R.drawable.icon_verify_xiaomi);
            } else {
                verifyView.setImageResource(verifyIcon);
            }
        } else {
            verifyView.setVisibility(View.GONE);
        }
    }

    /** Parcelable */

    protected BaseUser(Parcel in) {
        // Reads in the same order writeToParcel writes; changing one side without the other makes
        // every later field read the wrong bytes. The boolean isProvider and mSortLetter are not
        // carried, so they come back as false and null.
        _id = in.readString();
        username = in.readString();
        avatarUrl = in.readString();
        mBgUrl = in.readString();
        mGender = in.readInt();
        mCountry = in.readString();
        mState = in.readString();
        mCity = in.readString();
        mBirthDate = in.readLong();
        mSignature = in.readString();
        mIsProvider = in.readInt();
        mProviderTitle = in.readString();
        mFollowNum = in.readInt();
        mFansNum = in.readInt();
        mPublishNum = in.readInt();
        mRelation = in.readInt();
        mUnReadFollowMsg = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads as true.
        mIsProfileAllowed = in.readByte() != 0;
        mIsFeedAllowed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(username);
        dest.writeString(avatarUrl);
        dest.writeString(mBgUrl);
        dest.writeInt(mGender);
        dest.writeString(mCountry);
        dest.writeString(mState);
        dest.writeString(mCity);
        dest.writeLong(mBirthDate);
        dest.writeString(mSignature);
        dest.writeInt(mIsProvider);
        dest.writeString(mProviderTitle);
        dest.writeInt(mFollowNum);
        dest.writeInt(mFansNum);
        dest.writeInt(mPublishNum);
        dest.writeInt(mRelation);
        dest.writeInt(mUnReadFollowMsg);
        // Written as 1 or 0 to match the != 0 test in the Parcel constructor.
        dest.writeByte((byte) (mIsProfileAllowed ? 1 : 0));
        dest.writeByte((byte) (mIsFeedAllowed ? 1 : 0));
    }
    /**
     * Android's Parcelable mechanism uses this static CREATOR to rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Creator<BaseUser> CREATOR = new Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel in) {
            return new BaseUser(in);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Compares every field except the boolean isProvider and mSortLetter, using raw counts
        // rather than the clamped getter values. Strings match when both are null or both are
        // equal. Because the test is instanceof, a RecommendUser can equal a BaseUser whose fields
        // match.
        if (o instanceof BaseUser) {
            BaseUser baseUser = (BaseUser) o;
            return mGender == baseUser.mGender
                    && mBirthDate == baseUser.mBirthDate
                    && mIsProvider == baseUser.mIsProvider
                    && mFollowNum == baseUser.mFollowNum
                    && mFansNum == baseUser.mFansNum
                    && mPublishNum == baseUser.mPublishNum
                    && mRelation == baseUser.mRelation
                    && mUnReadFollowMsg == baseUser.mUnReadFollowMsg
                    && mIsProfileAllowed == baseUser.mIsProfileAllowed
                    && mIsFeedAllowed == baseUser.mIsFeedAllowed
                    && (_id!=null?_id.equals(baseUser._id):baseUser._id==null)
                    && (username!=null?username.equals(baseUser.username):baseUser.username==null)
                    && (avatarUrl!=null?avatarUrl.equals(baseUser.avatarUrl):baseUser.avatarUrl==null)
                    && (mBgUrl!=null?mBgUrl.equals(baseUser.mBgUrl):baseUser.mBgUrl==null)
                    && (mCountry!=null?mCountry.equals(baseUser.mCountry):baseUser.mCountry==null)
                    && (mState!=null?mState.equals(baseUser.mState):baseUser.mState==null)
                    && (mCity!=null?mCity.equals(baseUser.mCity):baseUser.mCity==null)
                    && (mSignature!=null?mSignature.equals(baseUser.mSignature):baseUser.mSignature==null)
                    && (mProviderTitle!=null?mProviderTitle.equals(baseUser.mProviderTitle):baseUser.mProviderTitle==null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds in the same fields equals compares, multiplying by 31 at each step, so equal users
        // hash alike; a null string adds 0.
        int result = _id != null ? _id.hashCode() : 0;
        result = result * 31 + (username != null ? username.hashCode() : 0);
        result = result * 31 + (avatarUrl != null ? avatarUrl.hashCode() : 0);
        result = result * 31 + (mBgUrl != null ? mBgUrl.hashCode() : 0);
        result = result * 31 + mGender;
        result = result * 31 + (mCountry != null ? mCountry.hashCode() : 0);
        result = result * 31 + (mState != null ? mState.hashCode() : 0);
        result = result * 31 + (mCity != null ? mCity.hashCode() : 0);
        // Folds the long into an int by XORing its high 32 bits onto its low 32, the same result
        // as Long.hashCode.
        result = result * 31 + (int) (mBirthDate ^ (mBirthDate >>> 32));
        result = result * 31 + (mSignature != null ? mSignature.hashCode() : 0);
        result = result * 31 + mIsProvider;
        result = result * 31 + (mProviderTitle != null ? mProviderTitle.hashCode() : 0);
        result = result * 31 + mFollowNum;
        result = result * 31 + mFansNum;
        result = result * 31 + mPublishNum;
        result = result * 31 + mRelation;
        result = result * 31 + mUnReadFollowMsg;
        result = result * 31 + (mIsProfileAllowed ? 1 : 0);
        result = result * 31 + (mIsFeedAllowed ? 1 : 0);
        return result;
    }

    /** Getter 方法 */

    public String getId() {
        return _id;
    }

    public String getName() {
        return username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getGender() {
        return mGender;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getState() {
        return mState;
    }

    public String getBgUrl() {
        return mBgUrl;
    }

    public String getCity() {
        return mCity;
    }

    public long getBirthDate() {
        return mBirthDate;
    }

    public String getSignature() {
        return mSignature;
    }

    /**
     * Returns the boolean alone; isProvider() also honours mIsProvider == 1, as set by the int
     * constructor or a parcel.
     */
    public boolean getIsProvider() {
        return isProvider;
    }

    public int getmIsProvider() {
        // A true boolean is pushed into mIsProvider before returning, so this getter can change
        // state. With the boolean false, it returns mIsProvider as stored, which may be a value
        // other than 0 or 1.
        if (isProvider) {

            mIsProvider = 1;
        }
        return mIsProvider;
    }

    public String getProviderTitle() {
        return mProviderTitle;
    }

    /**
     * 小于 0 时显示为 0
     * @return 关注数
     */
    public int getFollowNum() {
        // A negative value stays stored and is what equals, hashCode and the parcel use; only this
        // getter clamps it, so -3 reads as 0.
        return mFollowNum < 0 ? 0 : mFollowNum;
    }

    /**
     * 小于 0 时显示为 0
     * @return 粉丝数
     */
    public int getFansNum() {
        // Same clamp as getFollowNum: -1 reads as 0.
        return mFansNum < 0 ? 0 : mFansNum;
    }

    public int getPublishNum() { return mPublishNum; }

    public int getRelation() {
        return mRelation;
    }

    public boolean isProfileAllowed() {
        return mIsProfileAllowed;
    }

    public boolean isFeedAllowed() {
        return mIsFeedAllowed;
    }

    /** 与当前用户我关注的关系 */
    public boolean isMyAttent() {
        // Tests bit 1: relation 1 or 3 gives true, and 2 gives false.
        return (mRelation & 1) > 0;
    }

    /** 与当前用户我的粉丝的关系 */
    public boolean isMyFans() {
        return (mRelation & 2) > 0;
    }

    public boolean isProvider() {
        // True when either provider field says so, so it holds after the int constructor or a
        // parcel round trip that leaves the boolean false.
        return mIsProvider == 1 || isProvider;
    }

    /**
     * 与当前用户是否为互相关注的关系
     */
    public boolean isAttentEach() {
        // True only with both bits set, that is relation 3.
        if (isMyAttent() && isMyFans()) {
            return true;
        }
        return false;
    }

    /** Setter 方法 */

    public void setId(String id) {
        this._id = id;
    }

    public void setName(String name) {
        this.username = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public void setBgUrl(String bgUrl) {
        this.mBgUrl = bgUrl;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public void setBirthDate(long birthDate) {
        this.mBirthDate = birthDate;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

    public void setIsProvider(boolean isProvider) {
        this.isProvider = isProvider;
        // Keeps both provider fields in step: true writes 1 and false writes 0.
        if (isProvider) {
            mIsProvider = 1 ;
        } else {
            mIsProvider = 0 ;
        }

    }

    public void setIsProvider(int isProvider) {
        this.mIsProvider =isProvider ;
        // Only 0 and 1 update the boolean. For example, 2 is stored in mIsProvider while the
        // boolean keeps its earlier value.
        if (mIsProvider == 1) {
            this.isProvider = true;
        } else if (mIsProvider == 0) {
            this.isProvider = false;
        }

    }

    public void setProviderTitle(String providerTitle) {
        this.mProviderTitle = providerTitle;
    }

    public void setFollowNum(int followNum) {
        this.mFollowNum = followNum;
    }

    public void setFansNum(int fansNum) {
        this.mFansNum = fansNum;
    }

    public void setPublishNum(int publishNum) {
        this.mPublishNum = publishNum;
    }

    public void setRelation(int relation) {
        this.mRelation = relation;
    }

    public void setIsProfileAllowed(boolean isProfileAllowed) {
        this.mIsProfileAllowed = isProfileAllowed;
    }

    public void setIsFeedAllowed(boolean isFeedAllowed) {
        this.mIsFeedAllowed = isFeedAllowed;
    }

    /** 添加关注 */
    public void addAttent() {
        // Sets bit 1 and keeps bit 2, so relation 2 becomes 3.
        setRelation(mRelation | 1);
    }

    /** 取消关注 */
    public void delAttent() {
        // Clears bit 1 only, so relation 3 becomes 2 and 1 becomes 0.
        setRelation(mRelation & (~ 1));
    }

    /** 设置粉丝 */
    public void setFans(boolean isFans) {
        // Sets or clears bit 2 without touching bit 1. From 1, true gives 3; from 3, false gives
        // 1.
        if (isFans) {
            setRelation(mRelation | 2);
        } else {
            setRelation(mRelation & (~ 2));
        }
    }

    public int getUnReadFollowMsg() {
        return mUnReadFollowMsg;
    }

    public void setUnReadFollowMsg(int unReadFollowMsg) {
        this.mUnReadFollowMsg = unReadFollowMsg;
    }

    /** 索引 */

    private String mSortLetter;

    /**
     * mSortLetter is outside equals, hashCode, the parcel and the RealmUser copy, so it stays only
     * on this instance.
     */
    public String getSortLetter() {
        return mSortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.mSortLetter = sortLetter;
    }

    /** Other 方法 */

    public RealmUser toRealmUser() {
        // Copies through RealmUser's constructor, which reads this object's getters. Follow and
        // fan counts arrive clamped to 0 or more, and mPublishNum and mSortLetter are not kept.
        RealmUser realmUser = new RealmUser(this);
        return realmUser;
    }
}
