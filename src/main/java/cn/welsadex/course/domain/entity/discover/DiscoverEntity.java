/*
 * Gathers banners, categories, recommended users, topics and subjects together with one icon URL,
 * all filled through setters. Each list may be null, and each isXEmpty check treats null and empty
 * alike, so callers can test a list before iterating it. hadAd looks for banners whose type is -1,
 * and removeAd strips them from the stored list in place.
 */
package cn.welsadex.course.domain.entity.discover;

import cn.welsadex.course.domain.entity.adv.BannerEntity;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.commodity.Subject;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.List;

public class DiscoverEntity {
    private String mMoreTopicIconUrl = null;
    private List<BannerEntity> mBannerList;
    private List<Category> mCategorieList;
    private List<BaseUser> mRecommendUserList;
    private List<Topic> mTopicList;
    private List<Subject> mSubjectList;

    public DiscoverEntity() {
    }

    public List<BannerEntity> getBannerList() {
        return mBannerList;
    }

    public List<Category> getCategorieList() {
        return mCategorieList;
    }

    public String getMoreTopicIconUrl() {
        return mMoreTopicIconUrl;
    }

    public List<BaseUser> getRecommendUserList() {
        return mRecommendUserList;
    }

    public List<Subject> getSubjectList() {
        return mSubjectList;
    }

    public List<Topic> getTopicList() {
        return mTopicList;
    }

    // Banners of type -1 are ads
    public boolean hadAd() {
        // Returns on the first matching banner; a null or empty list gives false without looping.
        if (!isBannerEmpty()) {
            for (BannerEntity banner : mBannerList) {
                if (banner.getType() == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isBannerEmpty() {
        return mBannerList == null || mBannerList.isEmpty();
    }

    public boolean isCategoryEmpty() {
        return mCategorieList == null || mCategorieList.isEmpty();
    }

    public boolean isRecommendUserEmpty() {
        return mRecommendUserList == null || mRecommendUserList.isEmpty();
    }

    public boolean isSubjectEmpty() {
        return mSubjectList == null || mSubjectList.isEmpty();
    }

    public boolean isTopicEmpty() {
        return mTopicList == null || mTopicList.isEmpty();
    }

    /**
     * The list passed to setBannerList is edited directly, so it must be mutable, and any caller
     * holding it sees the removals.
     */
    public void removeAd() {
        if (mBannerList != null) {
            // Walks from the end so that removing index i does not shift unvisited banners. With
            // [ad, ad, x], a forward loop would remove index 0, move the second ad to index 0 and
            // step past it.
            for (int i = mBannerList.size() - 1; i >= 0; i--) {
                BannerEntity banner = mBannerList.get(i);
                if (banner.getType() == -1) {
                    mBannerList.remove(i);
                }
            }
        }
    }

    public void setBannerList(List<BannerEntity> bannerList) {
        mBannerList = bannerList;
    }

    public void setCategorieList(List<Category> categorieList) {
        mCategorieList = categorieList;
    }

    public void setMoreTopicIconUrl(String moreTopicIconUrl) {
        mMoreTopicIconUrl = moreTopicIconUrl;
    }

    public void setRecommendUserList(List<BaseUser> userList) {
        mRecommendUserList = userList;
    }

    public void setSubjectList(List<Subject> subjectList) {
        mSubjectList = subjectList;
    }

    public void setTopicList(List<Topic> topicList) {
        mTopicList = topicList;
    }
}
