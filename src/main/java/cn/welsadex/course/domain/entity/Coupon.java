/*
 * Holds one coupon: its id, title, validity window, amount, type, status, icon, and the provider,
 * course and user ids. Every field is set and read through plain accessors with no validation, so
 * status and type hold whatever int the caller supplies.
 */
package cn.welsadex.course.domain.entity;

public class Coupon {

    private String mId;
    private String mTitle;
    private long mStartTime;
    private long mEndTime;
    private int mAmount;
    private int mCType;
    private int mStatus; // 优惠券状态 0:未使用 1:过期未使用 2:已使用 3:被取消
    private String mIconUrl;
    /**
     * String keys named after the start time, end time, type and status fields. Nothing in this
     * class uses them itself.
     */
    public static final String KEY_STARTTIME = "startTime";
    public static final String KEY_ENDTIME = "endTime";
    public static final String KEY_CTYPE = "cType";
    public static final String KEY_STATUS = "status";
    private String mProviderId;
    private String mCourseId;
    private String mUserId;

    /**
     * Status values for mStatus. Beyond the four states noted on the field, 4 marks a coupon not
     * yet started and -1 an undefined status.
     */
    public static final int COUPON_STATUS_UNUSED = 0;
    public static final int COUPON_STATUS_EXPIRED = 1;
    public static final int COUPON_STATUS_USED = 2;
    public static final int COUPON_STATUS_CANCELED = 3;
    public static final int COUPON_STATUS_UN_STARTED = 4;
    public static final int COUPON_STATUS_UNDEFINED = -1;

    /**
     * Values for mCType. A new Coupon starts with mCType 0, which equals COUPON_TYPE_PROVIDER, and
     * mStatus 0, which equals COUPON_STATUS_UNUSED.
     */
    public static final int COUPON_TYPE_PROVIDER = 0;
    public static final int COUPON_TYPE_COURSE = 1;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    public int getCType() {
        return mCType;
    }

    public void setCType(int cType) {
        mCType = cType;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public void setProviderId(String providerId) {
        mProviderId = providerId;
    }

    public String getCourseId() {
        return mCourseId;
    }

    public void setCourseId(String courseId) {
        mCourseId = courseId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
