/*
 * Holds a course item in a form Realm can persist. The copy constructor takes a CourseItem and
 * copies its scalar fields. It turns the category list, topic list, author and cover into their
 * Realm counterparts through each element's own conversion method. After construction the object
 * is read and changed only through plain getters and setters that hold no logic of their own. The
 * nested RealmCategory, RealmTopic, RealmUser and RealmCover objects are stored as links from this
 * object, not as inline values.
 */
package cn.welsadex.course.domain.entity.course;

import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.category.RealmCategory;
import cn.welsadex.course.domain.entity.cover.RealmCover;
import cn.welsadex.course.domain.entity.topic.RealmTopic;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.domain.entity.user.RealmUser;

import io.realm.RealmList;
import io.realm.RealmObject;

public class RealmCourseItem extends RealmObject {

    /**
     * Starts as true only for objects made by the no-argument constructor; the copy constructor
     * overwrites it with the source's visibility.
     */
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
    private RealmList<RealmCategory> categories;
    private RealmList<RealmTopic> topics;
    private RealmUser author;
    private RealmCover cover;

    /**
     * Realm creates objects through this public no-argument constructor, so it must stay. All
     * fields keep their defaults, with categories, topics, author and cover left null.
     */
    public RealmCourseItem() {
    }

    /**
     * The source must be non-null, and so must its author and cover, because toRealmUser and
     * toRealmCover are called on them without a check. The two lists may be null.
     */
    public RealmCourseItem(CourseItem courseItem) {
        id = courseItem.getId();
        title = courseItem.getTitle();
        price = courseItem.getPrice();
        originalPrice = courseItem.getOriginalPrice();
        repostNum = courseItem.getRepostNum();
        likeNum = courseItem.getLikeNum();
        commentNum = courseItem.getCommentNum();
        isPurchased = courseItem.isPurchased();
        isFavorited = courseItem.isFavorited();
        isLiked = courseItem.isLiked();
        visible = courseItem.isVisible();
        isRepost = courseItem.isRepost();
        hasVideo = courseItem.isHasVideo();
        time = courseItem.getTime();
        order = courseItem.getOrder();
        // A null category list leaves categories null rather than empty, while an empty list gives
        // an empty RealmList. Null entries are dropped, so a source of [c1, null, c2] gives a list
        // of two converted categories in the same order.
        if (courseItem.getCategories() != null) {
            categories = new RealmList<>();
            for (int i = 0; i < courseItem.getCategories().size(); i++) {
                final Category category = courseItem.getCategories().get(i);
                if (category != null) {
                    categories.add(category.toRealmCategory());
                }
            }
        }
        // Topics follow the same rule: a null list stays null, null entries are skipped and order
        // is kept.
        if (courseItem.getTopics() != null) {
            topics = new RealmList<>();
            for (int i = 0; i < courseItem.getTopics().size(); i++) {
                final Topic topic = courseItem.getTopics().get(i);
                if (topic != null) {
                    topics.add(topic.toRealmTopic());
                }
            }
        }
        author = courseItem.getAuthor().toRealmUser();
        cover = courseItem.getCover().toRealmCover();
    }

    public RealmUser getAuthor() {
        return author;
    }

    /**
     * May return null when the object came from a CourseItem with no categories, so callers check
     * before iterating.
     */
    public RealmList<RealmCategory> getCategories() {
        return categories;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public RealmCover getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getOrder() {
        return order;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getPrice() {
        return price;
    }

    public int getRepostNum() {
        return repostNum;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public RealmList<RealmTopic> getTopics() {
        return topics;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public boolean isRepost() {
        return isRepost;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * On an object managed by Realm, this setter and the others below must run inside a write
     * transaction. On an unmanaged object they only change the Java field.
     */
    public void setAuthor(RealmUser author) {
        this.author = author;
    }

    public void setCategories(RealmList<RealmCategory> categories) {
        this.categories = categories;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setCover(RealmCover cover) {
        this.cover = cover;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public void setIsPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public void setIsRepost(boolean isRepost) {
        this.isRepost = isRepost;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRepostNum(int repostNum) {
        this.repostNum = repostNum;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopics(RealmList<RealmTopic> topics) {
        this.topics = topics;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
