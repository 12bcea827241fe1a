package cn.welsadex.course.domain.entity.course;

/**
 * A course provider (an expert): name, avatar, a one-line introduction and the longer details.
 */
public class ProviderEntity {

    private String id;
    private String name;
    private String avatarUrl;
    private String intro;
    private String details;

    public ProviderEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
