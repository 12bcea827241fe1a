package cn.welsadex.course.domain.entity.course;

import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.List;

/**
 * A published course as its detail page shows it: cover, rich content, author, categories and
 * topics, counters, prices and the viewer's own flags. Read by CourseDetailParser.
 */
public class CourseDetail {

    /**
     * The newest course format ("androidCourseVersion") this app can show; CourseDetailParser
     * refuses newer ones with CourseNotSupportedException.
     */
    public static final int COURSE_VERSION = 1;

    private String id;
    private String title;
    private String digest;
    private BaseUser author;
    private Cover cover;
    private List<MediaItem> content;
    private List<Category> categories;
    private List<Topic> topics;
    private List<Course> relativeCourses;
    private List<Commodity> relativeCommodities;
    private int commentNum;
    private int likeNum;
    private int repostNum;
    private int price;
    private int originalPrice;
    private boolean isLiked;
    private boolean isFavorited;
    private boolean isPurchased;
    private boolean visible = true;
    private boolean downloadAble;
    private boolean showAdv;
    private int courseVersion;

    public CourseDetail() {
    }

    /**
     * The course with the fields sharing needs (id, title, cover, author).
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

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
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

    public List<MediaItem> getContent() {
        return content;
    }

    public void setContent(List<MediaItem> content) {
        this.content = content;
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

    public List<Course> getRelativeCourses() {
        return relativeCourses;
    }

    public void setRelativeCourses(List<Course> relativeCourses) {
        this.relativeCourses = relativeCourses;
    }

    public List<Commodity> getRelativeCommodities() {
        return relativeCommodities;
    }

    public void setRelativeCommodities(List<Commodity> relativeCommodities) {
        this.relativeCommodities = relativeCommodities;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getRepostNum() {
        return repostNum;
    }

    public void setRepostNum(int repostNum) {
        this.repostNum = repostNum;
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

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDownloadAble() {
        return downloadAble;
    }

    public void setDownloadAble(boolean downloadAble) {
        this.downloadAble = downloadAble;
    }

    public boolean isShowAdv() {
        return showAdv;
    }

    public void setShowAdv(boolean showAdv) {
        this.showAdv = showAdv;
    }

    public int getCourseVersion() {
        return courseVersion;
    }

    public void setCourseVersion(int courseVersion) {
        this.courseVersion = courseVersion;
    }
}
