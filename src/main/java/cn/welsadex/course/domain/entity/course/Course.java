package cn.welsadex.course.domain.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.entity.MarkEntity;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.List;

/**
 * The main course model. The first 23 fields are the columns of CourseDao (table COURSE), in
 * column order; the constructor with all of them is the one CourseDao.readEntity calls. The rest
 * come from the course lists of the newer API (id, cover, user, visible) and are not stored.
 * The course id is one value under two names: courseId (old API, table key) and id (newer API).
 * Field names follow the JSON keys, so Gson reads a course inside a moment discussion ("_id",
 * "title", "cover", "user").
 */
public class Course implements Parcelable {
    private String _id;
    private String title;
    private String overview;
    private String detail;
    private String url;
    private String iconUrl;
    private String coverUrl;
    private String providerId;
    private String providerName;
    private Float progress;
    private Integer numLectures;
    private Integer numSubscribers;
    private Long length;
    private Long dataSize;
    private Float avgRatting;
    private Boolean isMyCourse;
    private Long enrollTime;
    private Float inAppPurchasePrice;
    private Float originalPrice;
    private Long lastAccessTime;
    private String introduceVideoId;
    private Boolean hidden;
    private Boolean hasBusiness;

    private Cover cover;
    private BaseUser user;
    private List<MarkEntity> marks;
    private boolean visible = true;
    private boolean purchased;
    private Boolean isNew;

    public Course() {
    }

    public Course(String _id, String title, String overview, String detail, String url, String iconUrl, String coverUrl, String providerId, String providerName, Float progress, Integer numLectures, Integer numSubscribers, Long length, Long dataSize, Float avgRatting, Boolean isMyCourse, Long enrollTime, Float inAppPurchasePrice, Float originalPrice, Long lastAccessTime, String introduceVideoId, Boolean hidden, Boolean hasBusiness) {
        this._id = _id;
        this.title = title;
        this.overview = overview;
        this.detail = detail;
        this.url = url;
        this.iconUrl = iconUrl;
        this.coverUrl = coverUrl;
        this.providerId = providerId;
        this.providerName = providerName;
        this.progress = progress;
        this.numLectures = numLectures;
        this.numSubscribers = numSubscribers;
        this.length = length;
        this.dataSize = dataSize;
        this.avgRatting = avgRatting;
        this.isMyCourse = isMyCourse;
        this.enrollTime = enrollTime;
        this.inAppPurchasePrice = inAppPurchasePrice;
        this.originalPrice = originalPrice;
        this.lastAccessTime = lastAccessTime;
        this.introduceVideoId = introduceVideoId;
        this.hidden = hidden;
        this.hasBusiness = hasBusiness;
    }

    protected Course(Parcel in) {
        _id = in.readString();
        title = in.readString();
        overview = in.readString();
        detail = in.readString();
        url = in.readString();
        iconUrl = in.readString();
        coverUrl = in.readString();
        providerId = in.readString();
        providerName = in.readString();
        progress = (Float) in.readValue(Float.class.getClassLoader());
        numLectures = (Integer) in.readValue(Integer.class.getClassLoader());
        numSubscribers = (Integer) in.readValue(Integer.class.getClassLoader());
        length = (Long) in.readValue(Long.class.getClassLoader());
        dataSize = (Long) in.readValue(Long.class.getClassLoader());
        avgRatting = (Float) in.readValue(Float.class.getClassLoader());
        isMyCourse = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enrollTime = (Long) in.readValue(Long.class.getClassLoader());
        inAppPurchasePrice = (Float) in.readValue(Float.class.getClassLoader());
        originalPrice = (Float) in.readValue(Float.class.getClassLoader());
        lastAccessTime = (Long) in.readValue(Long.class.getClassLoader());
        introduceVideoId = in.readString();
        hidden = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hasBusiness = (Boolean) in.readValue(Boolean.class.getClassLoader());
        cover = in.readParcelable(Cover.class.getClassLoader());
        user = in.readParcelable(BaseUser.class.getClassLoader());
        marks = in.createTypedArrayList(MarkEntity.CREATOR);
        visible = in.readByte() != 0;
        purchased = in.readByte() != 0;
        isNew = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    /**
     * Writes in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(overview);
        dest.writeString(detail);
        dest.writeString(url);
        dest.writeString(iconUrl);
        dest.writeString(coverUrl);
        dest.writeString(providerId);
        dest.writeString(providerName);
        dest.writeValue(progress);
        dest.writeValue(numLectures);
        dest.writeValue(numSubscribers);
        dest.writeValue(length);
        dest.writeValue(dataSize);
        dest.writeValue(avgRatting);
        dest.writeValue(isMyCourse);
        dest.writeValue(enrollTime);
        dest.writeValue(inAppPurchasePrice);
        dest.writeValue(originalPrice);
        dest.writeValue(lastAccessTime);
        dest.writeString(introduceVideoId);
        dest.writeValue(hidden);
        dest.writeValue(hasBusiness);
        dest.writeParcelable(cover, flags);
        dest.writeParcelable(user, flags);
        dest.writeTypedList(marks);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeValue(isNew);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCourseId() {
        return _id;
    }

    public void setCourseId(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The cover image. A course of the newer API has a Cover instead of coverUrl; its image is then
     * the picture of an image cover (type 0) or the still of a video cover.
     */
    public String getCoverUrl() {
        if (coverUrl == null && cover != null) {
            return cover.getType() == 0 ? cover.getImgUrl() : cover.getVideoImgUrl();
        }
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public Float getProgress() {
        return progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Integer getNumLectures() {
        return numLectures;
    }

    public void setNumLectures(Integer numLectures) {
        this.numLectures = numLectures;
    }

    public Integer getNumSubscribers() {
        return numSubscribers;
    }

    public void setNumSubscribers(Integer numSubscribers) {
        this.numSubscribers = numSubscribers;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    public Float getAvgRatting() {
        return avgRatting;
    }

    public void setAvgRatting(Float avgRatting) {
        this.avgRatting = avgRatting;
    }

    public Boolean getIsMyCourse() {
        return isMyCourse;
    }

    public void setIsMyCourse(Boolean isMyCourse) {
        this.isMyCourse = isMyCourse;
    }

    public Long getEnrollTime() {
        return enrollTime;
    }

    public void setEnrollTime(Long enrollTime) {
        this.enrollTime = enrollTime;
    }

    public Float getInAppPurchasePrice() {
        return inAppPurchasePrice;
    }

    public void setInAppPurchasePrice(Float inAppPurchasePrice) {
        this.inAppPurchasePrice = inAppPurchasePrice;
    }

    public Float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public Long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(Long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public String getIntroduceVideoId() {
        return introduceVideoId;
    }

    public void setIntroduceVideoId(String introduceVideoId) {
        this.introduceVideoId = introduceVideoId;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Boolean getHasBusiness() {
        return hasBusiness;
    }

    public void setHasBusiness(Boolean hasBusiness) {
        this.hasBusiness = hasBusiness;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public BaseUser getAuthor() {
        return user;
    }

    public void setAuthor(BaseUser user) {
        this.user = user;
    }

    public List<MarkEntity> getMarks() {
        return marks;
    }

    public void setMarks(List<MarkEntity> marks) {
        this.marks = marks;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // The course introduction screen's names for the old API's fields.

    /** The in-app purchase price ("price"). */
    public Float getPrice() {
        return inAppPurchasePrice;
    }

    /** The introduction video ("videoId"), null when the course has none. */
    public String getVideoUrl() {
        return introduceVideoId;
    }

    /** Whether the course comes with a service ("isBusiness"); null when unknown. */
    public Boolean hasService() {
        return hasBusiness;
    }

    /** Whether the user has enrolled ("enrolled"). */
    public boolean isEnrolled() {
        return isMyCourse != null && isMyCourse;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public Boolean isNew() {
        return isNew;
    }

    public void setNew(Boolean isNew) {
        this.isNew = isNew;
    }
}
