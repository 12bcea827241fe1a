package cn.welsadex.course.domain.entity.category.topic;

/**
 * A topic page of the older course API: its banner image and description.
 */
public class TopicEntity {

    private String id;
    private String title;
    private String bannerUrl;
    private String description;

    public TopicEntity() {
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

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
