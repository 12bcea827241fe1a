/*
 * Runs one share to WeChat, QQ or Weibo from an empty, touch-catching screen and returns the
 * outcome to the caller through setResult. The static starters put the content (web fields or a
 * Course), a share type and source-tracking values into an intent and start this activity for
 * result with request code 0. onCreate reads those extras, builds the three helpers with one
 * shared callback, and dispatches on the share type. Outcomes arrive through that callback, the
 * Weibo response interface, EventBus events, a touch or a second resume, and each ends in
 * finishWithResult.
 */
package cn.welsadex.course.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.welsadex.course.R;
import cn.welsadex.course.control.events.IntentEvent;
import cn.welsadex.course.control.events.WeChatResponseEvent;
import cn.welsadex.course.control.share.ShareCallback;
import cn.welsadex.course.control.share.qq.QqShareHelper;
import cn.welsadex.course.control.share.wechat.WeChatShareHelper;
import cn.welsadex.course.control.share.weibo.WeiboShareHelper;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.ToastUtil;
import de.greenrobot.event.EventBus;

public class ShareActivity extends Activity implements com.sina.weibo.sdk.api.share.IWeiboHandler.Response {

    /**
     * Extra keys used on both the request and the result intent, so a caller reads back the same
     * fields it sent.
     */
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_CONTENT = "content";
    public static final String SHARE_IMAGE_URL = "imageUrl";
    public static final String SHARE_URL = "url";
    public static final String SHARE_COURSE = "course";
    public static final String SHARE_TYPE = "share_type";

    /**
     * 微信分享到朋友
     */
    public static final int SHARE_TYPE_WECHAT_FRIENDS = 0;

    /**
     * 微信分享到朋友圈
     */
    public static final int SHARE_TYPE_WECHAT_TIMELINE = 1;

    /**
     * 分享到QQ好友
     */
    public static final int SHARE_TYPE_QQ_FRIENDS = 2;

    /**
     * 分享到QQ空间
     */
    public static final int SHARE_TYPE_QQ_ZONE = 3;

    /**
     * 分享到新浪微博
     */
    public static final int SHARE_TYPE_WEIBO = 4;

    /**
     * 分享课程到微信好友
     */
    public static final int SHARE_TYPE_COURSE_WECHAT_FRIENDS = 5;

    /**
     * 分享课程到微信朋友圈
     */
    public static final int SHARE_TYPE_COURSE_WECHAT_TIMELINE = 6;

    /**
     * 分享课程到QQ好友
     */
    public static final int SHARE_TYPE_COURSE_QQ_FRIENDS = 7;

    /**
     * 分享课程到QQ空间
     */
    public static final int SHARE_TYPE_COURSE_QQ_ZONE = 8;

    /**
     * 分享课程到新浪微博
     */
    public static final int SHARE_TYPE_COURSE_WEIBO = 9;

    /**
     * Result codes given to setResult; the caller's onActivityResult receives one of them as
     * resultCode.
     */
    public static final int SHARE_SUCCESS = 1100;
    public static final int SHARE_ERROR = 1101;
    public static final int SHARE_CANCEL = 1102;

    /**
     * Source-tracking values copied from the request; -1 marks an int that was not supplied,
     * matching the default readIntentExtras uses.
     */
    private int opSource = -1;
    private int opSourcePos = -1;
    private int opSourceCategoryPos = -1;
    private String opSourceUserId;
    private String opSourceCategoryId;

    /**
     * Built only in initShareHandlers during a fresh onCreate and null before that, which
     * onEvent(IntentEvent) checks for.
     */
    private WeiboShareHelper weiboShareHandler;

    private WeChatShareHelper wechatShareHandler;
    private QqShareHelper qqShareHandler;

    /**
     * Web-share content, read only for share types 0 to 4; for course types 5 to 9 only course is
     * read instead.
     */
    private String title;
    private String content;
    private String imageUrl;
    private String url;
    private Course course;
    private int shareType;

    /**
     * False until the first onResume; onResume treats any later resume as a failed share.
     */
    private boolean resumed = false;

    /**
     * Builds the result intent and finishes. The tracking strings are added only when non-null. A
     * web type echoes title, content, image URL and link, a course type echoes the Course, and an
     * unknown type such as -1 echoes neither.
     */
    private void finishWithResult(int result) {
        Intent intent = new Intent();

        intent.putExtra(SHARE_TYPE, shareType);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_category_pos", opSourceCategoryPos);
        if (opSourceCategoryId != null)
            intent.putExtra("op_source_category_id", opSourceCategoryId);
        if (opSourceUserId != null)
            intent.putExtra("op_source_user_id", opSourceUserId);

        switch (shareType) {
            case SHARE_TYPE_WECHAT_FRIENDS:
            case SHARE_TYPE_WECHAT_TIMELINE:
            case SHARE_TYPE_QQ_FRIENDS:
            case SHARE_TYPE_QQ_ZONE:
            case SHARE_TYPE_WEIBO:
                intent.putExtra(SHARE_TITLE, title);
                intent.putExtra(SHARE_CONTENT, content);
                intent.putExtra(SHARE_IMAGE_URL, imageUrl);
                intent.putExtra(SHARE_URL, url);
                break;
            case SHARE_TYPE_COURSE_WECHAT_FRIENDS:
            case SHARE_TYPE_COURSE_WECHAT_TIMELINE:
            case SHARE_TYPE_COURSE_QQ_FRIENDS:
            case SHARE_TYPE_COURSE_QQ_ZONE:
            case SHARE_TYPE_COURSE_WEIBO:
                intent.putExtra(SHARE_COURSE, course);
                break;
        }
        // setResult must come before finish so the caller's onActivityResult receives this code
        // and intent.
        setResult(result, intent);
        finish();
    }

    /**
     * Needs an Activity because startActivityForResult is used; the caller later gets
     * SHARE_SUCCESS, SHARE_ERROR or SHARE_CANCEL with request code 0.
     */
    public static void shareWebToWeibo(Activity context, String title, String content,
                                       String imgUrl, String url) {
        Intent intent = createWebShareIntent(context, title, content, imgUrl, url);
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_WEIBO);
        context.startActivityForResult(intent, 0);
    }

    /**
     * All five tracking values go in unconditionally, so a null string is put as a null extra;
     * readIntentExtras then reads null and finishWithResult leaves that key out of the result.
     */
    public static void shareCourseToWeibo(Activity context, Course course,
                                          int opSource, int opSourcePos, String opSourceCategoryId,
                                          int opSourceCategoryPos, String opSourceUserId) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_COURSE, course);
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_COURSE_WEIBO);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_category_id", opSourceCategoryId);
        intent.putExtra("op_source_category_pos", opSourceCategoryPos);
        intent.putExtra("op_source_user_id", opSourceUserId);
        context.startActivityForResult(intent, 0);
    }

    public static void shareWebToQzone(Activity context, String title, String content, String imgUrl, String url) {
        Intent intent = createWebShareIntent(context, title, content, imgUrl, url);
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_QQ_ZONE);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Same layout as shareCourseToWeibo; each course starter differs only in the share type it
     * sets.
     */
    public static void shareCourseToQzone(Activity context, Course course,
                                          int opSource, int opSourcePos, String opSourceCategoryId,
                                          int opSourceCategoryPos, String opSourceUserId) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_COURSE, course);
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_COURSE_QQ_ZONE);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_category_id", opSourceCategoryId);
        intent.putExtra("op_source_category_pos", opSourceCategoryPos);
        intent.putExtra("op_source_user_id", opSourceUserId);
        context.startActivityForResult(intent, 0);
    }

    public static void shareWebToQq(Activity context, String title, String content, String imgUrl, String url) {
        Intent intent = createWebShareIntent(context, title, content, imgUrl, url);
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_QQ_FRIENDS);
        context.startActivityForResult(intent, 0);
    }

    public static void shareCourseToQq(Activity context, Course course,
                                       int opSource, int opSourcePos, String opSourceCategoryId,
                                       int opSourceCategoryPos, String opSourceUserId) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_COURSE, course);
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_COURSE_QQ_FRIENDS);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_category_id", opSourceCategoryId);
        intent.putExtra("op_source_category_pos", opSourceCategoryPos);
        intent.putExtra("op_source_user_id", opSourceUserId);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Friends variant; shareWebToWechatTimeline below builds the same intent with the timeline
     * type.
     */
    public static void shareWebToWechat(Activity context, String title, String content, String imgUrl, String url) {
        Intent toFriendsIntent = createWebShareIntent(context, title, content, imgUrl, url);
        toFriendsIntent.putExtra(SHARE_TYPE, SHARE_TYPE_WECHAT_FRIENDS);
        context.startActivityForResult(toFriendsIntent, 0);
    }

    public static void shareCourseToWechat(Activity context, Course course,
                                           int opSource, int opSourcePos, String opSourceCategoryId,
                                           int opSourceCategoryPos, String opSourceUserId) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_COURSE, course);
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_COURSE_WECHAT_FRIENDS);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_category_id", opSourceCategoryId);
        intent.putExtra("op_source_category_pos", opSourceCategoryPos);
        intent.putExtra("op_source_user_id", opSourceUserId);
        context.startActivityForResult(intent, 0);
    }

    public static void shareWebToWechatTimeline(Activity context, String title, String content, String imgUrl, String url) {
        Intent toMomentsIntent = createWebShareIntent(context, title, content, imgUrl, url);
        toMomentsIntent.putExtra(SHARE_TYPE, SHARE_TYPE_WECHAT_TIMELINE);
        context.startActivityForResult(toMomentsIntent, 0);
    }

    public static void shareCourseToWechatTimeline(Activity context, Course course,
                                                   int opSource, int opSourcePos, String opSourceCategoryId,
                                                   int opSourceCategoryPos, String opSourceUserId) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_COURSE, course);
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_COURSE_WECHAT_TIMELINE);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_category_id", opSourceCategoryId);
        intent.putExtra("op_source_category_pos", opSourceCategoryPos);
        intent.putExtra("op_source_user_id", opSourceUserId);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Builds the shared web-share intent without a share type; each caller adds SHARE_TYPE, and an
     * intent started without one is read as -1, which matches no share in onCreate.
     */
    public static Intent createWebShareIntent(Activity context, String title, String content,
                                              String imgUrl, String url) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_TITLE, title);
        intent.putExtra(SHARE_CONTENT, content);
        intent.putExtra(SHARE_IMAGE_URL, imgUrl);
        intent.putExtra(SHARE_URL, url);
        return intent;
    }

    /**
     * 新浪微博分享结果回调
     */
    @Override
    public void onResponse(com.sina.weibo.sdk.api.share.BaseResponse baseResp) {
        // Weibo codes 0, 1 and 2 map to success, cancel and error; any other code leaves the
        // activity open.
        switch (baseResp.errCode) {
            case 0:
                finishWithResult(SHARE_SUCCESS);
                break;
            case 1:
                finishWithResult(SHARE_CANCEL);
                break;
            case 2:
                finishWithResult(SHARE_ERROR);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("ShareActivity", "onActivityResult " + requestCode + "  " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QQ helper receives activity results; Weibo and WeChat outcomes come through
        // onResponse and the EventBus handlers.
        qqShareHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns whether the package is installed; when it is not, it also shows a toast and finishes
     * with SHARE_ERROR, so callers just skip the share on false.
     */
    private boolean isWechatInstalled() {
        if (AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            return true;
        } else {
            ToastUtil.showToast(this, R.string.please_install_wechat_client);
            finishWithResult(ShareActivity.SHARE_ERROR);
            return false;
        }
    }

    /**
     * Same check as isWechatInstalled, for the QQ package and its toast.
     */
    private boolean isQqInstalled() {
        if (AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
            return true;
        } else {
            ToastUtil.showToast(this, R.string.please_install_qq_client);
            finishWithResult(ShareActivity.SHARE_ERROR);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so WeChat responses and intents posted on EventBus reach the onEvent
        // methods; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The empty FrameLayout is the only content and serves to catch touches.
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        Logger.debug("ShareActivity", "create: " + (savedInstanceState == null));
        // A saved state means the system recreated the activity; it finishes at once without
        // setting a result, so the share is not started again.
        if (savedInstanceState != null) {
            finish();
        } else {
            // Any touch on the empty layout finishes with SHARE_ERROR.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    finishWithResult(SHARE_ERROR);
                    return false;
                }
            });

            // Extras must be read and helpers built before the switch below, which uses both.
            readIntentExtras();
            initShareHandlers();

            // Weibo types share directly, while WeChat and QQ types first check the client app,
            // and that check already finishes the activity when the app is missing. A type of -1
            // or any other unknown value matches no case, so nothing is shared.
            switch (shareType) {
                case SHARE_TYPE_WEIBO:
                    weiboShareHandler.share(title, content, imageUrl, url);
                    break;
                case SHARE_TYPE_WECHAT_FRIENDS:
                    if (isWechatInstalled())
                        wechatShareHandler.shareToFriends(title, content, imageUrl, url);
                    break;
                case SHARE_TYPE_WECHAT_TIMELINE:
                    if (isWechatInstalled())
                        wechatShareHandler.shareToMoments(title, content, imageUrl, url);
                    break;
                case SHARE_TYPE_QQ_FRIENDS:
                    if (isQqInstalled())
                        qqShareHandler.shareToQq(title, content, imageUrl, url);
                    break;
                case SHARE_TYPE_QQ_ZONE:
                    if (isQqInstalled())
                        qqShareHandler.shareToQzone(title, content, imageUrl, url);
                    break;
                case SHARE_TYPE_COURSE_WEIBO:
                    weiboShareHandler.shareCourse(course);
                    break;
                case SHARE_TYPE_COURSE_WECHAT_FRIENDS:
                    if (isWechatInstalled())
                        wechatShareHandler.shareCourse(course);
                    break;
                case SHARE_TYPE_COURSE_WECHAT_TIMELINE:
                    if (isWechatInstalled())
                        wechatShareHandler.shareCourseToMoments(course);
                    break;
                case SHARE_TYPE_COURSE_QQ_FRIENDS:
                    if (isQqInstalled())
                        qqShareHandler.shareCourse(course);
                    break;
                case SHARE_TYPE_COURSE_QQ_ZONE:
                    if (isQqInstalled())
                        qqShareHandler.shareCourseToQzone(course);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so a destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 微信分享结果回调
     */
    public void onEvent(WeChatResponseEvent weChatEvent) {
        // Codes 0, -4 and -2 become success, error and cancel; a null response or any other code
        // leaves the activity waiting.
        if (weChatEvent.getResponse() != null) {
            switch (weChatEvent.getResponse().errCode) {
                case 0:
                    finishWithResult(SHARE_SUCCESS);
                    break;
                case -4:
                    finishWithResult(SHARE_ERROR);
                    break;
                case -2:
                    finishWithResult(SHARE_CANCEL);
                    break;
            }
        }
    }

    /**
     * Hands the posted intent to the Weibo helper with this activity as the
     * IWeiboHandler.Response; the null check covers a recreated activity whose helpers were never
     * built.
     */
    public void onEvent(IntentEvent intentEvent) {
        if (weiboShareHandler != null)
            weiboShareHandler.handleWeiboResponse(intentEvent.getIntent(), this);
    }

    private void readIntentExtras() {
        // Missing ints fall back to -1 and missing strings stay null.
        shareType = getIntent().getIntExtra(SHARE_TYPE, -1);
        opSource = getIntent().getIntExtra("op_source", -1);
        opSourcePos = getIntent().getIntExtra("op_source_pos", -1);
        opSourceCategoryId = getIntent().getStringExtra("op_source_category_id");
        opSourceCategoryPos = getIntent().getIntExtra("op_source_category_pos", -1);
        opSourceUserId = getIntent().getStringExtra("op_source_user_id");

        // Only the fields for the requested kind are read: web types fill the four text fields and
        // course types fill course.
        switch (shareType) {
            case SHARE_TYPE_WECHAT_FRIENDS:
            case SHARE_TYPE_WECHAT_TIMELINE:
            case SHARE_TYPE_QQ_FRIENDS:
            case SHARE_TYPE_QQ_ZONE:
            case SHARE_TYPE_WEIBO:
                title = getIntent().getStringExtra(SHARE_TITLE);
                content = getIntent().getStringExtra(SHARE_CONTENT);
                imageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);
                url = getIntent().getStringExtra(SHARE_URL);
                break;
            case SHARE_TYPE_COURSE_WECHAT_FRIENDS:
            case SHARE_TYPE_COURSE_WECHAT_TIMELINE:
            case SHARE_TYPE_COURSE_QQ_FRIENDS:
            case SHARE_TYPE_COURSE_QQ_ZONE:
            case SHARE_TYPE_COURSE_WEIBO:
                course = getIntent().getParcelableExtra(SHARE_COURSE);
                break;
        }
    }

    /**
     * All three helpers get the same callback, so each reports through finishWithResult; QQ uses
     * it for both friend and Zone shares.
     */
    private void initShareHandlers() {
        weiboShareHandler = new WeiboShareHelper(this);
        weiboShareHandler.setShareCallback(shareCallback);
        wechatShareHandler = new WeChatShareHelper(this);
        wechatShareHandler.setListener(shareCallback);
        qqShareHandler = new QqShareHelper(this);
        qqShareHandler.setListener(shareCallback);
        qqShareHandler.setZoneListener(shareCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows onCreate; a later one means the activity returned to the
        // foreground while still waiting, so the share ends as SHARE_ERROR.
        if (resumed) {
            finishWithResult(SHARE_ERROR);
        } else {
            resumed = true;
        }
    }

    /**
     * Maps helper outcomes onto the three result codes; onError ignores the throwable.
     */
    private ShareCallback shareCallback = new ShareCallback() {

        @Override
        public void onSuccess() {
            finishWithResult(SHARE_SUCCESS);
        }

        @Override
        public void onError(Throwable e) {
            finishWithResult(SHARE_ERROR);
        }

        @Override
        public void onCancel() {
            finishWithResult(SHARE_CANCEL);
        }
    };
}
