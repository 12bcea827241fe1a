package cn.welsadex.course.domain.entity.moment.discuss;

/**
 * A discussion and the first page of its comments, loaded together.
 */
public class MomentDiscussPage {

    private final MomentDiscussDetail momentDiscussDetail;
    private final MomentComments momentComments;

    public MomentDiscussPage(MomentDiscussDetail momentDiscussDetail, MomentComments momentComments) {
        this.momentDiscussDetail = momentDiscussDetail;
        this.momentComments = momentComments;
    }

    public MomentDiscussDetail getMomentDiscussDetail() {
        return momentDiscussDetail;
    }

    public MomentComments getMomentComments() {
        return momentComments;
    }
}
