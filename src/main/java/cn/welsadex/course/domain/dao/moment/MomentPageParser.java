package cn.welsadex.course.domain.dao.moment;

import android.text.TextUtils;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.moment.MomentCache;
import cn.welsadex.course.domain.entity.moment.Moment;
import cn.welsadex.course.domain.entity.moment.MomentPage;

import com.google.gson.Gson;

import java.util.List;

public class MomentPageParser {

    /**
     * Returns null for a null or empty string, while malformed JSON makes Gson throw instead.
     * Unread counts are only computed for a logged-in user whose page has user moments.
     */
    public static MomentPage parseMomentPage(final String jsonpResult,
            boolean keepUnreadNumber) {
        MomentPage momentPage = null;

        if (!TextUtils.isEmpty(jsonpResult)) {
            Gson gson = new Gson();
            momentPage = gson.fromJson(jsonpResult, MomentPage.class);

            if (momentPage != null && !momentPage.isUserMomentsEmpty() && AccountManager.getInstance().isLoggedIn()) {
                List<Moment> userMoments = momentPage.getUserMoments();
                for (Moment userMoment : userMoments) {
                    /** 获取用户过去的推送数量 **/
                    int userMomentNo = MomentCache.getUserMomentNum(null, AccountManager.getInstance().getUserId(), userMoment.get_id());
                    // A negative cached value means nothing is stored yet, so the current count
                    // becomes the baseline and nothing shows as new on first sight. For example,
                    // userNo 12 with a cached 9 gives 3 new, and a cached 15 gives 0 through max.
                    if (userMomentNo < 0) {
                        userMomentNo = userMoment.getUserNo();
                    }
                    /** 用户新推送 **/
                    userMoment.setUserNewNo(Math.max(0, userMoment.getUserNo() - userMomentNo));

                    /** 记录用户推送数量 **/
                    if (!keepUnreadNumber) {
                        // The baseline is written only when nothing is unread, so loading a page
                        // never clears pending unread counts. With keepUnreadNumber set, nothing
                        // is written at all.
                        if (userMoment.getUserNewNo() == 0) {
                            MomentCache.setUserMomentNum(null, AccountManager.getInstance().getUserId(),
                                    userMoment.get_id(),
                                    userMoment.getUserNo());
                        }
                    }

                    /** 获取过去的讨论总数量 **/
                    int discussNum = MomentCache.getDiscussNum(null, AccountManager.getInstance().getUserId(),
                            userMoment.get_id());
                    // The same baseline rule as the user count, applied to discussions.
                    if (discussNum < 0) {
                        discussNum = userMoment.getDiscussionNo();
                    }
                    /** 新的讨论数量 **/
                    userMoment.setDiscussionNewNo(Math.max(0,
                            userMoment.getDiscussionNo() - discussNum));
                    /** 记录讨论数量 **/
                    if (!keepUnreadNumber) {
                        if (userMoment.getDiscussionNewNo() == 0) {
                            MomentCache.setDiscussNum(null, AccountManager.getInstance().getUserId(),
                                    userMoment.get_id(),
                                    userMoment.getDiscussionNo());
                        }
                    }
                }
            }
        }

        return momentPage;
    }


}
