/*
 * Holds one banner: its image URL, its own id, a source id and an int type code that is compared
 * against the TYPE_ constants.
 */
package cn.welsadex.course.domain.entity.adv;

public class BannerEntity {
    public static final int TYPE_COURSE = 0;
    public static final int TYPE_TOPIC = 2;
    /**
     * TYPE_AD is the only negative code; the others run from 0 to 3.
     */
    public static final int TYPE_AD = -1;
    public static final int TYPE_EXPERT = 1;
    public static final int TYPE_LINK = 3;

    private String mBannerUrl;
    private String mId;
    private String mSourceId;
    /**
     * Defaults to 0, which equals TYPE_COURSE, until setType is called.
     */
    private int mType;

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getId() {
        return mId;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public int getType() {
        return mType;
    }

    public void setBannerUrl(String str) {
        mBannerUrl = str;
    }

    public void setId(String str) {
        mId = str;
    }

    public void setSourceId(String str) {
        mSourceId = str;
    }

    public void setType(int i) {
        mType = i;
    }
}
