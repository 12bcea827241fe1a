/*
 * Holds a user's account data on top of BaseUser: sign-in platform, email, phone, token,
 * verification and password flags, post counts, profile fields and category ids. Most members are
 * plain accessors. The logic lies in value equality over the account fields, count getters that
 * floor negatives at zero, and checks that derive a display id and overall verification. Alias
 * getters forward to base-class accessors, and a nested comparator orders users by sort letter.
 */
package cn.welsadex.course.domain.entity.user;

import java.util.Comparator;

public class User extends BaseUser{

    /**
     * Integer platform codes, kept alongside the string platform names below; no code in this
     * class reads either set.
     */
    public static final int PLATFORM_email_int = 0;
    public static final int PLATFORM_qq_int = 1;
    public static final int PLATFORM_wx_int = 2;
    public static final int PLATFORM_weibo_int = 3;

    public static final int PLATFORM_phone_int = 0;
    public static final String PLATFORM_email = "email";
    public static final String PLATFORM_qq = "qq";
    public static final String PLATFORM_WX = "wechat";
    public static final String PLATFORM_phone = "phone";
    public static final String PLATFORM_weibo = "weibo";

    private String mPlatform;
    private String mEmail;
    private String mPhone;

    private String mToken;
    private boolean mHasPassword = false;
    private boolean mIsEmailVerified = false;
    private boolean mIsPhoneVerified = false;
    /**
     * Stored as set, so a negative count is kept. The getters report negatives as 0, while equals
     * and hashCode use the stored values.
     */
    private int mPublishNum;
    private int mRepostNum;

    // 第三方账号名称
    private String mThirdPartyName;

    // Profile fields "age" (-1 when not given) and "job", edited on their own screens.
    private int mAge = -1;
    private String mJob;

    // 类别ID
    private String[] categoryIds;

    /**
     * Equal only when BaseUser's equals holds and platform, email, phone, third-party name, token,
     * flags and counts all match. Age, job and category ids are ignored. hashCode mixes in exactly
     * the same fields, so a field added to one must be added to the other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        if (!super.equals(o))
            return false;

        User user = (User) o;

        if (mHasPassword != user.mHasPassword) return false;
        if (mIsEmailVerified != user.mIsEmailVerified) return false;
        if (mIsPhoneVerified != user.mIsPhoneVerified) return false;
        if (mPublishNum != user.mPublishNum) return false;
        if (mRepostNum != user.mRepostNum) return false;
        if (mPlatform != null ? !mPlatform.equals(user.mPlatform) : user.mPlatform != null)
            return false;
        if (mEmail != null ? !mEmail.equals(user.mEmail) : user.mEmail != null) return false;
        if (mPhone != null ? !mPhone.equals(user.mPhone) : user.mPhone != null) return false;
        if (mThirdPartyName != null ? !mThirdPartyName.equals(user.mThirdPartyName) : user.mThirdPartyName != null)
            return false;
        return !(mToken != null ? !mToken.equals(user.mToken) : user.mToken != null);

    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in each field with the multiplier 31, with null
        // counting as 0 and true as 1.
        int result = super.hashCode();
        result = 31 * result + (mPlatform != null ? mPlatform.hashCode() : 0);
        result = 31 * result + (mEmail != null ? mEmail.hashCode() : 0);
        result = 31 * result + (mPhone != null ? mPhone.hashCode() : 0);
        result = 31 * result + (mToken != null ? mToken.hashCode() : 0);
        result = 31 * result + (mThirdPartyName != null ? mThirdPartyName.hashCode() : 0);
        result = 31 * result + (mHasPassword ? 1 : 0);
        result = 31 * result + (mIsEmailVerified ? 1 : 0);
        result = 31 * result + (mIsPhoneVerified ? 1 : 0);
        result = 31 * result + mPublishNum;
        result = 31 * result + mRepostNum;
        return result;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up here;
     * setCategoryIds likewise keeps the caller's array.
     */
    public String[] getCategoryIds() {
        return categoryIds;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPlatform() {
        return mPlatform;
    }

    @Override
    public int getPublishNum() {
        // Floors a negative count at 0: after setPublishNum(-3) this returns 0, though equals
        // still tells that user apart from one with a stored 0.
        return mPublishNum < 0 ? 0 : mPublishNum;
    }

    public int getRepostNum() {
        return mRepostNum < 0 ? 0 : mRepostNum;
    }

    public String getThirdPartyName() {
        return mThirdPartyName;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Prefers the phone over the email as the account's display id; returns null when neither is
     * set.
     */
    public String getUserIdName() {
        return mPhone != null ? mPhone : mEmail;
    }

    public boolean hasPassword() {
        return mHasPassword;
    }

    public boolean isEmailVerified() {
        return mIsEmailVerified;
    }

    public boolean isHasPassword() {
        return mHasPassword;
    }

    public boolean isPhoneVerified() {
        return mIsPhoneVerified;
    }

    /**
     * True when every contact that is present is verified. Email set and verified with phone null
     * gives true; email set but unverified gives false; a user with neither contact counts as
     * verified.
     */
    public boolean isVerified() {
        return (mEmail == null || isEmailVerified()) && (mPhone == null || isPhoneVerified());
    }

    public void setCategoryIds(String[] categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * setEmailVerified and setIsEmailVerified write the same field, as do the two phone setters;
     * hasPassword and isHasPassword likewise read one field.
     */
    public void setEmailVerified(boolean isEmailVerified) {
        mIsEmailVerified = isEmailVerified;
    }

    public void setHasPassword(boolean hasPassword) {
        mHasPassword = hasPassword;
    }

    public void setIsEmailVerified(boolean mIsEmailVerified) {
        this.mIsEmailVerified = mIsEmailVerified;
    }

    public void setIsPhoneVerified(boolean mIsPhoneVerified) {
        this.mIsPhoneVerified = mIsPhoneVerified;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setPhoneVerified(boolean isPhoneVerified) {
        mIsPhoneVerified = isPhoneVerified;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    @Override
    public void setPublishNum(int publishNum) {
        mPublishNum = publishNum;
    }

    public void setRepostNum(int repostNum) {
        mRepostNum = repostNum;
    }

    public void setThirdPartyName(String strThirdPartyName) {
        mThirdPartyName = strThirdPartyName;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public String getJob() {
        return mJob;
    }

    public void setJob(String job) {
        mJob = job;
    }

    // Names the older account screens use for the same data.
    public String getUserId() {
        return getId();
    }

    public String getSessionKey() {
        return mToken;
    }

    public String getMail() {
        return mEmail;
    }

    public boolean isMailVerified() {
        return isEmailVerified();
    }

    public String getAvatar() {
        return getAvatarUrl();
    }

    public String getBackground() {
        return getBgUrl();
    }

    public int getAttentCount() {
        return getFollowNum();
    }

    public int getFansCount() {
        return getFansNum();
    }

    /**
     * Lists only this class's account fields, token included; age, job, category ids and the
     * base-class fields are left out.
     */
    @Override
    public String toString() {
        return "UserInfoEntity{" +
            "mPlatform='" + mPlatform + '\'' +
            ", mEmail='" + mEmail + '\'' +
            ", mPhone='" + mPhone + '\'' +
            ", mToken='" + mToken + '\'' +
            ", mHasPassword=" + mHasPassword +
            ", mIsEmailVerified=" + mIsEmailVerified +
            ", mIsPhoneVerified=" + mIsPhoneVerified +
            ", mPublishNum=" + mPublishNum +
            ", mRepostNum=" + mRepostNum +
            ", mThirdPartyName=" + mThirdPartyName +
            '}';
    }

    // Sorts entries with the "#" sort letter after all others
    public static class PinyinComparator implements Comparator<User>{
        /**
         * Needs a non-null sort letter on each non-null user, since equals and compareTo are
         * called on it. Example: letters "A" and "#" give -1, so "A" comes first; "B" and "A" fall
         * through to String.compareTo and give a positive value.
         */
        @Override
        public int compare(User user1, User user2) {
            if( user1 != null && user2 != null){
                // user2 is tested first; when both letters are "#" this returns 0.
                if( user2.getSortLetter().equals("#")){
                    return user1.getSortLetter().equals("#") ? 0 : -1;
                }
                else{
                    if( user1.getSortLetter().equals("#") ){
                        return 1;
                    }
                    else {
                        return user1.getSortLetter().compareTo(user2.getSortLetter());
                    }
                }
            }
            else{
                // A null user sorts ahead of any non-null user.
                return user1 == user2 ? 0 : (user1 == null ? -1 : 1);
            }
        }
    }
}
