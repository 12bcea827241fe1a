package cn.welsadex.course.domain.entity.lecture;

/**
 * The play addresses of one lecture video by quality; a quality the video lacks is null.
 */
public class LectureVideoSources {

    private String sd;
    private String hd;
    private String superHd;

    public LectureVideoSources() {
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getSuperHd() {
        return superHd;
    }

    public void setSuperHd(String superHd) {
        this.superHd = superHd;
    }
}
