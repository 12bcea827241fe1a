/*
 * Pairs a banner with an image and a start and end time, all filled through plain setters; the
 * class itself does no checking or conversion.
 */
package cn.welsadex.course.domain.entity.adv;

import cn.welsadex.course.domain.entity.Image;

public class OpenPageEntity {
    private BannerEntity mBanner;
    /**
     * Both times stay 0 until their setters run.
     */
    private long mEndTime = 0L;
    private Image mImage;
    private long mStartTime = 0L;

    public OpenPageEntity() {
    }

    public BannerEntity getBanner() {
        return mBanner;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public Image getImage() {
        return mImage;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setBanner(BannerEntity banner) {
        mBanner = banner;
    }

    public void setEndTime(long l) {
        mEndTime = l;
    }

    public void setImage(Image image) {
        mImage = image;
    }

    public void setStartTime(long l) {
        mStartTime = l;
    }
}
