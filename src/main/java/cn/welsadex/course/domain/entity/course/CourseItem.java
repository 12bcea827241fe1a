package cn.welsadex.course.domain.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.category.RealmCategory;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.cover.RealmCover;
import cn.welsadex.course.domain.entity.topic.RealmTopic;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a course feed: a course (any type but "adv") or an advert slot ("adv"). Holds the
 * same fields as RealmCourseItem, which caches it, plus the type.
 */
public class CourseItem implements Parcelable {

    public static final String TYPE_ADV = "adv";

    private String type;
    private boolean visible = true;
    private String id;
    private String title;
    private int price;
    private int originalPrice;
    private int repostNum;
    private int likeNum;
    private int commentNum;
    private boolean isPurchased;
    private boolean isFavorited;
    private boolean isLiked;
    private boolean isRepost;
    private boolean hasVideo;
    private long time;
    private int order;
    private List<Category> categories;
    private List<Topic> topics;
    private BaseUser author;
    private Cover cover;

    public CourseItem() {
    }

    protected CourseItem(Parcel in) {
        type = in.readString();
        visible = in.readByte() != 0;
        id = in.readString();
        title = in.readString();
        price = in.readInt();
        originalPrice = in.readInt();
        repostNum = in.readInt();
        likeNum = in.readInt();
        commentNum = in.readInt();
        isPurchased = in.readByte() != 0;
        isFavorited = in.readByte() != 0;
        isLiked = in.readByte() != 0;
        isRepost = in.readByte() != 0;
        hasVideo = in.readByte() != 0;
        time = in.readLong();
        order = in.readInt();
        categories = in.createTypedArrayList(Category.CREATOR);
        topics = in.createTypedArrayList(Topic.CREATOR);
        author = in.readParcelable(BaseUser.class.getClassLoader());
        cover = in.readParcelable(Cover.class.getClassLoader());
    }

    public static final Creator<CourseItem> CREATOR = new Creator<CourseItem>() {
        @Override
        public CourseItem createFromParcel(Parcel in) {
            return new CourseItem(in);
        }

        @Override
        public CourseItem[] newArray(int size) {
            return new CourseItem[size];
        }
    };

    /**
     * Writes in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(price);
        dest.writeInt(originalPrice);
        dest.writeInt(repostNum);
        dest.writeInt(likeNum);
        dest.writeInt(commentNum);
        dest.writeByte((byte) (isPurchased ? 1 : 0));
        dest.writeByte((byte) (isFavorited ? 1 : 0));
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeByte((byte) (isRepost ? 1 : 0));
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeLong(time);
        dest.writeInt(order);
        dest.writeTypedList(categories);
        dest.writeTypedList(topics);
        dest.writeParcelable(author, flags);
        dest.writeParcelable(cover, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a feed item from its cached copy. The cache keeps no type, so the result is a course.
     */
    public static CourseItem toCourseItem(RealmCourseItem realmItem) {
        CourseItem item = new CourseItem();
        item.id = realmItem.getId();
        item.title = realmItem.getTitle();
        item.price = realmItem.getPrice();
        item.originalPrice = realmItem.getOriginalPrice();
        item.repostNum = realmItem.getRepostNum();
        item.likeNum = realmItem.getLikeNum();
        item.commentNum = realmItem.getCommentNum();
        item.isPurchased = realmItem.isPurchased();
        item.isFavorited = realmItem.isFavorited();
        item.isLiked = realmItem.isLiked();
        item.visible = realmItem.isVisible();
        item.isRepost = realmItem.isRepost();
        item.hasVideo = realmItem.isHasVideo();
        item.time = realmItem.getTime();
        item.order = realmItem.getOrder();
        if (realmItem.getCategories() != null) {
            item.categories = new ArrayList<>();
            for (RealmCategory realmCategory : realmItem.getCategories()) {
                item.categories.add(Category.toCategory(realmCategory));
            }
        }
        if (realmItem.getTopics() != null) {
            item.topics = new ArrayList<>();
            for (RealmTopic realmTopic : realmItem.getTopics()) {
                item.topics.add(new Topic(realmTopic));
            }
        }
        if (realmItem.getAuthor() != null) {
            item.author = BaseUser.toUser(realmItem.getAuthor());
        }
        RealmCover realmCover = realmItem.getCover();
        if (realmCover != null) {
            Cover cover = new Cover();
            cover.setType(realmCover.getType());
            cover.setImgUrl(realmCover.getImgUrl());
            cover.setVideoId(realmCover.getVideoId());
            cover.setVideoImgUrl(realmCover.getVideoImgUrl());
            item.cover = cover;
        }
        return item;
    }

    public boolean isTypeCourse() {
        return !TYPE_ADV.equals(type);
    }

    public boolean isTypeAdv() {
        return TYPE_ADV.equals(type);
    }

    public RealmCourseItem toRealmCourseItem() {
        return new RealmCourseItem(this);
    }

    /**
     * The course this item shows, with the fields sharing needs (id, title, cover, author).
     */
    public Course getBaseCourse() {
        Course course = new Course();
        course.setId(id);
        course.setTitle(title);
        course.setCover(cover);
        course.setAuthor(author);
        course.setVisible(visible);
        return course;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getRepostNum() {
        return repostNum;
    }

    public void setRepostNum(int repostNum) {
        this.repostNum = repostNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isRepost() {
        return isRepost;
    }

    public void setIsRepost(boolean isRepost) {
        this.isRepost = isRepost;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public BaseUser getAuthor() {
        return author;
    }

    public void setAuthor(BaseUser author) {
        this.author = author;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }
}
