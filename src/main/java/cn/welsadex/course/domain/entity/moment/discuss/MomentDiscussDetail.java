package cn.welsadex.course.domain.entity.moment.discuss;

import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.moment.Moment;
import cn.welsadex.course.domain.entity.user.BaseUser;
import java.util.List;

/**
 * A discussion with the state of the viewer: liked, voted (and for which image), entered in the
 * moment. In a vote, votes holds the count for each image.
 */
public class MomentDiscussDetail {

    private String content;
    private List<Course> courses;
    private List<Image> images;
    private long createTime;
    private int likeNo;
    private Moment moment;
    private BaseUser user;
    private List<Integer> votes;
    private int votePosition;
    private boolean ifVote;
    private boolean isVoted;
    private boolean isLiked;
    private boolean isEntered;

    public MomentDiscussDetail() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getLikeNo() {
        return likeNo;
    }

    public void setLikeNo(int likeNo) {
        this.likeNo = likeNo;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public List<Integer> getVotes() {
        return votes;
    }

    public void setVotes(List<Integer> votes) {
        this.votes = votes;
    }

    public int getVotePosition() {
        return votePosition;
    }

    public void setVotePosition(int votePosition) {
        this.votePosition = votePosition;
    }

    public boolean isIfVote() {
        return ifVote;
    }

    public void setIfVote(boolean ifVote) {
        this.ifVote = ifVote;
    }

    public boolean isVoted() {
        return isVoted;
    }

    public void setIsVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isEntered() {
        return isEntered;
    }

    public void setEntered(boolean isEntered) {
        this.isEntered = isEntered;
    }
}
