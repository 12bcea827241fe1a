/*
 * Adds a recommendation type code and reason text to BaseUser. BaseUser's parcel code, equals and
 * hashCode do not include either field.
 */
package cn.welsadex.course.domain.entity.user;

public class RecommendUser extends BaseUser {
    private int mRecomType;
    private String mRecomReason;

    public String getRecomReason() {
        return mRecomReason;
    }

    public int getRecomType() {
        return mRecomType;
    }


    public void setRecomReason(String recomReason) {
        this.mRecomReason = recomReason;
    }

    public void setRecomType(int recomType) {
        this.mRecomType = recomType;
    }

}
