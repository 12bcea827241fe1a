/*
 * Shows one course's detail page: a header with title, author, cover, digest, category and topic
 * chips and price, followed by hot comments in a list, with favorite, download and more buttons on
 * top and repost, comment and like buttons in a bottom bar. It runs in one of two modes chosen in
 * readIntentExtras. Online, the page waits for CourseApi2 and the comment request. Offline, a
 * stored download row is shown at once with controls disabled, then refreshed and saved again once
 * the server answers. The course and comment requests can finish in either order, so each callback
 * sets its loaded and failed flags and the one that finishes later chooses between the data view
 * and the failure view. Like, favorite and follow change the screen first, then call the server
 * and undo the change on error, while EventBus events posted here and received by the onEvent
 * methods keep counts, follow state, drafts and downloads in step with other screens.
 */
package cn.welsadex.course.control.course;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.FlowLayout;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.listview.ScrollDetectingListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.menu.ItemClickListener;
import cn.welsadex.course.common.widget.menu.dialog.MenuDialog;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CommentApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.api.ReportApi;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.comment.CommentActivity;
import cn.welsadex.course.control.discover.category.CategoryDetailActivity;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.control.eventbus.CallbackTask;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.events.CourseDetailEvent;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.events.CoursePurchaseEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.c.drafts.DraftItemEvent;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.control.c.params.DownloadItem;
import cn.welsadex.course.control.c.params.StringArrayValue;
import cn.welsadex.course.control.c.params.StringValue;
import cn.welsadex.course.control.me.draft.DeleteDraftFileTask;
import cn.welsadex.course.control.newdonwload.DownloadHelper2;
import cn.welsadex.course.control.newdonwload.DownloadService;
import cn.welsadex.course.control.pay.PayActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.player.PlayerActivity;
import cn.welsadex.course.control.publish.editor.EditActivity;
import cn.welsadex.course.control.publish.editor.EditorPrefs;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.control.upload.UploadService;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.download.UserProfile;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.dao.parse.CourseNotSupportedException;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.comment.CommentEntity;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.domain.entity.course.DownloadedCourse;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.StorageUtils;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.ViewAnimationHelper;

import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.NativeAd;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the buttons wired in onCreate and as the XListView listener,
 * of which only onLoadMore does work.
 */
public class CourseDetailActivity extends LoadBaseActivity implements View.OnClickListener, XListView.OnXListViewListener {
    private static final String TAG = "CourseDetailActivity";
    /**
     * Source-tracking values taken from the launch intent; -1 or null means the launcher did not
     * supply one, and the build*Params helpers leave such values out of the request.
     */
    private int opSource = -1;
    private int opSourcePos = -1;
    private int opSourceCategoryPos = -1;
    private String opSourceTopicCategoryId = null;
    /**
     * Stays -1 when the launch carried no tab type, in which case buildTabTypeParams returns an
     * empty map.
     */
    private int tabType;
    private String opSourceUserId = null;
    /**
     * Key for the detail, comment, download and draft lookups and for matching incoming events;
     * the launch methods refuse to start the activity without it.
     */
    private String courseId;
    /**
     * Server copy of the course, null until loadCourseDetail succeeds and again after onDestroy;
     * most click handlers return early while it is null.
     */
    private CourseDetail course;
    /**
     * Stored download row, present only when the activity was opened from downloads by a logged-in
     * user; its being non-null selects offline mode throughout. Besides download data, several of
     * its size, path, count and code columns carry the course's social state, written in
     * loadCourseDetail.
     */
    private DownloadTask downloadRecord;
    /**
     * Parsed from downloadRecord in readIntentExtras; code that tests downloadRecord != null
     * relies on this being set along with it.
     */
    private DownloadedCourse downloadedCourse;
    /**
     * True for launches from the downloads screen even when no record was loaded, so it also keeps
     * the download button hidden and withholds the author's edit menu.
     */
    private boolean fromDownloaded;
    private ImageView avatarImage;
    private ImageView avatarVerifyImage;
    private TextView titleView;
    private TextView authorNameView;
    private ImageView coverImage;
    private View videoFlagImage;
    private ImageView favoriteImage;
    private View likeLayout;
    private View repostLayout;
    private View commentLayout;
    private ImageView likeImage;
    private ImageView repostImage;
    private ImageView commentImage;

    private View followLayout;
    private ImageView followImage;
    private TextView followTextView;
    private ImageView downloadStateImage;
    /**
     * Built on first need in updateDownloadState, reused afterwards, and released in onDestroy.
     */
    private Animation downloadAnimation;
    private ScrollDetectingListView listView;
    private TextView repostNumView;
    private TextView commentNumView;
    private TextSwitcher likeNumSwitcher;

    private TextView digestView;
    private FlowLayout topicFlowLayout;

    private View headerView;
    private View footerView;
    private CourseDetailAdapter adapter;
    /**
     * Accumulated comment pages shared with the adapter; cleared by initial loads and reloads,
     * appended to by load-more.
     */
    private List<CommentEntity> comments;
    /**
     * Count of comments received since the last initial load or reload, raised by each page's size
     * in commentsCallback.
     */
    private int loadedCommentCount = 0;

    /**
     * Set true when the detail request ends either way; with courseLoadFailed it tells the comment
     * callbacks whether to show the data view or the failure view.
     */
    private boolean courseLoaded = false;
    private boolean courseLoadFailed = false;

    /**
     * Same pair for the comment request; commentsLoadFailed is set only by a failed initial load,
     * which makes onLoadMore retry an initial load.
     */
    private boolean commentsLoaded = false;
    private boolean commentsLoadFailed = false;

    private TextView loadFailedTextView;

    private String opSourceCourseId = null;

    private View backButton;
    private View moreButton;
    private View downloadButton;
    private View bottomBar;
    /**
     * Set by the scroll listener while the top and bottom bars are faded out, so
     * updateDownloadState does not bring the download button back during that time.
     */
    private boolean barsHidden = false;

    private String opSourceMomentId = null;

    private String opSourceDiscussId = null;

    private View coverLayout;

    /**
     * Created on the first delete and reused for later ones.
     */
    private LoadingDialog2 deleteProgressDialog;

    /**
     * Registered only in offline mode; onDestroy unregisters it only when it was created.
     */
    private NetworkReceiver networkReceiver = null;


    /**
     * Views of the header's price row, filled in by updatePriceView.
     */
    private View priceLayout;
    private View purchaseButton;
    private TextView priceView;
    private TextView originalPriceView;


    /**
     * Buttons of the re-edit dialog that handleReedit shows when a draft for this course already
     * exists: negative continues that draft, positive replaces it with a new one built from the
     * server copy.
     */
    private ConfirmDialog2.ConfirmDialogListener dialogButtonListener = new ConfirmDialog2.ConfirmDialogListener() {
        @Override
        public void onNegative(DialogInterface dialog) {
            // Login is checked again at click time rather than only when the dialog was opened.
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(CourseDetailActivity.this);
            } else {
                // 继续编辑
                Draft draft = CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDraftDao().loadByCourseId(courseId);
                // The draft is looked up at click time. An existing one has its progress,
                // priority, state, step and mobile-network fields set to 0 and the current time
                // stamped, is saved back with insertOrReplace, and a running upload service is
                // told it was removed before the editor opens it.
                if (draft != null) {
                    draft.setProgress(0);
                    draft.setTime(System.currentTimeMillis());
                    draft.setIsPrior(0);
                    draft.setState(0);
                    draft.setStep(0);
                    draft.setMobileNet(0);
                    CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDraftDao().insertOrReplace(draft);

                    // getRunningInstance is null when no upload service is running, and the notice
                    // is skipped then.
                    if (UploadService.getRunningInstance() != null) {
                        UploadService.getRunningInstance().onDraftRemoved(draft.getId().longValue());
                    }

                    // DraftUpdate is posted before the editor starts, so subscribers see the saved
                    // row first.
                    EventBus.getDefault().post(new DraftUpdate(2, draft));

                    EditActivity.startFromDraft(CourseDetailActivity.this, draft);
                } else {
                    // The blank draft is saved first and its id read afterwards, then handed to
                    // courseToDraft for the converted draft that is saved next.
                    Draft d = new Draft();
                    CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDraftDao().insertOrReplace(d);

                    Draft draft1 = MediaItemParseUtil.courseToDraft(course, d.getId());
                    CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDraftDao().insertOrReplace(draft1);

                    EventBus.getDefault().post(new DraftUpdate(2, draft1));
                    EditActivity.startFromDraft(CourseDetailActivity.this, draft1);
                }
            }
        }

        // Replace: a blank draft is saved, any old draft for the course is deleted together with
        // its files, and a fresh draft is built from the server copy and opened.
        @Override
        public void onPositive(DialogInterface arg0) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(CourseDetailActivity.this);
            } else {
                // 重新编辑
                Draft d = new Draft();
                // Saving the blank draft first gives an id to pass to courseToDraft further down.
                CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDraftDao().insertOrReplace(d);

                Draft old = CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDraftDao().loadByCourseId(courseId);
                String oldDraftPath = null;
                if (old != null) {
                    CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDraftDao().delete(old);
                    // Only a draft whose state is 3 is reported to a running upload service; the
                    // row deletion, the file cleanup and the DraftUpdate happen for an old draft
                    // in any state.
                    if (old.getState() == 3 && UploadService.getRunningInstance() != null) {
                        UploadService.getRunningInstance().onDraftRemoved(old.getId().longValue());
                    }
                    // The folder path comes from the current user id and the old draft id; removal
                    // is queued on JobManagerHolder as a DeleteDraftFileTask rather than done
                    // inline.
                    oldDraftPath = StoragePathUtil.getNamedDraftPath(CourseDetailActivity.this, AccountManager.getInstance().getUserId(), old.getId().longValue());
                    JobManagerHolder.getInstance().addJob(new DeleteDraftFileTask(oldDraftPath));
                    EventBus.getDefault().post(new DraftUpdate(1, old));
                }

                Draft draft = MediaItemParseUtil.courseToDraft(course, d.getId());
                CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDraftDao().insertOrReplace(draft);
                EventBus.getDefault().post(new DraftUpdate(2, draft));

                EditActivity.startFromDraft(CourseDetailActivity.this, draft);
            }
        }
    };
    /**
     * Built once by handleReedit and reused; closed by the draft-item and user-change events.
     */
    private ConfirmDialog2 reeditDialog;


    /**
     * Guards against overlapping detail requests: loadCourseDetail returns at once while it is
     * true, and its callbacks clear it.
     */
    private boolean loadingCourse = false;

    /**
     * Needs a loaded course that is still visible and a network connection; otherwise it shows a
     * toast or does nothing.
     */
    private void share() {
        if (course != null) {
            if (!course.isVisible()) {
                ToastUtil.showToast(this, R.string.course_has_been_deleted);
            } else {
                if (NetworkUtil.checkNetworkAndShowToast(this)) {
                    shareCourse(course.getBaseCourse(), 2, -1);
                }
            }
        }
    }


    /**
     * Plays the ad's media view only while the ad row is on screen. The adapter position counts
     * from the first data row, while list positions include header rows, so the header count is
     * subtracted. With one header and visible list positions 3 to 8, adapter rows 2 to 7 are
     * visible, so an ad at row 5 plays and one at row 9 stops.
     */
    private void updateAdPlayback() {
        if (adLoaded && nativeAd != null && adapter != null && adapter.getMediaView() != null) {
            if (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount() <= adapter.getPosition() &&
                    adapter.getPosition() <= listView.getLastVisiblePosition() - listView.getHeaderViewsCount()) {
                adapter.getMediaView().play();
            } else {
                adapter.getMediaView().stop();
            }
        }
    }

    /**
     * Builds the NativeAd once and asks it to load on each call. It runs from onCreate, and the ad
     * reaches the adapter only if adLoaded is already true when updateCommentAdapter first creates
     * the adapter.
     */
    private void loadAd() {
        if (nativeAd == null) {
            nativeAd = new NativeAd(this, "COURSE");
            nativeAd.setIsAutoControllVolume(false);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked(Ad arg0) {
                    Logger.debug(TAG, "Ad clicked");
                }

                @Override
                public void onAdImpression(Ad arg0) {
                }

                @Override
                public void onAdUnmute(Ad arg0) {
                }

                @Override
                public void onAdMute(Ad arg0) {
                }

                @Override
                public void onAdLoaded(Ad arg0) {
                    // The callback can arrive after onDestroy has cleared nativeAd, so it is
                    // ignored then.
                    if (mIsDestroyed || nativeAd == null) {
                        return;
                    }
                    // An ad without both a title and a body is treated as not loaded, so
                    // updateCommentAdapter will not attach it.
                    if (TextUtils.isEmpty(nativeAd.getAdTitle()) || TextUtils.isEmpty(nativeAd.getAdBody())) {
                        adLoaded = false;
                    } else {
                        adLoaded = true;
                        Logger.debug(TAG, "ads loaded");
                    }
                }

                @Override
                public void onError(Ad arg0, AdError arg1) {
                    // Errors only clear adLoaded; no new load is requested here.
                    adLoaded = false;
                    Logger.debug(TAG, arg1.toString());
                }

                @Override
                public void onVideoStart(Ad arg0) {
                    // Reports each ad video start with the ad id, course id and device uuid; the
                    // user id is added only when logged in, and opSource is fixed at 1.
                    Map<String, String> params = new HashMap<>();
                    if (AccountManager.getInstance().isLoggedIn()) {
                        params.put("userId", AccountManager.getInstance().getUserId());
                    }
                    params.put("opSource", Integer.toString(1));
                    params.put("opAdvId", Integer.toString(arg0.getAdId()));
                    params.put("courseId", courseId);
                    params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
                    StatisticApi.getInstance().postStatistic("opAdvSource", params);
                }

                @Override
                public void onVideoEnd(Ad arg0) {
                }

                @Override
                public void onVideoProgress(Ad arg0, int arg1, int arg2) {
                }
            });
        }
        // Runs on every call, including for a NativeAd built by an earlier call.
        nativeAd.loadAd(0L);
    }

    /**
     * Collects the source ids the launcher supplied. The topic-or-category id is keyed by
     * opSource: 2 gives opSourceTopicId, 3 or 17 give opSourceCategoryId, and any other source
     * drops it. Example: launchFromTopicCategory with opSource 3 and id "c1" yields
     * {opSourceCategoryId=c1}.
     */
    private Map<String, String> buildOpSourceParams() {
        Map<String, String> params = new HashMap<>();
        if (opSourceTopicCategoryId != null) {
            if (opSource == 2) {
                params.put("opSourceTopicId", opSourceTopicCategoryId);
            } else if (opSource == 3) {
                params.put("opSourceCategoryId", opSourceTopicCategoryId);
            } else if (opSource == 17) {
                params.put("opSourceCategoryId", opSourceTopicCategoryId);
            }
        }
        if (opSourceUserId != null) {
            params.put("opSourceUserId", opSourceUserId);
        }
        if (opSourceCourseId != null) {
            params.put("opSourceCourseId", opSourceCourseId);
        }
        if (opSourceMomentId != null) {
            params.put("opMomentId", opSourceMomentId);
        }
        // The discussion id key also depends on opSource: 19 to 22 send it as
        // opMomentDiscussionId, any other value as opDiscussionId. Example: launchFromMoment with
        // opSource 20 and a discussion id produces opMomentDiscussionId.
        if (opSourceDiscussId != null) {
            if (opSource == 22
                    || opSource == 20
                    || opSource == 19
                    || opSource == 21) {
                params.put("opMomentDiscussionId", opSourceDiscussId);
            } else {
                params.put("opDiscussionId", opSourceDiscussId);
            }
        }
        return params;
    }

    /**
     * Returns a one-entry map when a tab type was supplied, otherwise an empty one.
     */
    private Map<String, String> buildTabTypeParams() {
        Map<String, String> params = new HashMap<>();
        if (tabType != -1) {
            params.put("opSourceTabType", Integer.toString(tabType));
        }
        return params;
    }

    /**
     * Adds each position that is not -1; with opSourcePos 4 and no category position the map is
     * {opSourcePos=4}.
     */
    private Map<String, String> buildPosParams() {
        Map<String, String> params = new HashMap<>();
        if (opSourcePos != -1) {
            params.put("opSourcePos", Integer.toString(opSourcePos));
        }
        if (opSourceCategoryPos != -1) {
            params.put("opSourceCategoryPos", Integer.toString(opSourceCategoryPos));
        }
        return params;
    }

    // tag: 0.1F initial load, 0.2F reload, 0.3F load more
    private void loadComments(float tag) {
        if (comments == null || tag == 0.2F || tag == 0.1F) {
            loadedCommentCount = 0;
        }
        String userId = null;
        if (AccountManager.getInstance().isLoggedIn()) {
            userId = AccountManager.getInstance().getUserId();
        }

        // Float.valueOf boxes the tag; commentsCallback reads it back as a Float on error and from
        // a map on success.
        CommentApi.getInstance().getHotComments(courseId, userId, commentsCallback, Float.valueOf(tag));
    }

    /**
     * The short launch overloads fill missing values with -1 or null and pass on to fuller
     * versions; those return without starting anything when the context or course id is null.
     */
    public static void launch(Context context, String courseId) {
        launch(context, courseId, -1);
    }

    public static void launch(Context context, String courseId, int opSource) {
        launch(context, courseId, opSource, -1);
    }

    /**
     * Passes null as the source course id, ending in the six-argument launch with tab type -1.
     */
    public static void launch(Context context, String courseId, int opSource, int opSourcePos) {
        launch(context, courseId, opSource, null, opSourcePos);
    }

    /**
     * Unlike the other overloads, this one records the source user id and sends no tab type, so
     * readIntentExtras reads the tab type as -1.
     */
    public static void launch(Context context, String courseId, int opSource, int opSourcePos, String opSourceUserId) {
        if (context == null || courseId == null) {
            return;
        }
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_user_id", opSourceUserId);
        context.startActivity(intent);
    }

    public static void launch(Context context, String courseId, int opSource, String opSourceCourseId, int opSourcePos) {
        launch(context, courseId, opSource, opSourceCourseId, opSourcePos, -1);
    }

    /**
     * Puts op_source_course_id only when given, so readIntentExtras reads null otherwise; the tab
     * type is always written, -1 included.
     */
    public static void launch(Context context, String courseId, int opSource, String opSourceCourseId, int opSourcePos, int tabType) {
        if (context == null || courseId == null) {
            return;
        }
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        if (opSourceCourseId != null) {
            intent.putExtra("op_source_course_id", opSourceCourseId);
        }
        intent.putExtra("op_source_tab_type", tabType);
        context.startActivity(intent);
    }

    /**
     * The moment and discussion ids are written only when non-null, and buildOpSourceParams picks
     * the discussion key from opSource.
     */
    public static void launchFromMoment(Context context, String courseId, int opSource, String opSourceMomentId, String opSourceDiscussId, int tabType, int opSourcePos) {
        if (context == null || courseId == null) {
            return;
        }
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        if (opSourceMomentId != null) {
            intent.putExtra("op_source_moment_id", opSourceMomentId);
        }
        if (opSourceDiscussId != null) {
            intent.putExtra("op_source_discuss_id", opSourceDiscussId);
        }
        intent.putExtra("op_source_tab_type", tabType);
        context.startActivity(intent);
    }

    /**
     * Sets is_from_downloaded, which makes readIntentExtras load the stored download row when the
     * user is logged in; no position or tab type is sent, so both read as -1.
     */
    public static void launchFromDownloaded(Context context, String courseId, int opSource, boolean isFromDownloaded) {
        if (context == null || courseId == null) {
            return;
        }
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("is_from_downloaded", isFromDownloaded);
        context.startActivity(intent);
    }

    /**
     * Carries a topic or category id plus the category's position; buildOpSourceParams sends the
     * id only for opSource 2, 3 or 17.
     */
    public static void launchFromTopicCategory(Context context, String courseId, int opSource, String opSourceTopicCategoryId, int categoryPos, int opSourcePos) {
        if (context == null || courseId == null) {
            return;
        }
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_topic_category_id", opSourceTopicCategoryId);
        intent.putExtra("op_source_category_pos", categoryPos);
        context.startActivity(intent);
    }

    /**
     * Works like launchFromTopicCategory but sends a tab type instead of a category position.
     */
    public static void launchFromTopicTab(Context context, String courseId, int opSource, String opSourceTopicCategoryId, int tabType, int opSourcePos) {
        if (context == null || courseId == null) {
            return;
        }
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_topic_category_id", opSourceTopicCategoryId);
        intent.putExtra("op_source_tab_type", tabType);
        intent.putExtra("op_source_pos", opSourcePos);
        context.startActivity(intent);
    }

    /**
     * Sends a report with type 1 and the given reason, which is either a preset label or free text
     * from reportMenuListener; the result toasts appear only while the activity is alive.
     */
    private void reportCourse(String reason) {
        ReportApi.getInstance().sendReport(1, reason, courseId, new BaseApi.ApiCallback<String>() {
            @Override
            public void onSuccess(String result, Object tag) {
                if (!mIsDestroyed) {
                    ToastUtil.showToast(CourseDetailActivity.this, R.string.report_success);
                }
            }

            @Override
            public void onError(Exception t, Object tag) {
                if (!mIsDestroyed) {
                    t.printStackTrace();
                    ToastUtil.showToast(CourseDetailActivity.this, R.string.report_error);
                }
            }
        }, TAG);
    }

    /**
     * Menu from the more button. It is non-null while shown, which stops showMoreMenu from opening
     * a second one, and moreDismissListener clears it.
     */
    private MenuDialog moreDialog;

    /**
     * Report-reason menu opened from the non-author menu.
     */
    private MenuDialog reportDialog;

    /**
     * Clears the flow layout before adding one chip per category, so it runs before showTopics,
     * which only appends. Each chip opens the category with this course as the source; enabled
     * false disables the chips in offline mode until the server answers.
     */
    private void showCategories(List<Category> categories, boolean enabled) {
        if (categories != null) {
            topicFlowLayout.removeAllViews();
            for (int i = 0; i < categories.size(); i++) {
                final Category category = categories.get(i);
                View view = LayoutInflater.from(topicFlowLayout.getContext())
                        .inflate(R.layout.add_category_flow_item, topicFlowLayout, false);
                ((TextView) view.findViewById(R.id.textview)).setText(category.getTitle());
                view.setEnabled(enabled);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CategoryDetailActivity.start(v.getContext(), category.getId(), 2, -1, courseId);
                    }
                });
                topicFlowLayout.addView(view);
            }
        }
    }

    /**
     * Appends one chip per topic without clearing the layout, so the topic chips follow the
     * category chips added just before.
     */
    private void showTopics(List<Topic> topics, boolean enabled) {
        if (topics != null) {
            for (int i = 0; i < topics.size(); i++) {
                final Topic topic = topics.get(i);
                View view = LayoutInflater.from(topicFlowLayout.getContext())
                        .inflate(R.layout.add_category_flow_item, topicFlowLayout, false);
                ((TextView) view.findViewById(R.id.textview)).setText(topic.getTitle());
                view.setEnabled(enabled);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicDetailActivity.start(v.getContext(), topic.getId(), 2, courseId);
                    }
                });
                topicFlowLayout.addView(view);
            }
        }
    }

    /**
     * Fills the header from one of two sources: the stored record and its parsed course in offline
     * mode, or the server course otherwise. Offline images come from local paths in the record.
     * Online images are requested at the screen width and a height from AspectRatio.scaleBy9x16,
     * and the avatar at course_detail_avatar_size. isController enables the offline chips; online
     * chips are always enabled.
     */
    private void bindCourseData(boolean isController) {
        if (downloadRecord != null) {
            titleView.setText(downloadRecord.getTitle());
            authorNameView.setText(downloadedCourse.getAuthor().getName());
            if (TextUtils.isEmpty(downloadedCourse.getDigest())) {
                digestView.setVisibility(View.GONE);
            } else {
                digestView.setVisibility(View.VISIBLE);
                digestView.setText(downloadedCourse.getDigest());
            }

            // Offline cover: a video shows the play flag and its small cover frame, an image shows
            // its small file.
            if(downloadedCourse.getCover().isVideo()){
                videoFlagImage.setVisibility(View.VISIBLE);
                ImageLoader.with(this).display(downloadedCourse.getCover().toVideoItem().getCoverSmallPath(), coverImage);
            } else {
                videoFlagImage.setVisibility(View.GONE);
                ImageLoader.with(this).display(downloadedCourse.getCover().toImageItem().getSmallPath(), coverImage);
            }

            // The offline avatar path is built from the record's extra info and the author's small
            // url.
            ImageLoader.with(this).display(DownloadHelper2.buildPath(downloadRecord.getExtraInfo(), downloadedCourse.getAuthor().getSmallUrl()), avatarImage, ImageLoader.DEFAULT_OPTIONS);
            BaseUser.setVerifyView(avatarVerifyImage, downloadedCourse.getAuthor().getIsProvider() == 1, downloadedCourse.getAuthor().getUserId(), R.drawable.icon_verify);
        } else {
            titleView.setText(course.getTitle());
            authorNameView.setText(course.getAuthor().getName());

            if (TextUtils.isEmpty(course.getDigest())) {
                digestView.setVisibility(View.GONE);
            } else {
                digestView.setVisibility(View.VISIBLE);
                digestView.setText(course.getDigest());
            }

            int displayWidth = ScreenUtils2.getScreenWidth(this);
            int displayHeight = AspectRatio.scaleBy9x16(displayWidth);
            // Cover type 1 is shown as a video, with the flag visible and the video frame URL; any
            // other type uses the image URL.
            if(course.getCover().getType() == 1){
                videoFlagImage.setVisibility(View.VISIBLE);
                ImageLoader.with(this).displaySized(course.getCover().getVideoImgUrl(), coverImage, displayWidth, displayHeight, null);
            }else {
                videoFlagImage.setVisibility(View.GONE);
                ImageLoader.with(this).displaySized(course.getCover().getImgUrl(), coverImage, displayWidth, displayHeight, null);
            }


            int avatarSize = getResources().getDimensionPixelOffset(R.dimen.course_detail_avatar_size);
            ImageLoader.with(this).displaySized(course.getAuthor().getAvatarUrl(), avatarImage, avatarSize, avatarSize, ImageLoader.DEFAULT_OPTIONS);

            BaseUser.setVerifyView(avatarVerifyImage, course.getAuthor().isProvider(), course.getAuthor().getId(), R.drawable.icon_verify);
        }

        // The click listener tests downloadRecord when clicked, not when bound.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadRecord != null) {
                    PersonalPageActivity.start(CourseDetailActivity.this, downloadedCourse.getAuthor().getUserId(),
                            2, courseId);
                } else {
                    PersonalPageActivity.start(CourseDetailActivity.this, course.getAuthor().getId(),
                            2, courseId);
                }

            }
        });

        // The server flag takes priority, so once loadCourseDetail succeeds the favorite icon
        // follows the server even in offline mode.
        if (course != null) {
            if (course.isFavorited()) {
                favoriteImage.setImageResource(R.drawable.course_detail_favorited_selector);
            } else {
                favoriteImage.setImageResource(R.drawable.course_detail_favorite_selector);
            }
        } else if (downloadRecord != null) {
            if (downloadedCourse.isFavorited()) {
                favoriteImage.setImageResource(R.drawable.course_detail_favorited_selector);
            } else {
                favoriteImage.setImageResource(R.drawable.course_detail_favorite_selector);
            }
        }

        updateFollowButton();

        // Offline chips follow isController; online chips are always enabled.
        if (downloadRecord != null) {
            showCategories(downloadedCourse.getCategories(), isController);
            showTopics(downloadedCourse.getTopics(), isController);
        } else {
            showCategories(course.getCategories(), true);
            showTopics(course.getTopics(), true);
        }

        // updatePriceView hides the price row in offline mode and reads course otherwise.
        updatePriceView();
    }

    /**
     * Rebinds the header, then creates or refreshes the comment adapter, then the counters; called
     * from onCreate in offline mode and after each successful detail load.
     */
    private void refreshViews(boolean isController) {
        bindCourseData(isController);
        updateCommentAdapter();
        updateStatsViews();
    }

    /**
     * Starts a download for a logged-in user. When a task row for the course already exists, the
     * user is asked first. On yes the row is deleted, the download service is told to refresh the
     * task, and the old files are removed by a DeleteDraftFileTask. That task's success and error
     * paths both call enqueueDownload, so a failed cleanup still starts the new download.
     */
    private void downloadCourse(final boolean allowMobileNet) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(this);
        } else {
            final DownloadTask downloadedTask = CourseDatabase.getInstance(this).getDaoSession().getDownloadTaskDao().load(courseId);
            if (downloadedTask != null) {
                ConfirmDialog2.ConfirmDialogBuilder inputBuilder = new ConfirmDialog2.ConfirmDialogBuilder(this);
                inputBuilder.setTitle(R.string.tip);
                inputBuilder.setMessage(R.string.sure_to_redownload_course);
                inputBuilder.setPositiveButton(R.string.yes);
                inputBuilder.setNegativeButton(R.string.no);
                inputBuilder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface arg0) {
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            LoginActivity.start(CourseDetailActivity.this);
                        } else {
                            CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDownloadTaskDao().deleteByKey(courseId);
                            if (DownloadService.getInstance() != null) {
                                DownloadService.getInstance().refreshTask(courseId);
                            }

                            DeleteDraftFileTask task = new DeleteDraftFileTask(downloadedTask.getExtraInfo());
                            task.setCallback(new CallbackTask.Callback() {
                                @Override
                                public void onSuccess() {
                                    enqueueDownload(allowMobileNet);
                                }

                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    enqueueDownload(allowMobileNet);
                                }
                            });
                            JobManagerHolder.getInstance().addJob(task);

                            // The toast, the DownloadItem for the old task and the statistic are
                            // sent at once, before the file job finishes and the new task is
                            // queued.
                            ToastUtil.showLongToast(CourseDetailActivity.this, R.string.download_started);

                            EventBus.getDefault().post(new DownloadItem(0, downloadedTask));

                            trackDownloadEvent();
                        }
                    }
                });
                inputBuilder.show();
            } else {
                // With no earlier task, the download is queued at once.
                enqueueDownload(allowMobileNet);
                ToastUtil.showLongToast(this, R.string.download_started);
                trackDownloadEvent();
            }
        }
    }



    /**
     * Builds and stores a new download task and makes sure the service runs it. The target is
     * external storage (1) only when a writable SD card path exists and the setting allows it,
     * otherwise internal (0): an empty SD path gives 0 and a null root for getDownloadPath. The
     * task also records allowMobileNet and the storage choice as 1 or 0, together with the
     * screen-based cover and avatar sizes.
     */
    private void enqueueDownload(boolean allowMobileNet) {
        int screenWidth = ScreenUtils2.getScreenWidth(this);
        int displayHeight = AspectRatio.scaleBy9x16(screenWidth);
        int iconSize = getResources().getDimensionPixelOffset(R.dimen.course_detail_avatar_size);
        String extDir = StorageUtils.getWritableSdCardPath();
        int currentDir = (TextUtils.isEmpty(extDir) || !SettingsStore.isDownloadExtraSd(this)) ? 0 : 1;
        String dstDir = StoragePathUtil.getDownloadPath(this, AccountManager.getInstance().getUserId(), courseId, currentDir == 0 ? null : extDir);
        DownloadTask task = DownloadHelper2.createDownloadEntity(course, iconSize, screenWidth, displayHeight, screenWidth, allowMobileNet ? 1 : 0, currentDir != 0 ? 1 : 0, dstDir);

        // The row is saved before the service is started or nudged, so the task is in the database
        // when the service runs.
        CourseDatabase.getInstance(this).getDaoSession().getDownloadTaskDao().insertOrReplace(task);

        // A running service is only asked to make sure a task is started; otherwise the service is
        // started.
        if (DownloadService.getInstance() == null) {
            DownloadService.start(this);
        } else {
            DownloadService.getInstance().ensureTaskStarted();
        }

        EventBus.getDefault().post(new DownloadItem(1, task));

        // The StringArrayValue with this course id makes onEventMainThread(StringArrayValue)
        // refresh the download icon.
        EventBus.getDefault().post(new StringArrayValue(courseId));
    }

    /**
     * Copies each launch extra into a field, using -1 or null for absent ones. The stored download
     * row is loaded only for a downloads launch with a logged-in user; in every other case both
     * offline fields are null and the page runs online.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            courseId = intent.getStringExtra("courseId");
            opSource = intent.getIntExtra("op_source", -1);
            opSourcePos = intent.getIntExtra("op_source_pos", -1);
            opSourceTopicCategoryId = intent.getStringExtra("op_source_topic_category_id");
            opSourceCategoryPos = intent.getIntExtra("op_source_category_pos", -1);
            tabType = intent.getIntExtra("op_source_tab_type", -1);
            opSourceUserId = intent.getStringExtra("op_source_user_id");
            opSourceCourseId = intent.getStringExtra("op_source_course_id");
            opSourceMomentId = intent.getStringExtra("op_source_moment_id");
            opSourceDiscussId = intent.getStringExtra("op_source_discuss_id");

            fromDownloaded = intent.getBooleanExtra("is_from_downloaded", false);
            if (isFromDownloaded() && AccountManager.getInstance().isLoggedIn()) {
                downloadRecord = CourseDatabase.getInstance(this).getDaoSession().getDownloadTaskDao().load(courseId);
                downloadedCourse = new DownloadedCourse(downloadRecord);
            } else {
                downloadRecord = null;
                downloadedCourse = null;
            }
        }
    }

    private boolean isFromDownloaded() {
        return fromDownloaded;
    }

    /**
     * Shows or hides the download button and sets its state icon from the stored task. The button
     * is hidden for a null, non-downloadable or downloads-launched course and while the bars are
     * hidden. The state icon is hidden when logged out or when no task row exists.
     */
    private void updateDownloadState() {
        if (course == null || isFromDownloaded() || course.isDownloadAble() == false) {
            downloadButton.setVisibility(View.GONE);
            return;
        }

        if (barsHidden) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }

        if (!AccountManager.getInstance().isLoggedIn()) {
            downloadStateImage.setVisibility(View.GONE);
            downloadStateImage.clearAnimation();
        } else {
            DownloadTask task = CourseDatabase.getInstance(this).getDaoSession().getDownloadTaskDao().load(courseId);
            if (task == null) {
                downloadStateImage.setVisibility(View.GONE);
                downloadStateImage.clearAnimation();
            } else {
                // Sequence 0 gets a spinning downloading icon, 1 the success icon, 2 to 4 a still
                // downloading icon, and any other value the failure icon.
                switch (task.getSequence()) {
                    case 0:
                        if (downloadAnimation == null) {
                            // One counter-clockwise turn about the icon's centre every 700 ms at a
                            // linear rate, repeating without end (-1), held at the end frame by
                            // fillAfter.
                            downloadAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            downloadAnimation.setInterpolator(new LinearInterpolator());
                            downloadAnimation.setDuration(700);
                            downloadAnimation.setFillAfter(true);
                            downloadAnimation.setRepeatCount(-1);
                        }

                        downloadStateImage.setVisibility(View.VISIBLE);
                        downloadStateImage.setImageResource(R.drawable.icon_downloading);
                        downloadStateImage.startAnimation(downloadAnimation);
                        break;
                    case 1:
                        downloadStateImage.setVisibility(View.VISIBLE);
                        downloadStateImage.setImageResource(R.drawable.icon_download_success);
                        downloadStateImage.clearAnimation();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        downloadStateImage.setVisibility(View.VISIBLE);
                        downloadStateImage.setImageResource(R.drawable.icon_downloading);
                        downloadStateImage.clearAnimation();
                        break;
                    default:
                        downloadStateImage.setVisibility(View.VISIBLE);
                        downloadStateImage.setImageResource(R.drawable.icon_download_fail);
                        downloadStateImage.clearAnimation();
                        break;
                }
            }
        }
    }


    /**
     * Requests the course with all source parameters and stores it in course. In offline mode the
     * server's favorite flag, author relation and counters are copied into downloadedCourse and
     * into the record's spare columns (totalSize = favorited 1/0, filePath = author JSON,
     * downloadedSize = liked 1/0, retryCount = likes, priority = comments, errorCode = reposts),
     * saved when logged in, and the controls are enabled. Online, it shows the more button and the
     * download state.
     */
    private void loadCourseDetail() {
        if (loadingCourse) {
            return;
        }
        loadingCourse = true;
        CourseApi2.getInstance().getCourseDetailWithParams(courseId, opSource, buildOpSourceParams(), buildTabTypeParams(), buildPosParams(), new BaseApi.ApiCallback<CourseDetail>() {
            @Override
            public void onSuccess(CourseDetail result, Object tag) {
                // The flags are set before the destroyed check, so a late answer still clears
                // loadingCourse.
                courseLoaded = true;
                loadingCourse = false;
                courseLoadFailed = false;

                if (mIsDestroyed) {
                    return;
                }

                course = result;

                if (downloadRecord != null) {
                    downloadedCourse.setIsFavorited(course.isFavorited());
                    downloadedCourse.getAuthor().setRelation(course.getAuthor().getRelation());
                    downloadedCourse.setIsLiked(course.isLiked());

                    downloadedCourse.setLikeNum(course.getLikeNum());
                    downloadedCourse.setCommentNum(course.getCommentNum());
                    downloadedCourse.setRepostNum(course.getRepostNum());

                    downloadRecord.setTotalSize(course.isFavorited() ? 1 : 0);
                    downloadRecord.setFilePath(UserProfile.toJsonString(downloadedCourse.getAuthor()));

                    downloadRecord.setDownloadedSize(course.isLiked() ? 1 : 0);

                    downloadRecord.setRetryCount(course.getLikeNum());
                    downloadRecord.setPriority(course.getCommentNum());
                    downloadRecord.setErrorCode(course.getRepostNum());

                    if (AccountManager.getInstance().isLoggedIn()) {
                        CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
                    }

                    refreshViews(true);
                    setControlsEnabled(true);
                } else {
                    refreshViews(true);
                    moreButton.setVisibility(View.VISIBLE);
                    updateDownloadState();
                }

                // The data view appears here only if the comments finished first; otherwise the
                // initial comment callback shows it.
                if (commentsLoaded) {
                    showDataView();
                }

                // CourseDetailEvent hands the fresh course to subscribers.
                EventBus.getDefault().post(new CourseDetailEvent(course));
            }

            @Override
            public void onError(Exception t, Object tag) {
                t.printStackTrace();
                if (mIsDestroyed) {
                    return;
                }
                courseLoaded = true;
                courseLoadFailed = true;
                loadingCourse = false;

                // Offline, the cached page stays on screen after a failure. Online, the failure
                // view gets a message chosen by the error: CourseNotSupportedException, server
                // code 1803 for a deleted course, or the generic load failure.
                if (downloadRecord == null) {
                    showFailedView();
                    updateDownloadState();
                    if (t instanceof CourseNotSupportedException) {
                        loadFailedTextView.setText(R.string.course_not_support_this_version);
                    } else if(BaseApi.getErrorCode(t) == 1803){
                        loadFailedTextView.setText(R.string.course_has_been_deleted);
                    } else {
                        loadFailedTextView.setText(R.string.loadfailed);
                    }
                }
            }
        }, TAG);
    }

    /**
     * Sets the follow button from the author's relation, preferring the server course over the
     * stored one. The checks run in order: logged out shows follow, the viewer's own course hides
     * the button, mutual following shows the mutual label, one-way following shows the followed
     * label, and anything else shows follow. Mutual is tested first, so it wins when both
     * relations hold.
     */
    private void updateFollowButton() {
        if (course != null) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                followLayout.setVisibility(View.VISIBLE);
                followTextView.setText(R.string.title_attent);
                followTextView.setTextColor(getResources().getColorStateList(R.color.selector_add_follow_text));
                followImage.setVisibility(View.VISIBLE);
                followImage.setImageResource(R.drawable.selector_add_follow_image);
                followLayout.setBackgroundResource(R.drawable.selector_course_detail_add_follow_bg);
            } else if (AccountManager.getInstance().getUserId().equals(course.getAuthor().getId())) {

                followLayout.setVisibility(View.GONE);

            } else if (course.getAuthor().isAttentEach()) {

                followLayout.setVisibility(View.VISIBLE);
                followTextView.setText(R.string.attent_each);
                followTextView.setTextColor(getResources().getColorStateList(R.color.selector_followed_each_other_text));

                followImage.setVisibility(View.GONE);
                followImage.setImageResource(R.drawable.followed_each_other);
                followLayout.setBackgroundResource(R.drawable.selector_course_detail_follow_bg);

            } else if (course.getAuthor().isMyAttent()) {
                followLayout.setVisibility(View.VISIBLE);
                followTextView.setText(R.string.attent_already);
                followTextView.setTextColor(getResources().getColorStateList(R.color.selector_followed_text));

                followImage.setVisibility(View.GONE);
                followImage.setImageResource(R.drawable.followed);
                followLayout.setBackgroundResource(R.drawable.selector_course_detail_follow_bg);

            } else {
                followLayout.setVisibility(View.VISIBLE);
                followTextView.setText(R.string.title_attent);
                followTextView.setTextColor(getResources().getColorStateList(R.color.selector_add_follow_text));
                followImage.setVisibility(View.VISIBLE);
                followImage.setImageResource(R.drawable.selector_add_follow_image);
                followLayout.setBackgroundResource(R.drawable.selector_course_detail_add_follow_bg);
            }
        } else if (downloadRecord != null) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                followLayout.setVisibility(View.VISIBLE);
                followTextView.setText(R.string.title_attent);
                followTextView.setTextColor(getResources().getColorStateList(R.color.selector_add_follow_text));
                followImage.setVisibility(View.VISIBLE);
                followImage.setImageResource(R.drawable.selector_add_follow_image);
                followLayout.setBackgroundResource(R.drawable.selector_course_detail_add_follow_bg);
            } else if (AccountManager.getInstance().getUserId().equals(downloadedCourse.getAuthor().getUserId())) {

                followLayout.setVisibility(View.GONE);

            } else if (downloadedCourse.getAuthor().hasBothFlags()) {

                followLayout.setVisibility(View.VISIBLE);
                followTextView.setText(R.string.attent_each);
                followTextView.setTextColor(getResources().getColorStateList(R.color.selector_followed_each_other_text));

                followImage.setVisibility(View.GONE);
                followImage.setImageResource(R.drawable.followed_each_other);
                followLayout.setBackgroundResource(R.drawable.selector_course_detail_follow_bg);

            } else if (downloadedCourse.getAuthor().hasFlagOne()) {
                followLayout.setVisibility(View.VISIBLE);
                followTextView.setText(R.string.attent_already);
                followTextView.setTextColor(getResources().getColorStateList(R.color.selector_followed_text));

                followImage.setVisibility(View.GONE);
                followImage.setImageResource(R.drawable.followed);
                followLayout.setBackgroundResource(R.drawable.selector_course_detail_follow_bg);

            } else {
                followLayout.setVisibility(View.VISIBLE);
                followTextView.setText(R.string.title_attent);
                followTextView.setTextColor(getResources().getColorStateList(R.color.selector_add_follow_text));
                followImage.setVisibility(View.VISIBLE);
                followImage.setImageResource(R.drawable.selector_add_follow_image);
                followLayout.setBackgroundResource(R.drawable.selector_course_detail_add_follow_bg);
            }
        }

    }

    /**
     * Result of an unfollow started in toggleFollow, whose last argument, the author id, arrives
     * as tag and goes into the SyncEvent. The follow count and event are updated even if the
     * activity has closed; only the offline record update needs the activity.
     */
    private BaseApi.ApiCallback<JSONObject> unfollowCallback = new BaseApi.ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, Object tag) {
            Logger.info(TAG, "取消关注成功了");

            AccountManager.getInstance().decrementFollowNum(CourseDetailActivity.this);
            EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.DELETE,
                    (String) tag));

            // Offline, the stored author loses its follow flag and is written back as JSON into
            // the record's filePath column.
            if (!mIsDestroyed && downloadRecord != null) {
                downloadedCourse.getAuthor().removeFlagOne();
                downloadRecord.setFilePath(UserProfile.toJsonString(downloadedCourse.getAuthor()));
                if (AccountManager.getInstance().isLoggedIn()) {
                    CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
                }
            }
        }

        @Override
        public void onError(Exception t, Object obj) {
            if (!mIsDestroyed) {
                t.printStackTrace();
                // Undoes the optimistic delAttent made in toggleFollow.
                course.getAuthor().addAttent();
                updateFollowButton();

                ToastUtil.showLongToast(CourseDetailActivity.this, R.string.del_attent_failed);
            }
        }
    };

    /**
     * Mirror of unfollowCallback for a follow: raises the follow count, posts an ADD SyncEvent,
     * sets the stored author's flag offline, and on error undoes the optimistic addAttent.
     */
    private BaseApi.ApiCallback<JSONObject> followCallback = new BaseApi.ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, Object tag) {
            Logger.info(TAG, "加关注成功了");

            AccountManager.getInstance().incrementFollowNum(CourseDetailActivity.this);
            EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.ADD,
                    (String) tag));

            if (!mIsDestroyed && downloadRecord != null) {
                downloadedCourse.getAuthor().addFlagOne();
                downloadRecord.setFilePath(UserProfile.toJsonString(downloadedCourse.getAuthor()));
                if (AccountManager.getInstance().isLoggedIn()) {
                    CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
                }
            }
        }

        @Override
        public void onError(Exception t, Object obj) {
            if (!mIsDestroyed) {
                t.printStackTrace();
                course.getAuthor().delAttent();
                updateFollowButton();

                ToastUtil.showLongToast(CourseDetailActivity.this, R.string.add_attent_failed);
            }
        }
    };

    /**
     * Receives comment pages. On success the tag is a map holding the load type under "tag"; on
     * error it is the Float itself.
     */
    private BaseApi.ApiCallback<List<CommentEntity>> commentsCallback =
            new BaseApi.ApiCallback<List<CommentEntity>>() {
                @Override
                public void onSuccess(List<CommentEntity> comments, Object tag) {
                    if (mIsDestroyed) {
                        return;
                    }

                    commentsLoaded = true;
                    commentsLoadFailed = false;
                    @SuppressWarnings("unchecked")
                    float loadType = (Float) ((Map<String, Object>) tag).get("tag");
                    Boolean isDelete = (Boolean) ((Map<String, Object>) tag).get("deleted");
                    // Initial loads and load-more both end the footer's loading state here.
                    if (loadType == 0.3F || loadType == 0.1F) {
                        listView.stopLoadMore();
                    }
                    // A null page leaves the list and views as they were; only the loaded flags
                    // change.
                    if (comments != null) {
                        if (CourseDetailActivity.this.comments == null) {
                            CourseDetailActivity.this.comments = new ArrayList<CommentEntity>();
                        }
                        // An initial load or a reload replaces the list; load-more appends to it.
                        if (loadType == 0.1F || loadType == 0.2F) {
                            CourseDetailActivity.this.comments.clear();
                            loadedCommentCount = 0;
                        }

                        CourseDetailActivity.this.comments.addAll(comments);
                        loadedCommentCount += comments.size();

                        // Further pages are offered only after a full page of 20: a page of 20
                        // keeps pull-to-load on, a page of 7 turns it off.
                        listView.setPullLoadEnable(comments.size() == 20);
                        if (CourseDetailActivity.this.adapter != null) {
                            CourseDetailActivity.this.adapter.setComments(CourseDetailActivity.this.comments);
                            CourseDetailActivity.this.adapter.notifyDataSetChanged();
                        }

                        // Only an initial load can reveal the page, and only once the course has
                        // loaded without error; otherwise loadCourseDetail shows it.
                        if (CourseDetailActivity.this.courseLoaded && !CourseDetailActivity.this.courseLoadFailed && loadType == 0.1F) {
                            showDataView();
                        }
                    }
                }

                @Override
                public void onError(Exception t, Object tag) {
                    if (mIsDestroyed) {
                        return;
                    }

                    t.printStackTrace();
                    float loadType = (Float) tag;

                    commentsLoaded = true;
                    // Only a failed initial load counts as failed, which makes onLoadMore start
                    // over with an initial load.
                    if (loadType == 0.1F) {
                        commentsLoadFailed = true;
                    }

                    if (loadType == 0.3F || loadType == 0.1F) {
                        listView.stopLoadMore();
                    } else if (loadType == 0.2F) {
                        listView.stopRefresh();
                    }

                    // The failure view is shown only when the course failed too. A comment failure
                    // alone shows the data view once the course has loaded.
                    if (CourseDetailActivity.this.courseLoaded && CourseDetailActivity.this.courseLoadFailed) {
                        showFailedView();
                    } else if (CourseDetailActivity.this.courseLoaded && loadType == 0.1F) {
                        showDataView();
                    }
                }
            };

    /**
     * Opens the full comment screen for a loaded, visible course when the network is up.
     */
    private void openComments() {
        if (course != null) {
            if (!course.isVisible()) {
                ToastUtil.showToast(this, R.string.course_has_been_deleted);
            } else {
                if (NetworkUtil.checkNetworkAndShowToast(this)) {
                    CommentActivity.startWithUserSource(this, courseId, null, 2, -1);
                }
            }
        }
    }

    /**
     * Handles the author's menu built in showMoreMenu: position 0 edit, 1 delete, 2 cancel. The
     * first re-edit shows a one-time tip and goes on to handleReedit only after it is
     * acknowledged; later re-edits go straight there.
     */
    private ItemClickListener moreMenuListener = new ItemClickListener() {
        @Override
        public void onClick(final int position) {
            switch (position) {
                case 0:
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginActivity.start(CourseDetailActivity.this);
                    } else {
                        if (EditorPrefs.isFirstReedit(CourseDetailActivity.this)) {
                            final ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(CourseDetailActivity.this);

                            builder.setTitle(R.string.tip);
                            builder.setMessage(R.string.first_reedit_tips);
                            builder.setPositiveButton(R.string.i_know);
                            builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    // The tip is marked done before handleReedit, so it is not
                                    // shown again.
                                    EditorPrefs.setFirstReeditDone(CourseDetailActivity.this);
                                    handleReedit();
                                }
                            });
                            builder.show();
                        } else {
                            handleReedit();
                        }
                    }
                    break;
                case 1:
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginActivity.start(CourseDetailActivity.this);
                    } else {
                        // Deletion goes ahead only after a second confirmation.
                        new ConfirmDialog2.ConfirmDialogBuilder(CourseDetailActivity.this)
                                .setTitle(R.string.tip).setMessage(R.string.sure_to_delete_course).setNegativeButton(R.string.dialog_no)
                                .setPositiveButton(R.string.dialog_yes)
                                .setListener(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {

                                    @Override
                                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                        deleteCourse(courseId);
                                    }

                                }).show();
                    }
                    break;
                case 2:
                    break;
            }
        }
    };

    /**
     * Asks the server to delete the course through CourseApi2.getPublished while a progress dialog
     * is up. On success any local download is removed even if the activity has closed, then a
     * CourseEvent is posted, which this activity's onEvent(CourseEvent) answers by finishing.
     */
    private void deleteCourse(String courseId) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(this);
        } else {
            AnalyticsHelper.onEvent(this, "eventID_click_courseDeleteButton");

            showDeleteProgress();

            CourseApi2.getInstance().getPublished(courseId, new BaseApi.ApiCallback<String>() {

                @Override
                public void onSuccess(String result, Object tag) {
                    // Uses the field CourseDetailActivity.this.courseId; the parameter of the same
                    // name is the one sent to the server.
                    DownloadHelper2.deleteDownload(CourseDetailActivity.this, CourseDetailActivity.this.courseId);
                    if (!mIsDestroyed) {
                        dismissDeleteProgress();
                        ToastUtil.showToast(CourseDetailActivity.this, R.string.delete_course_success);
                        EventBus.getDefault().post(new CourseEvent(course.getBaseCourse()));

                    }
                }

                @Override
                public void onError(Exception t, Object tag) {
                    if (!mIsDestroyed) {
                        dismissDeleteProgress();
                        ToastUtil.showToast(CourseDetailActivity.this, R.string.delete_course_faiure);
                    }
                }

            }, TAG);
        }
    }

    /**
     * Clears moreDialog on dismiss so showMoreMenu can build a new menu next time; it is also
     * attached to the report menu, so closing that clears moreDialog too.
     */
    private DialogInterface.OnDismissListener moreDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            moreDialog = null;
        }
    };

    /**
     * Handles the non-author menu of report and cancel. The condition reduces to position 0, which
     * opens the report-reason menu; cancel does nothing.
     */
    private ItemClickListener shareMenuListener = new ItemClickListener() {
        @Override
        public void onClick(int position) {
            if (1 != position && 0 == position) {
                reportDialog = MenuDialog.createFromResources(CourseDetailActivity.this, ReportApi.REPORT_TYPES, null,
                        reportMenuListener, R.style.animation_bottom_dialog_style);
                reportDialog.setOnDismissListener(moreDismissListener);
                reportDialog.show();
            }
        }
    };

    /**
     * Handles the report-reason menu: position 4 does nothing, 3 opens a free-text dialog, and any
     * other position reports with that entry's label from ReportApi.REPORT_TYPES.
     */
    private ItemClickListener reportMenuListener = new ItemClickListener() {
        @Override
        public void onClick(int position) {
            if (position != 4) {
                if (position == 3) {
                    ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(CourseDetailActivity.this);
                    builder.setTitle(R.string.report_reason_others);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setPositiveButton(R.string.report_commit);
                    View view = LayoutInflater.from(CourseDetailActivity.this).inflate(R.layout.report_layout, null);
                    final EditText et = (EditText) view.findViewById(R.id.report_edittext);
                    // The text field is placed inside the dialog through setView.
                    builder.setView(view, false);


                    builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            super.onNegative(dialog);
                            // The keyboard is hidden on both cancel and submit, using the text
                            // field's window token.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        }

                        @Override
                        public void onNeutral(DialogInterface dialog) {
                            super.onNeutral(dialog);

                        }

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            // The typed text is sent as it is, empty text included.
                            reportCourse(et.getText().toString());
                        }
                    });
                    ConfirmDialog2 d = builder.build();
                    d.show();
                } else {
                    reportCourse(getString(ReportApi.REPORT_TYPES[position]));
                }
            }
        }
    };

    /**
     * Opens the more menu for a loaded, visible course when online and no menu is showing. The
     * author, viewing online while logged in, gets edit, delete and cancel; anyone else gets
     * report and cancel.
     */
    private void showMoreMenu() {
        if (course != null) {
            if (!course.isVisible()) {
                ToastUtil.showToast(this, R.string.course_has_been_deleted);
            } else {
                if (NetworkUtil.checkNetworkAndShowToast(this)) {
                    if (moreDialog == null) {

                        if (!isFromDownloaded() && AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getUserId().equals(course.getAuthor().getId())) {

                            moreDialog = MenuDialog.createFromResources(this,
                                    new int[]{R.string.edit, R.string.delete, R.string.cancel},
                                    null, moreMenuListener, R.style.animation_bottom_dialog_style);
                            moreDialog.setOnDismissListener(moreDismissListener);

                            moreDialog.show();
                        } else {

                            moreDialog = MenuDialog.createFromResources(this, new int[]{R.string.report, R.string.cancel},
                                    null, shareMenuListener,
                                    R.style.animation_bottom_dialog_style);
                            moreDialog.setOnDismissListener(moreDismissListener);
                            moreDialog.show();
                        }

                    }
                }
            }
        }
    }

    /**
     * Retry from the failure view restarts both requests as an initial load.
     */
    @Override
    protected void onRetry() {
        showLoadingView();
        loadCourseDetail();
        loadComments(0.1F);
    }

    /**
     * Pull-to-refresh is disabled in onCreate, so this has nothing to do.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Hides the loading, failure and optional hint views and fades the list in; called by
     * whichever request finishes second.
     */
    @Override
    public void showDataView() {
        Logger.info(TAG, "show data view");
        loadingView.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        dataView.setVisibility(View.VISIBLE);
        ViewAnimationHelper.fadeIn(this, dataView);
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
    }

    /**
     * After a failed initial comment load, the next pull retries an initial load so the list
     * starts over; otherwise it fetches the next page.
     */
    @Override
    public void onLoadMore() {
        if (commentsLoaded && commentsLoadFailed) {
            loadComments(0.1F);
        } else {
            loadComments(0.3F);
        }
    }

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * Routes clicks by id from the views wired in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.title_favorite_image:
                toggleFavorite();
                break;
            case R.id.title_download_layout:
                handleDownloadClick();
                break;
            case R.id.title_more_image:
                showMoreMenu();
                break;
            case R.id.course_detail_repost_layout:
                share();
                break;
            case R.id.course_detail_comment_layout:
                openComments();
                break;
            case R.id.course_detail_like_layout:
                toggleLike();
                break;
            case R.id.follow_btn_layout:
                toggleFollow();
                break;
            case R.id.course_detail_cover_layout:
                openCover();
                break;
        }
    }

    /**
     * Reads the launch extras first because the offline or online choice below depends on
     * downloadRecord, and starts the ad load early so it may be ready when the adapter is created.
     * The header is inflated against the list with attachToRoot false, then added as the list
     * header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();
        loadAd();

        setContentView(R.layout.activity_course_detail);
        View rootView = findViewById(R.id.course_detail_root);

        backButton = findViewById(R.id.title_back_image);
        moreButton = findViewById(R.id.title_more_image);
        downloadButton = findViewById(R.id.title_download_layout);
        downloadStateImage = (ImageView) findViewById(R.id.title_download_state_image);
        loadingView = findViewById(R.id.loading_view);
        loadFailedView = findViewById(R.id.load_failed_view);

        favoriteImage = (ImageView) findViewById(R.id.title_favorite_image);

        listView = (ScrollDetectingListView) findViewById(R.id.listview);

        repostLayout = findViewById(R.id.course_detail_repost_layout);
        repostNumView = (TextView) findViewById(R.id.course_detail_repost_num);
        repostImage = (ImageView) findViewById(R.id.course_detail_repost_image);

        commentLayout = findViewById(R.id.course_detail_comment_layout);
        commentNumView = (TextView) findViewById(R.id.course_detail_comment_num);
        commentImage = (ImageView) findViewById(R.id.course_detail_comment_image);

        likeLayout = findViewById(R.id.course_detail_like_layout);
        likeImage = (ImageView) findViewById(R.id.course_detail_like_imageview);
        likeNumSwitcher = (TextSwitcher) findViewById(R.id.course_detail_like_num);

        headerView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.course_detail_header_layout, listView, false);

        titleView = (TextView) headerView.findViewById(R.id.course_detail_title);
        authorNameView = (TextView) headerView.findViewById(R.id.course_detail_author_name);
        coverLayout = headerView.findViewById(R.id.course_detail_cover_layout);
        coverImage = (ImageView) headerView.findViewById(R.id.course_detail_cover);
        videoFlagImage = headerView.findViewById(R.id.cover_video_flag_image);
        avatarImage = (ImageView) headerView.findViewById(R.id.course_detail_avatar);
        avatarVerifyImage = (ImageView) headerView.findViewById(R.id.course_detail_avatar_verify_image);
        topicFlowLayout = (FlowLayout) headerView.findViewById(R.id.course_detail_topic_flowlayout);
        digestView = (TextView) headerView.findViewById(R.id.course_detail_digest);

        priceLayout = headerView.findViewById(R.id.course_detail_price_layout);
        priceView = (TextView) headerView.findViewById(R.id.course_detail_price);
        purchaseButton = headerView.findViewById(R.id.course_detail_purchase_btn);
        originalPriceView = (TextView) headerView.findViewById(R.id.course_detail_original_price);
        // Draws the original price struck through.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        listView.addHeaderView(headerView);
        footerView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.course_detail_footer_layout, listView, false);
        listView.addFooterView(footerView);

        followLayout = findViewById(R.id.follow_btn_layout);
        followImage = (ImageView) findViewById(R.id.course_detail_follow_image);
        followTextView = (TextView) findViewById(R.id.course_detail_follow_text);

        bindViews();
        setDataView(listView);

        loadFailedTextView = (TextView) findViewById(R.id.load_failed_textview);

        bottomBar = findViewById(R.id.course_detail_bottom_bar);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        favoriteImage.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        repostLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        listView.setXListViewListener(this);
        // Pull-to-load stays off until commentsCallback receives a full page; pull-to-refresh is
        // never turned on.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        AnalyticsHelper.onEvent(this, "eventID_click_coursehomepage");
        // Runs while course is still null, so it hides the download button until the course
        // arrives.
        updateDownloadState();

        // Offline: listen for connectivity changes, bind the stored course with controls disabled
        // and show it at once, hide the more button when the viewer is the author, and fetch fresh
        // data only if a network is available. Online: show the loading view and start both
        // requests.
        if (downloadRecord != null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络改变
            registerReceiver(networkReceiver, filter);

            refreshViews(false);
            setControlsEnabled(false);

            showDataView();
            if (isFromDownloaded() && downloadedCourse.getAuthor().getUserId().equals(AccountManager.getInstance().getUserId())) {
                moreButton.setVisibility(View.GONE);
            }
            if (NetworkUtil.isNetworkAvailable(CourseDetailActivity.this)) {
                loadCourseDetail();
                loadComments(0.1F);
            }
        } else {
            showLoadingView();
            loadCourseDetail();
            loadComments(0.1F);
        }
    }

    /**
     * Unregisters the receiver and drops view, course and ad references; callbacks that arrive
     * later check mIsDestroyed before touching them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        downloadStateImage.clearAnimation();
        downloadAnimation = null;
        course = null;
        listView = null;
        if (adapter != null) {
            adapter.destroyAd();
            adapter = null;
        }
        nativeAd = null;

        headerView = null;
        footerView = null;
        downloadRecord = null;
        downloadedCourse = null;
    }

    /**
     * Checks in order for a loaded course that is visible, a logged-in user, and a course that is
     * purchased or free. Then, when getNetworkType returns 0 and DownloadHelper2.isDownloadEnabled
     * is false, the user must confirm, and a yes passes allowMobileNet true; otherwise the
     * download starts with false. Example: an unpurchased course priced 100 only shows
     * please_purchase_course.
     */
    private void handleDownloadClick() {
        if (course != null) {
            if (!course.isVisible()) {
                ToastUtil.showToast(this, R.string.course_has_been_deleted);
            } else if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(this);
            } else if(!course.isPurchased() && course.getPrice() > 0){
                ToastUtil.showLongToast(this, R.string.please_purchase_course);
            }else {
                if (NetworkUtil.getNetworkType(this) == 0 && !DownloadHelper2.isDownloadEnabled(CourseDetailActivity.this)) {
                    ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
                    builder.setTitle(R.string.tip).setMessage(R.string.download_ask_in_mobile).setPositiveButton(R.string.yes).setNegativeButton(R.string.no);
                    builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            downloadCourse(true);
                        }
                    });
                    ConfirmDialog2 confirmDialog = builder.build();
                    confirmDialog.show();
                } else {
                    downloadCourse(false);
                }
            }
        }
    }

    /**
     * Posts a download statistic with opSource fixed at 0, the course id, the device uuid and,
     * when logged in, the user id.
     */
    private void trackDownloadEvent() {
        Map<String, String> params = new HashMap<String, String>();
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        params.put("opSource", Integer.toString(0));
        params.put("opSourceCourseId", courseId);
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        StatisticApi.getInstance().postStatistic("opDownloadSource", params);
    }

    private void showDeleteProgress() {
        if(deleteProgressDialog == null){
            deleteProgressDialog = new LoadingDialog2(this, null, R.string.deleting, true, false, null);
        }
        deleteProgressDialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing.
     */
    private void dismissDeleteProgress() {
        if(deleteProgressDialog != null && deleteProgressDialog.isShowing()){
            deleteProgressDialog.dismiss();
        }
    }

    /**
     * Opens the editor on this course. With no draft for it, a blank draft is saved for its id,
     * the course is converted into a draft, which is saved, announced and opened. With a draft,
     * the cached re-edit dialog asks whether to continue or replace it, and is shown only if it is
     * not already showing.
     */
    private void handleReedit() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(this);
        } else if (CourseDatabase.getInstance(this).getDaoSession().getDraftDao().loadByCourseId(courseId) == null) {
            Draft d = new Draft();
            CourseDatabase.getInstance(this).getDaoSession().getDraftDao().insertOrReplace(d);
            Draft draft = MediaItemParseUtil.courseToDraft(course, d.getId());
            CourseDatabase.getInstance(this).getDaoSession().getDraftDao().insertOrReplace(draft);
            EventBus.getDefault().post(new DraftUpdate(2, draft));
            EditActivity.startFromDraft(this, draft);
        } else {
            if (reeditDialog == null) {
                ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
                builder.setTitle(R.string.tip);
                builder.setMessage(R.string.reedit_tips);
                builder.setNeutralButton(R.string.cancel);
                builder.setNegativeButton(R.string.reedit_continue);
                builder.setPositiveButton(R.string.reedit);
                builder.setListener(dialogButtonListener);
                reeditDialog = builder.build();
            }
            if (!reeditDialog.isShowing()) {
                reeditDialog.show();
            }
        }
    }

    /**
     * Opens the cover full screen. Offline, the stored cover item is used; online, a MediaItem is
     * built from the Cover and marked as network-backed. A video cover goes to the player alone;
     * an image cover opens the preview with the cover first, followed by the course's non-text
     * content items.
     */
    private void openCover() {
        AnalyticsHelper.onEvent(this, "eventID_click_cover");
        MediaItem coverItem;
        if (downloadRecord != null) {
            coverItem = downloadedCourse.getCover();
        } else {
            Cover info = course.getCover();
            // Type 1 is a video cover, as in bindCourseData.
            if(info.getType() == 1){
                coverItem = MediaItem.createItem(MediaItem.TYPE_VIDEO);
                VideoItem coverVideoItem = coverItem.toVideoItem();
                coverVideoItem.setIsUsedNet(true);
                coverVideoItem.setUsedId(info.getVideoId());
                coverVideoItem.setCoverPath(info.getVideoImgUrl());
                coverVideoItem.setIsCoverNet(true);
                coverVideoItem.setCoverId(info.getVideoImgId());
                coverVideoItem.setCoverWidth(info.getWidth());
                coverVideoItem.setCoverHeight(info.getHeight());
            }else {
                coverItem = MediaItem.createItem(MediaItem.TYPE_IMAGE);
                ImageItem coverImageItem = coverItem.toImageItem();
                coverImageItem.setUsedPath(info.getImgUrl());
                coverImageItem.setIsUsedNet(true);
                coverImageItem.setUsedId(info.getImgId());
                coverImageItem.setUsedWidth(info.getWidth());
                coverImageItem.setUsedHeight(info.getHeight());
            }
        }

        if (coverItem.isVideo()) {
            PlayerActivity.start(this, coverItem.toVideoItem());
        } else {
            ArrayList<MediaItem> items = new ArrayList<>();
            items.add(coverItem);

            if (downloadRecord != null) {
                if (downloadedCourse.getContent() != null) {
                    for (int i = 0; i < downloadedCourse.getContent().size(); i++) {
                        MediaItem item = downloadedCourse.getContent().get(i);
                        if (!item.isText()) {
                            items.add(item);
                        }
                    }
                }
            } else {
                // Example: for an unpurchased course priced above 0, images are added, videos only
                // when marked preview, and text items never.
                if (course.getContent() != null) {
                    for (int i = 0; i < course.getContent().size(); i++) {
                        MediaItem item = course.getContent().get(i);
                        // unpurchased paid courses only show preview videos
                        if ((course.isPurchased() || course.getPrice() <= 0 || !item.isVideo() || item.toVideoItem().isPreview()) && !item.isText()) {
                            items.add(item);
                        }
                    }
                }
            }

            // The last argument tells the preview whether the items come from a stored download.
            MediaPreviewActivity.startDownloadedPreview(CourseDetailActivity.this, items, null, 0, false, 1, downloadRecord != null);
        }
    }

    /**
     * Likes or unlikes a loaded, visible course for a logged-in user with a network. The icon,
     * count and flag change first, the request follows, and an error reverses the change; server
     * code 1202 gives a dedicated message. Example: 10 likes and liked becomes 9 and not liked at
     * once, and back to 10 if the call fails.
     */
    private void toggleLike() {
        if (course != null) {
            AnalyticsHelper.onEvent(this, "eventID_click_likebutton");

            if (!course.isVisible()) {
                ToastUtil.showToast(this, R.string.course_has_been_deleted);
            } else if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(this);
            } else {
                if (NetworkUtil.checkNetworkAndShowToast(this)) {
                    if (course.isLiked()) {
                        likeImage.setBackgroundResource(R.drawable.course_detail_unlike);
                        course.setLikeNum(course.getLikeNum() - 1);
                        course.setIsLiked(false);
                        likeNumSwitcher.setText(FileSizeUtil.formatCount(this, course.getLikeNum()));
                        // The unlike request is sent via UserApi.getCourseDetail; success posts a
                        // DISLIKE reaction for subscribers.
                        UserApi.getInstance().getCourseDetail(courseId, new BaseApi.ApiCallback<String>() {
                            @Override
                            public void onSuccess(String result, Object tag) {
                                Logger.debug(TAG, "unlike course success");
                                EventBus.getDefault().post(new Events.ReactionHolder(courseId, Events.ReactionHolder.ReactionType.DISLIKE));

                                // Offline, the new state is mirrored into the record:
                                // downloadedSize 0 for not liked and retryCount for the count.
                                if (!mIsDestroyed && downloadRecord != null) {
                                    downloadedCourse.setIsLiked(false);
                                    downloadedCourse.setLikeNum(course.getLikeNum());
                                    downloadRecord.setDownloadedSize(0);
                                    downloadRecord.setRetryCount(course.getLikeNum());

                                    if (AccountManager.getInstance().isLoggedIn()) {
                                        CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception t, Object obj) {
                                if (!mIsDestroyed) {
                                    t.printStackTrace();
                                    likeImage.setBackgroundResource(R.drawable.course_detail_like);
                                    course.setLikeNum(course.getLikeNum() + 1);
                                    course.setIsLiked(true);
                                    likeNumSwitcher.setText(FileSizeUtil.formatCount(CourseDetailActivity.this, course.getLikeNum()));
                                    if (BaseApi.getErrorCode(t) == 1202) {
                                        ToastUtil.showLongToast(CourseDetailActivity.this, R.string.course_operaton_failed_tips);
                                    } else {
                                        ToastUtil.showLongToast(CourseDetailActivity.this, R.string.dislike_failed);
                                    }
                                }
                            }
                        }, TAG);
                    } else {
                        AnalyticsHelper.onEvent(this, "eventID_click_likebutton");

                        course.setLikeNum(course.getLikeNum() + 1);
                        course.setIsLiked(true);
                        likeNumSwitcher.setText(FileSizeUtil.formatCount(this, course.getLikeNum()));
                        // The liked image is set at animation start, and only if the course is
                        // still liked then, so a second tap that has already unliked it is not
                        // overwritten.
                        AnimatorUtils.playEntryAnimation(likeImage, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                if (!mIsDestroyed && course != null && course.isLiked()) {
                                    likeImage.setBackgroundResource(R.drawable.course_detail_like);
                                }
                            }
                        });

                        // requestWithOpSource sends the like with source 2; success posts a LIKE
                        // reaction.
                        UserApi.getInstance().requestWithOpSource(courseId, 2,
                                -1, null, new BaseApi.ApiCallback<String>() {
                                    @Override
                                    public void onSuccess(String result, Object tag) {
                                        Logger.debug(TAG, "like course success");
                                        EventBus.getDefault().post(new Events.ReactionHolder(courseId, Events.ReactionHolder.ReactionType.LIKE));

                                        // Offline, the record gets downloadedSize 1 and the new
                                        // like count in retryCount.
                                        if (!mIsDestroyed && downloadRecord != null) {
                                            downloadedCourse.setIsLiked(true);
                                            downloadedCourse.setLikeNum(course.getLikeNum());
                                            downloadRecord.setDownloadedSize(1);
                                            downloadRecord.setRetryCount(course.getLikeNum());

                                            if (AccountManager.getInstance().isLoggedIn()) {
                                                CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Exception t, Object obj) {
                                        if (!mIsDestroyed) {
                                            t.printStackTrace();
                                            likeImage.setBackgroundResource(R.drawable.course_detail_unlike);
                                            course.setLikeNum(course.getLikeNum() - 1);
                                            course.setIsLiked(false);
                                            likeNumSwitcher.setText(FileSizeUtil.formatCount(CourseDetailActivity.this, course.getLikeNum()));
                                            if (BaseApi.getErrorCode(t) == 1202) {
                                                ToastUtil.showLongToast(CourseDetailActivity.this, R.string.course_operaton_failed_tips);
                                            } else {
                                                ToastUtil.showLongToast(CourseDetailActivity.this, R.string.like_failed);
                                            }
                                        }
                                    }
                                }, TAG);

                    }

                }

            }
        }
    }

    /**
     * Same optimistic pattern for favorites: the icon and flag flip first, the request goes out,
     * and an error flips them back with a toast; server code 1507 on favorite gets a dedicated
     * message. Offline success also writes totalSize 1 or 0 into the record.
     */
    private void toggleFavorite() {
        if (course != null) {
            if (!course.isVisible()) {
                ToastUtil.showToast(this, R.string.course_has_been_deleted);
            } else if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(this);
            } else {
                if (NetworkUtil.checkNetworkAndShowToast(this)) {
                    if (course.isFavorited()) {
                        favoriteImage.setImageResource(R.drawable.course_detail_favorite_selector);
                        course.setIsFavorited(false);

                        // Unfavorite is sent via UserApi.getCoursesByIds with the course id.
                        UserApi.getInstance().getCoursesByIds(course.getId(), new BaseApi.ApiCallback<String>() {
                            @Override
                            public void onSuccess(String result, Object tag) {
                                if (!mIsDestroyed) {
                                    Logger.debug(TAG, "unfavorite success");
                                    ToastUtil.showToast(CourseDetailActivity.this, R.string.unfavorite_success);

                                    if (downloadRecord != null) {
                                        downloadedCourse.setIsFavorited(false);
                                        downloadRecord.setTotalSize(0);
                                        if (AccountManager.getInstance().isLoggedIn()) {
                                            CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception t, Object obj) {
                                if (!mIsDestroyed) {
                                    Logger.debug(TAG, "unfavorite failed");
                                    t.printStackTrace();
                                    favoriteImage.setImageResource(R.drawable.course_detail_favorited_selector);
                                    course.setIsFavorited(true);
                                    ToastUtil.showLongToast(CourseDetailActivity.this, R.string.unfavorite_failed);
                                }
                            }
                        }, TAG);
                    } else {
                        AnalyticsHelper.onEvent(this, "eventID_click_collectbutton");
                        favoriteImage.setImageResource(R.drawable.course_detail_favorited_selector);
                        course.setIsFavorited(true);
                        // Favorite is sent via UserApi.getCourseOutline with the course id.
                        UserApi.getInstance().getCourseOutline(course.getId(), new BaseApi.ApiCallback<String>() {
                            @Override
                            public void onSuccess(String result, Object tag) {
                                if (!mIsDestroyed) {
                                    Logger.debug(TAG, "favorite success");
                                    ToastUtil.showToast(CourseDetailActivity.this, R.string.favorite_success);

                                    if (downloadRecord != null) {
                                        downloadedCourse.setIsFavorited(true);
                                        downloadRecord.setTotalSize(1);
                                        if (AccountManager.getInstance().isLoggedIn()) {
                                            CourseDatabase.getInstance(CourseDetailActivity.this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception t, Object obj) {
                                if (!mIsDestroyed) {
                                    Logger.debug(TAG, "favorite failed");
                                    t.printStackTrace();
                                    favoriteImage.setImageResource(R.drawable.course_detail_favorite_selector);
                                    course.setIsFavorited(false);
                                    if (BaseApi.getErrorCode(t) == 1507) {
                                        ToastUtil.showLongToast(CourseDetailActivity.this, R.string.course_operaton_failed_tips);
                                    } else {
                                        ToastUtil.showLongToast(CourseDetailActivity.this, R.string.favorite_failed);
                                    }
                                }
                            }
                        }, TAG);
                    }
                }

            }
        }
    }

    /**
     * Follows or unfollows the author, updating the button before the request; the callbacks undo
     * it on error. The analytics event is sent for a logged-out tap and for a follow, not for an
     * unfollow.
     */
    private void toggleFollow() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            AnalyticsHelper.onEvent(this, "eventID_click_followbutton");
            LoginActivity.start(this);
        } else if (course.getAuthor().isMyAttent()) {
            Logger.info(TAG, "取消关注");
            course.getAuthor().delAttent();
            updateFollowButton();
            FriendApi.getInstance().unfollowUser(AccountManager.getInstance().getUserId(), course.getAuthor().getId(),
                    AccountManager.getInstance().getToken(), unfollowCallback, course.getAuthor().getId());
        } else {
            Logger.info(TAG, "加关注");
            AnalyticsHelper.onEvent(this, "eventID_click_followbutton");
            course.getAuthor().addAttent();
            updateFollowButton();
            FriendApi.getInstance().followUserWithSourceCourse(AccountManager.getInstance().getUserId(), course.getAuthor().getId(),
                    AccountManager.getInstance().getToken(), 1, -1, courseId, followCallback, course.getAuthor().getId());
        }
    }

    /**
     * Hides the price row offline, when purchased, or when both price and original price are 0.
     * Otherwise the price is shown, purchase is disabled at price 0, and the original price
     * appears struck through only when it is above 0 and above the price. Example: price 0 and
     * original 990 show price 0, a disabled button and 990 struck through; price 500 and original
     * 500 hide the original.
     */
    private void updatePriceView() {
        if (downloadRecord != null) {
            priceLayout.setVisibility(View.GONE);
        } else if (course.isPurchased()) {
            priceLayout.setVisibility(View.GONE);
        } else if (course.getPrice() == 0 && course.getOriginalPrice() == 0) {
            priceLayout.setVisibility(View.GONE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            priceView.setText(FileSizeUtil.formatYuanTwoDecimals(course.getPrice()));
            if (course.getPrice() == 0) {
                purchaseButton.setEnabled(false);
            } else {
                purchaseButton.setEnabled(true);
            }
            if (course.getOriginalPrice() > 0 && course.getOriginalPrice() > course.getPrice()) {
                originalPriceView.setVisibility(View.VISIBLE);
                originalPriceView.setText(FileSizeUtil.formatYuanTwoDecimals(course.getOriginalPrice()));
            } else {
                originalPriceView.setVisibility(View.GONE);
            }
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginActivity.start(CourseDetailActivity.this);
                    } else {
                        PayActivity.start(CourseDetailActivity.this, course);
                    }
                    AnalyticsHelper.onEvent(CourseDetailActivity.this, "eventID_click_buybutton");
                }
            });
        }
    }

    /**
     * Creates the adapter on the first call, from the stored course offline or the server course
     * otherwise, then on each call passes it the current course and comments and redraws. The
     * adapter is the list's scroll listener and is given scrollListener as an extra one, so bar
     * hiding and ad playback follow scrolling.
     */
    private void updateCommentAdapter() {
        if (adapter == null) {
            if (downloadRecord != null) {
                adapter = new CourseDetailAdapter(this, downloadedCourse);
            } else {
                adapter = new CourseDetailAdapter(this, course);
            }
            if (nativeAd != null && adLoaded) {
                adapter.setNativeAd(nativeAd);
            }
            listView.setAdapter(adapter);
            adapter.setExtraScrollListener(scrollListener);
            listView.setOnScrollListener(adapter);
        }
        // course can still be null here in offline mode before the server answers.
        adapter.setCourseDetail(course);
        if (comments != null) {
            adapter.setComments(comments);
        }
        adapter.notifyDataSetChanged();
    }

    // the download record stores repost, comment and like counts in its spare columns
    private void updateStatsViews() {
        // The server copy wins; the record's columns are read only offline before it arrives:
        // errorCode for reposts, priority for comments, retryCount for likes and downloadedSize 1
        // for liked. setCurrentText changes the like count without the switcher's animation.
        if (course != null) {
            repostNumView.setText(FileSizeUtil.formatCount(this, course.getRepostNum()));
            commentNumView.setText(FileSizeUtil.formatCount(this, course.getCommentNum()));
            likeNumSwitcher.setCurrentText(FileSizeUtil.formatCount(this, course.getLikeNum()));
            if (course.isLiked()) {
                likeImage.setBackgroundResource(R.drawable.selector_course_detail_liked_image);
            } else {
                likeImage.setBackgroundResource(R.drawable.selector_course_detail_unlike_image);
            }
        } else if (downloadRecord != null) {
            repostNumView.setText(FileSizeUtil.formatCount(this, downloadRecord.getErrorCode()));
            commentNumView.setText(FileSizeUtil.formatCount(this, downloadRecord.getPriority()));
            likeNumSwitcher.setCurrentText(FileSizeUtil.formatCount(this, downloadRecord.getRetryCount()));
            if (downloadRecord.getDownloadedSize() == 1) {
                likeImage.setBackgroundResource(R.drawable.selector_course_detail_liked_image);
            } else {
                likeImage.setBackgroundResource(R.drawable.selector_course_detail_unlike_image);
            }
        }
    }

    /**
     * Marks the course purchased after a payment for it, online only, so the price row hides and
     * the adapter redraws.
     */
    public void onEvent(CoursePurchaseEvent event) {
        if (event != null && courseId.equals(event.getCourse().getId())) {
            if (downloadRecord == null) {
                course.setIsPurchased(true);
                updatePriceView();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Closes the page when this course is deleted, including by deleteCourse here.
     */
    public void onEvent(CourseEvent event) {
        if (event != null && event.getCourse() != null && courseId.equals(event.getCourse().getId())) {
            this.finish();
        }
    }

    /**
     * Keeps the comment count in step with comment changes for this course: ADD adds one, DELETE
     * subtracts one but not below 0, and any other action sets the count from the record. Example:
     * 0 comments and a DELETE stays 0. Offline, the count also goes into the record's priority
     * column and is saved.
     */
    public void onEvent(Events.ChangeRecord record) {
        if (record != null && AccountManager.getInstance().isLoggedIn() && courseId.equals(record.getValue()) && course != null) {
            if (record.getType() == Events.ChangeRecord.ChangeAction.ADD) {
                course.setCommentNum(course.getCommentNum() + 1);
            } else if (record.getType() == Events.ChangeRecord.ChangeAction.DELETE) {
                course.setCommentNum(Math.max(0, course.getCommentNum() - 1));
            } else {
                course.setCommentNum(record.getCount());
            }

            updateStatsViews();

            if (downloadRecord != null) {
                downloadedCourse.setCommentNum(course.getCommentNum());
                downloadRecord.setPriority(course.getCommentNum());
                CourseDatabase.getInstance(this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
            }
        }
    }

    /**
     * Counts a repost for this course, matched by comparing getTitle with courseId, and mirrors it
     * into the record's errorCode column offline.
     */
    public void onEvent(Events.TitleHolder titleHolder) {
        if (titleHolder != null && AccountManager.getInstance().isLoggedIn() && courseId.equals(titleHolder.getTitle()) && course != null) {
            course.setRepostNum(course.getRepostNum() + 1);
            updateStatsViews();

            if (downloadRecord != null) {
                downloadedCourse.setRepostNum(course.getRepostNum());
                downloadRecord.setErrorCode(course.getRepostNum());
                CourseDatabase.getInstance(this).getDaoSession().getDownloadTaskDao().insertOrReplace(downloadRecord);
            }
        }
    }

    /**
     * Applies follow changes for this author, including those posted by this activity's follow
     * callbacks, to both the server author and the stored author. ADD and INGORE_ADD add the
     * relation, any other action removes it; the button is redrawn only when an author matched.
     */
    public void onEvent(SyncEvent event) {
        if (event == null || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        boolean updated = false;
        if (course != null) {
            BaseUser author = course.getAuthor();
            if (author != null && author.getId().equals(event.getTag())) {
                if (event.getAction() == SyncEvent.SyncAction.ADD || event.getAction() == SyncEvent.SyncAction.INGORE_ADD) {
                    author.addAttent();
                } else {
                    author.delAttent();
                }
                updated = true;
            }
        }
        if (downloadedCourse != null) {
            UserProfile author = downloadedCourse.getAuthor();
            if (author != null && author.getUserId().equals(event.getTag())) {
                if (event.getAction() == SyncEvent.SyncAction.ADD || event.getAction() == SyncEvent.SyncAction.INGORE_ADD) {
                    author.addFlagOne();
                } else {
                    author.removeFlagOne();
                }
                updated = true;
            }
        }
        if (updated) {
            updateFollowButton();
        }
    }

    /**
     * Switches the interactive controls on or off for offline mode and always hides the download
     * button. It reads downloadedCourse, and its callers run it only when a stored record exists.
     */
    private void setControlsEnabled(boolean enabled) {
        downloadButton.setVisibility(View.GONE);
        favoriteImage.setEnabled(enabled);
        avatarImage.setEnabled(enabled);

        followLayout.setEnabled(enabled);
        followImage.setEnabled(enabled);
        followTextView.setEnabled(enabled);
        // The chips are rebuilt because their enabled state is set when they are created.
        showCategories(downloadedCourse.getCategories(), enabled);
        showTopics(downloadedCourse.getTopics(), enabled);

        updatePriceView();

        repostLayout.setEnabled(enabled);
        repostImage.setEnabled(enabled);
        repostNumView.setEnabled(enabled);
        commentLayout.setEnabled(enabled);
        commentImage.setEnabled(enabled);

        commentNumView.setEnabled(enabled);
        likeLayout.setEnabled(enabled);
        likeImage.setEnabled(enabled);
        likeNumSwitcher.getCurrentView().setEnabled(enabled);
    }

    /**
     * When a draft event of type 1 names this course while online, the re-edit dialog is closed
     * and the course is reloaded behind the loading view.
     */
    public void onEventMainThread(DraftItemEvent itemEvent) {
        if (itemEvent != null && downloadRecord == null && itemEvent.getType() == 1) {
            if (AccountManager.getInstance().isLoggedIn() && itemEvent.getCourseId().equals(courseId)) {
                if (reeditDialog != null && reeditDialog.isShowing()) {
                    reeditDialog.dismiss();
                }

                showLoadingView();
                loadCourseDetail();
            }
        }
    }

    /**
     * Closes the offline page when a StringValue names this course.
     */
    public void onEventMainThread(StringValue value) {
        if (value != null && downloadRecord != null && courseId.equals(value.getValue())) {
            finish();
        }
    }

    /**
     * Refreshes the download icon only while this is the top activity, for a list that includes
     * this course or for a null list.
     */
    public void onEventMainThread(StringArrayValue value) {
        if (value != null && this == mTopActivity) {
            if (value.getValues() != null) {
                for (int i = 0; i < value.getValues().length; i++) {
                    if (value.getValues()[i].equals(courseId)) {
                        updateDownloadState();
                        break;
                    }
                }
            } else {
                updateDownloadState();
            }
        }
    }

    /**
     * Reloads the online course on user events; offline pages are left as they are.
     */
    public void onEvent(UserEvent event) {
        if (event == null) {
            return;
        }

        if (downloadRecord == null) {
            loadCourseDetail();
        }
    }

    /**
     * On a user change, closes any open re-edit or more dialog and recomputes the download icon
     * for the new login state.
     */
    public void onEvent(UserChangeEvent event) {
        if (reeditDialog != null && reeditDialog.isShowing()) {
            reeditDialog.dismiss();
        }

        if (moreDialog != null && moreDialog.getDialog().isShowing()) {
            moreDialog.dismiss();
        }

        updateDownloadState();
    }

    /**
     * Stops the spinning icon and the ad video while paused; onResume starts them again through
     * updateDownloadState and updateAdPlayback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        downloadStateImage.clearAnimation();
        if (adLoaded && nativeAd != null && adapter != null && adapter.getMediaView() != null) {
            adapter.getMediaView().stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDownloadState();
        updateAdPlayback();
    }

    /**
     * Hides the top buttons and bottom bar while content scrolls up and shows them while it
     * scrolls down or the last row is visible. Example: an offset going from 100 to 140 hides them
     * unless the last row is on screen; going from 140 to 90 shows them.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Offset seen on the previous onScroll; onScroll acts only when the new offset differs.
        private int mLastY = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int scrollY = listView.getVerticalScrollOffset();
            if (scrollY != mLastY) {
                boolean down = scrollY - mLastY < 0;
                if (!down && view.getLastVisiblePosition() != view.getCount() - 1) {
                    barsHidden = true;
                    ViewAnimationHelper.fadeOut(CourseDetailActivity.this, favoriteImage);
                    ViewAnimationHelper.fadeOut(CourseDetailActivity.this, backButton);
                    ViewAnimationHelper.fadeOut(CourseDetailActivity.this, moreButton);
                    // The download button is animated only when updateDownloadState would show it.
                    if (course != null && !isFromDownloaded() && course.isDownloadAble()) {
                        ViewAnimationHelper.fadeOut(CourseDetailActivity.this, downloadButton);
                    }
                    ViewAnimationHelper.slideOutBottom(CourseDetailActivity.this, bottomBar);
                } else {
                    barsHidden = false;
                    ViewAnimationHelper.fadeIn(CourseDetailActivity.this, favoriteImage);
                    ViewAnimationHelper.fadeIn(CourseDetailActivity.this, backButton);
                    // The more button stays hidden for the author's own stored course, matching
                    // onCreate.
                    if (!isFromDownloaded() || downloadedCourse == null || !downloadedCourse.getAuthor().getUserId().equals(AccountManager.getInstance().getUserId())) {
                        ViewAnimationHelper.fadeIn(CourseDetailActivity.this, moreButton);
                    }
                    if (course != null && !isFromDownloaded() && course.isDownloadAble()) {
                        ViewAnimationHelper.fadeIn(CourseDetailActivity.this, downloadButton);
                    }
                    ViewAnimationHelper.slideInBottom(CourseDetailActivity.this, bottomBar);
                }
                mLastY = scrollY;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Records the state; the bars come back and ad playback is rechecked only when
            // scrolling stops.
            scrollingState = scrollState;

            if (scrollingState == SCROLL_STATE_IDLE) {
                // At rest on the last row the bars come back, since onScroll keeps them as they
                // are there when content moved up.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    barsHidden = false;
                    ViewAnimationHelper.fadeIn(CourseDetailActivity.this, favoriteImage);
                    ViewAnimationHelper.fadeIn(CourseDetailActivity.this, backButton);
                    if (!isFromDownloaded() || downloadedCourse == null || !downloadedCourse.getAuthor().getUserId().equals(AccountManager.getInstance().getUserId())) {
                        ViewAnimationHelper.fadeIn(CourseDetailActivity.this, moreButton);
                    }
                    if (course != null && !isFromDownloaded() && course.isDownloadAble()) {
                        ViewAnimationHelper.fadeIn(CourseDetailActivity.this, downloadButton);
                    }
                    ViewAnimationHelper.slideInBottom(CourseDetailActivity.this, bottomBar);
                }
                // Ad playback is rechecked only at rest, not on every scroll step.
                updateAdPlayback();
            }
        }
    };

    /**
     * Latest list scroll state, set by scrollListener.
     */
    int scrollingState = 0;

    /**
     * Ad object from loadAd, nulled in onDestroy; adLoaded is true only after a load with both
     * title and body, and gates playback and attaching the ad to the adapter.
     */
    NativeAd nativeAd = null;
    boolean adLoaded = false;

    /**
     * Connectivity listener for offline mode. Connectivity broadcasts are sticky, so registering
     * delivers the current state at once. networkType starts at -1, so that first call always
     * acts, and later calls act only when the type changes.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        public int networkType = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = NetworkUtil.getNetworkType(context);
            if (networkType != type) {
                networkType = type;

                // Losing the network disables the controls. Type 1 or 0 fetches the course and
                // comments if none have arrived yet, or otherwise enables the controls again.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    setControlsEnabled(false);
                } else if (networkType == 1 || networkType == 0) {
                    if (course == null) {
                        loadCourseDetail();
                        loadComments(0.1F);
                    } else {
                        setControlsEnabled(true);
                    }
                }
            }
        }
    }

}
