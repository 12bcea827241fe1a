/*
 * Binds a mixed list of course rows and native-ad rows for an Android ListView, and handles the
 * actions a course row offers: opening details, author pages and comments, sharing, following,
 * liking, and the edit/delete menu on the user's own posts. getView picks an AdViewHolder or a
 * CourseViewHolder by view type. Course holders read items by their current position, change the
 * shared items list at once, then call FriendApi or UserApi, and roll the change back in the error
 * callbacks. Editing a course runs from the menu through loadCourseDetail and openEditorForCourse
 * into confirmListener, which builds a Draft in CourseDatabase and opens EditActivity. The public
 * update and remove methods apply outside changes to matching items and redraw only when something
 * changed.
 */
package cn.welsadex.course.control.course;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.listview.BaseListAdapter;
import cn.welsadex.course.common.widget.menu.ItemClickListener;
import cn.welsadex.course.common.widget.menu.dialog.MenuDialog;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.comment.CommentActivity;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.events.CourseItemEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.control.me.draft.DeleteDraftFileTask;
import cn.welsadex.course.control.newdonwload.DownloadHelper2;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.editor.EditActivity;
import cn.welsadex.course.control.publish.editor.EditorPrefs;
import cn.welsadex.course.control.upload.UploadService;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.ToastUtil;

import com.torrobex.sdk.NativeAd;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CourseListAdapter extends BaseListAdapter {
    private static final String TAG = "ListCourseAdapter";

    /**
     * String resource ids for the row menu: index 0 edit, 1 delete, 2 cancel. The ids double as
     * action codes, so actionTypes entries are compared against these values, never against menu
     * indexes.
     */
    private static final int[] menuActions = new int[] {R.string.edit, R.string.delete, R.string.cancel};

    private Context context;
    private LayoutInflater inflater;
    private List<CourseItem> items;

    /**
     * Built on first need and reused for later re-edit prompts; its listener reads currentCourse,
     * so that field must be set before the dialog is shown.
     */
    private ConfirmDialog2 confirmDialog;
    /**
     * The course last passed to openEditorForCourse; the confirmListener buttons turn it into a
     * draft.
     */
    private CourseDetail currentCourse;
    private LoadingDialog2 progressDialog;
    /**
     * Cover size requested from ImageLoader: the full screen width, with the height derived from
     * it by AspectRatio.scaleBy9x16.
     */
    private int coverWidth;
    private int coverHeight;
    private int avatarSize;
    private int accentColor;
    private int accentColorAlt;
    private int transparentColor;

    /**
     * Menu entries of the sheet currently shown, as menuActions ids in display order;
     * menuActionListener maps a tapped index back through this array. Every showMoreMenu call that
     * builds a sheet rewrites it.
     */
    private int[] actionTypes;
    /**
     * Non-null only while a menu sheet is open; showMoreMenu will not open another until the
     * dismiss listener clears it.
     */
    private MenuDialog actionSheet;

    /**
     * 标识来打开CourseActivity的来源
     */
    private int openCourseSource;
    /**
     * 用户页或者话题页的来源Id
     */
    private String openCourseSourceId;

    /**
     * One native ad shared by all ad rows; while it is null, newly inflated ad rows collapse to
     * zero height.
     */
    NativeAd nativeAd = null;
    /**
     * A single media view shared by all ad rows; initAdViews moves it into whichever ad row was
     * inflated last.
     */
    NativeAd.MediaView mediaView = null;

    boolean adEnabled = true;
    private String openCourseSourceExtra;
    private int openCourseSourceIndex;
    /**
     * Position of the row most recently passed through getView while animation was on; only rows
     * beyond it slide in.
     */
    private int lastAnimatedPosition = -1;
    /**
     * When true, getView slides rows in; the update, delete and remove paths refresh with it set
     * to false, so a data change does not replay the animation.
     */
    private boolean animateItems = false;
    /**
     * Last position at which an ad row was bound, -1 until then; read through getAdPosition.
     */
    private int adPosition = -1;

    /**
     * Handles the choice offered when an edited course already has a local draft: negative
     * continues that draft, positive discards it and starts fresh from currentCourse. Both buttons
     * send a logged-out user to the login screen instead.
     */
    private ConfirmDialog2.ConfirmDialogListener confirmListener = new ConfirmDialog2.ConfirmDialogListener() {
        // Continue editing: the existing draft is reset to zero values and reopened in the editor.
        @Override
        public void onNegative(DialogInterface dialog) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(context);
            } else {
                // Looked up again at tap time; if no draft exists for the course, the else branch
                // builds one from currentCourse, as openEditorForCourse does.
                Draft draft = CourseDatabase.getInstance(context).getDaoSession().getDraftDao()
                        .loadByCourseId(currentCourse.getId());
                if (draft != null) {
                    // State, progress, step, priority and mobile-network fields all go back to 0
                    // and the time moves to now, so the reopened draft starts from zero values
                    // rather than its earlier upload progress.
                    draft.setState(0);
                    draft.setTime(System.currentTimeMillis());
                    draft.setProgress(0);
                    draft.setStep(0);
                    draft.setIsPrior(0);
                    draft.setMobileNet(0);

                    CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(draft);

                    // UploadService is told about the draft id only when an instance is running.
                    if (UploadService.getRunningInstance() != null) {
                        UploadService.getRunningInstance().onDraftRemoved(draft.getId());
                    }

                    // DraftUpdate type 2 is the same event every path here posts after saving a
                    // draft it is about to open in the editor.
                    EventBus.getDefault().post(new DraftUpdate(2, draft));
                    EditActivity.startFromDraft(context, draft);
                } else {
                    // The empty draft is inserted first so the database assigns its key;
                    // courseToDraft then builds the real draft under that id, and the second
                    // insertOrReplace overwrites the empty row.
                    Draft newDraft = new Draft();
                    CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(newDraft);

                    draft = MediaItemParseUtil.courseToDraft(currentCourse,
                            newDraft.getId());
                    CourseDatabase.getInstance(context).getDaoSession().getDraftDao()
                            .insertOrReplace(draft);

                    EventBus.getDefault().post(new DraftUpdate(2, draft));
                    EditActivity.startFromDraft(context, draft);
                }
            }
        }

        // Re-edit from scratch: the old draft row, its upload registration and its files are
        // removed, then a new draft is built from currentCourse.
        @Override
        public void onPositive(DialogInterface dialog) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(context);
            } else {
                // The new empty draft is inserted before the old one is deleted, so its key comes
                // from the database, as in onNegative.
                Draft newDraft = new Draft();
                CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(newDraft);

                Draft oldDraft = CourseDatabase.getInstance(context).getDaoSession().getDraftDao()
                        .loadByCourseId(currentCourse.getId());
                if (oldDraft != null) {
                    CourseDatabase.getInstance(context).getDaoSession().getDraftDao().delete(oldDraft);

                    // Here only a draft in state 3 is reported to a running UploadService, while
                    // onNegative reports the draft whatever its state.
                    if (oldDraft.getState() == 3 && UploadService.getRunningInstance() != null) {
                        UploadService.getRunningInstance().onDraftRemoved(oldDraft.getId());
                    }

                    // File cleanup is queued as a job, keyed by the current user id and the old
                    // draft id, after the database row is already gone.
                    JobManagerHolder.getInstance().addJob(
                            new DeleteDraftFileTask(StoragePathUtil.getNamedDraftPath(context,
                                    AccountManager.getInstance().getUserId(), oldDraft.getId())));

                    // DraftUpdate type 1 is posted for the removed draft, type 2 below for the new
                    // one.
                    EventBus.getDefault().post(new DraftUpdate(1, oldDraft));
                }

                Draft draft = MediaItemParseUtil.courseToDraft(currentCourse,
                        newDraft.getId());
                CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(draft);

                EventBus.getDefault().post(new DraftUpdate(2, draft));
                EditActivity.startFromDraft(context, draft);
            }
        }
    };

    /**
     * sourceForOpenCourse selects how rows report their origin when opening details, comments and
     * author pages, sharing, following and liking; the source id, extra and index arrive later
     * through setSourceId and setSource.
     */
    public CourseListAdapter(Context context, int sourceForOpenCourse) {
        init(context);
        this.openCourseSource = sourceForOpenCourse;
    }

    /**
     * Inflates item_list_course only when no recycled view is given; a recycled view already
     * carries its CourseViewHolder as its tag, and the two view types keep ad and course views
     * apart so that cast holds.
     */
    private View getCourseView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_course, parent, false);
            viewHolder = new CourseViewHolder();
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseViewHolder) convertView.getTag();
        }
        // The holder moves to the new position before bindData, because bindData, loadCover and
        // the click handlers all read items.get(position).
        viewHolder.setPosition(position);
        viewHolder.bindData();
        return convertView;
    }

    /**
     * Caches the inflater, the cover and avatar sizes and the theme colours once per adapter; the
     * sizes are passed to ImageLoader on each image load.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        coverWidth = ScreenUtils2.getScreenWidth(context);
        coverHeight = AspectRatio.scaleBy9x16(coverWidth);
        avatarSize = context.getResources().getDimensionPixelSize(
                R.dimen.item_course_userinfo_avatar_size);
        accentColor = context.getResources().getColor(R.color.theme_complementary_colour);
        accentColorAlt = context.getResources().getColor(R.color.theme_complementary_colour2);
        transparentColor = context.getResources().getColor(R.color.transparent);
    }

    /**
     * Starts the row 100 pixels below its place and slides it up over 500 ms.
     */
    private void animateIn(View view) {
        view.setTranslationY(100);
        view.animate().translationY(0).setDuration(500).start();
    }

    /**
     * Fetches the full CourseDetail for the tapped item and hands it to openEditorForCourse.
     * Returns without feedback when logged out; otherwise the progress dialog stays up until a
     * callback hides it.
     */
    private void loadCourseDetail(CourseItem courseItem) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        showProgress(context.getString(R.string.please_wait));
        CourseApi2.getInstance().getCourseDetail(courseItem.getId(),
                new BaseApi.ApiCallback<CourseDetail>() {
                    @Override
                    public void onSuccess(CourseDetail model, Object extra) {
                        // The callbacks cast context to BaseActivity, so this adapter must be
                        // built with a BaseActivity; once that activity reports it is destroyed,
                        // nothing more is done.
                        if (!((BaseActivity) context).hasDestroyed()) {
                            hideProgress();
                            openEditorForCourse(model);
                        }
                    }

                    @Override
                    public void onError(Exception e, Object extra) {
                        if (!((BaseActivity) context).hasDestroyed()) {
                            e.printStackTrace();
                            hideProgress();
                            // 1803错误码表明课程被删除
                            if (BaseApi.getErrorCode(e) == 1803) {
                                ToastUtil.showLongToast(context, R.string.course_has_been_deleted);
                            } else {
                                ToastUtil
                                        .showLongToast(context, R.string.load_course_detail_fail);
                            }
                        }
                    }
                }, TAG);
    }

    /**
     * Ad rows share one layout; the holder and its ad binding are created only when a new view is
     * inflated.
     */
    private View getAdView(final int position, View convertView, ViewGroup parent) {
        AdViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_recommand_ads, parent, false);
            viewHolder = new AdViewHolder();
            viewHolder.initAdViews(convertView);
            // bindAd runs only here, so a recycled ad view keeps the binding it got when first
            // inflated, and a later setNativeAd reaches only newly inflated ad rows.
            viewHolder.bindAd();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdViewHolder) convertView.getTag();
        }
        // Records the position of the most recently bound ad row for getAdPosition.
        adPosition = position;
        viewHolder.setPosition(position);
        return convertView;
    }

    /**
     * Does nothing for a null course or a logged-out user. Without a local draft for this course
     * it creates one and opens the editor directly; with one it asks whether to continue or
     * restart, and confirmListener does the rest.
     */
    private void openEditorForCourse(CourseDetail course) {
        if (course != null && AccountManager.getInstance().isLoggedIn()) {
            // Stored before any dialog is shown, because confirmListener reads this field when a
            // button is pressed.
            this.currentCourse = course;
            if (CourseDatabase.getInstance(context).getDaoSession().getDraftDao()
                    .loadByCourseId(course.getId()) == null) {
                Draft newDraft = new Draft();
                CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(newDraft);

                Draft draft = MediaItemParseUtil.courseToDraft(course, newDraft.getId());
                CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(draft);

                EventBus.getDefault().post(new DraftUpdate(2, draft));
                EditActivity.startFromDraft(context, draft);
            } else {
                // 已有草稿时让用户选择继续编辑还是重新编辑
                if (confirmDialog == null) {
                    // Built once with confirmListener; later calls reuse it and show it only if it
                    // is not already visible, so two prompts never stack.
                    ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(
                            context);
                    builder.setTitle(R.string.tip);
                    builder.setMessage(R.string.reedit_tips);
                    builder.setNeutralButton(R.string.cancel);
                    builder.setNegativeButton(R.string.reedit_continue);
                    builder.setPositiveButton(R.string.reedit);
                    builder.setListener(confirmListener);
                    confirmDialog = builder.build();
                }
                if (!confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
            }
        }
    }

    /**
     * Views of one ad row; the media view inside it is the adapter-wide mediaView, not a per-row
     * view.
     */
    private final class AdViewHolder {
        private View adView;
        private TextView adTitleText;
        private RelativeLayout adContainer;
        private int position;


        /**
         * With no ad loaded, the row height is forced to 0 so it takes no space. Otherwise the
         * title is set and the shared ad is registered for clicks on this row.
         */
        void bindAd() {
            if (nativeAd == null) {
                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                lp.height = 0;
                adView.setLayoutParams(lp);
            } else {
                adTitleText.setText(nativeAd.getAdTitle());
                mediaView.setNativeAd(nativeAd);


                // Video ads drop any earlier view registration and register only the title as
                // click target; image ads register the title and the media view.
                if (nativeAd.hasVideoContent()) {
                    // 影片 ad
                    nativeAd.unregisterView();
                    nativeAd.registerViewForInteraction(adView, Arrays.asList(new View[] {adTitleText}));
                } else {
                    // 一般圖片
                    nativeAd.registerViewForInteraction(adView, Arrays.asList(new View[] {adTitleText, mediaView}));
                }
            }
        }

        void setPosition(int position) {
            this.position = position;
        }

        /**
         * Must run before bindAd, which relies on adView, adTitleText and mediaView being set.
         */
        public void initAdViews(View convertView) {
            adView = convertView;
            adTitleText = (TextView) convertView.findViewById(R.id.item_ads_title_text);
            adContainer = (RelativeLayout) convertView.findViewById(R.id.item_ads_container);
            // The first ad row creates the shared media view; later rows take it over from its
            // current parent.
            if (mediaView == null) {
                // Create native UI using the ad metadata.
                mediaView = new NativeAd.MediaView(adView.getContext());
            } else {
                // 需要處理原本有 ad，但是要換到另一組的狀況
                ViewParent parent = mediaView.getParent();
                // A View can have only one parent, so addView below would throw if the media view
                // were still attached to an earlier ad row.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mediaView);
                }
            }
            adContainer.addView(mediaView);
        }
    }

    /**
     * Views of one course row; the holder is also the click listener for the row's tappable parts.
     * It travels with the row view as its tag and is moved to new positions as the list recycles
     * views.
     */
    private class CourseViewHolder implements View.OnClickListener {
        View clickedLayout;
        View avatarLayout;
        ImageView avatarImage;
        ImageView providerImage;
        TextView nameText;
        View followLayout;
        ImageView followImage;
        TextView followText;
        View moreImage;
        View repostLayout;
        ImageView coverImage;
        View coverVideoFlag;
        View priceLayout;
        TextView priceText;
        TextView originalPriceText;
        TextView titleText;
        View bottomRepostLayout;
        View bottomCommentLayout;
        View bottomLikeLayout;
        TextView repostNumText;
        TextView commentNumText;
        TextView likeNumText;
        ImageView likeImage;
        /**
         * Index into items for the row currently shown; getCourseView updates it on every bind.
         */
        int position;

        /**
         * Clears actionSheet when the sheet closes, so showMoreMenu can open a new one.
         */
        private DialogInterface.OnDismissListener menuDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionSheet = null;
            }
        };

        /**
         * Receives the tapped menu index; actionTypes turns it into a menuActions id. A missing
         * actionTypes or the cancel entry does nothing.
         */
        private ItemClickListener menuActionListener = new ItemClickListener() {
            @Override
            public void onClick(int position) {
                if (actionTypes != null && actionTypes[position] != menuActions[2]) {
                    // CourseViewHolder.this.position is the row's item index, not the menu index
                    // passed in as position.
                    final CourseItem item = items.get(CourseViewHolder.this.position);
                    if (actionTypes[position] == menuActions[0]) {
                        // The first re-edit shows a tip; the detail is loaded only after the user
                        // confirms it, and the tip is marked done at that moment. Later re-edits
                        // load at once.
                        if (EditorPrefs.isFirstReedit(context)) {
                            ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(
                                    context);
                            builder.setTitle(R.string.tip);
                            builder.setMessage(R.string.first_reedit_tips);
                            builder.setPositiveButton(R.string.i_know);
                            builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {

                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    EditorPrefs.setFirstReeditDone(context);
                                    loadCourseDetail(item);
                                }
                            });
                            builder.show();

                        } else {
                            loadCourseDetail(item);
                        }
                    } else if (actionTypes[position] == menuActions[1]) {
                        // Deletion first asks for confirmation; only the positive button acts.
                        new ConfirmDialog2.ConfirmDialogBuilder(context).setTitle(R.string.tip)
                                .setMessage(R.string.sure_to_delete_course)
                                .setNegativeButton(R.string.dialog_no).setPositiveButton(R.string.dialog_yes)
                                .setListener(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                        // Reposts and own courses use different calls and remove
                                        // different entries: deleteRepost matches reposted items,
                                        // deleteOwnCourse non-reposted ones.
                                        if (item.isRepost()) {
                                            deleteRepost(item.getId());
                                        } else {
                                            deleteOwnCourse(item.getId());
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }
        };

        /**
         * The follow mark was already cleared in onClick; the item returns as extra. Success
         * lowers the account's follow count and broadcasts DELETE with the author id; failure
         * restores the mark, redraws and shows a toast.
         */
        private BaseApi.ApiCallback<JSONObject> unfollowCallback = new BaseApi.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject model, Object extra) {
                Logger.debug(TAG, "\u53d6\u6d88\u5173\u6ce8\u6210\u529f\u4e86");
                CourseItem item = (CourseItem) extra;
                if (item != null) {
                    AccountManager.getInstance().decrementFollowNum(context);
                    // SyncEvent carries the author id, which updateFollowState matches against
                    // each item's author.
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.DELETE, item.getAuthor().getId()));
                }
            }

            @Override
            public void onError(Exception e, Object extra) {
                e.printStackTrace();
                CourseItem item = (CourseItem) extra;
                if (item != null) {
                    item.getAuthor().addAttent();
                    setAnimateItemsAndRefresh(false);
                    ToastUtil.showLongToast(context, R.string.del_attent_failed);
                }
            }
        };

        /**
         * Mirror of unfollowCallback: success raises the follow count and broadcasts ADD, failure
         * removes the follow mark onClick had set.
         */
        private BaseApi.ApiCallback<JSONObject> followCallback = new BaseApi.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject model, Object extra) {
                Logger.debug(TAG, "\u52a0\u5173\u6ce8\u6210\u529f\u4e86");
                CourseItem item = (CourseItem) extra;
                if (item != null) {
                    AccountManager.getInstance().incrementFollowNum(context);
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.ADD, item.getAuthor().getId()));
                }
            }

            @Override
            public void onError(Exception e, Object extra) {
                e.printStackTrace();
                CourseItem item = (CourseItem) extra;
                if (item != null) {
                    // Undoes the addAttent that onClick applied before the request.
                    item.getAuthor().delAttent();
                    setAnimateItemsAndRefresh(false);
                    ToastUtil.showLongToast(context, R.string.add_attent_failed);
                }
            }
        };

        /**
         * Reached after onClick has already cleared the like and lowered the count. Success posts
         * a DISLIKE reaction for other listeners; failure puts the like back.
         */
        private BaseApi.ApiCallback<String> dislikeCallback = new BaseApi.ApiCallback<String>() {
            @Override
            public void onSuccess(String model, Object extra) {
                Logger.debug(TAG, "dislike success");
                CourseItem item = (CourseItem) extra;
                if (item != null) {
                    EventBus.getDefault()
                            .post(new Events.ReactionHolder(item.getId(),
                                    Events.ReactionHolder.ReactionType.DISLIKE));
                }
            }

            @Override
            public void onError(Exception e, Object extra) {
                // Unlike the follow callbacks, these like callbacks skip the rollback once the
                // BaseActivity is destroyed.
                if (!((BaseActivity) context).hasDestroyed()) {
                    e.printStackTrace();
                    CourseItem item = (CourseItem) extra;
                    if (item != null) {
                        // Adds back the one like removed in onClick and sets the flag again. Error
                        // code 1202 gets its own message, any other failure the generic dislike
                        // one.
                        item.setLikeNum(item.getLikeNum() + 1);
                        item.setIsLiked(true);
                        setAnimateItemsAndRefresh(false);
                        if (BaseApi.getErrorCode(e) == 1202) {
                            ToastUtil.showLongToast(context, R.string.course_operaton_failed_tips);
                        } else {
                            ToastUtil.showLongToast(context, R.string.dislike_failed);
                        }
                    }
                }
            }
        };

        /**
         * Counterpart of dislikeCallback for a like that onClick already applied.
         */
        private BaseApi.ApiCallback<String> likeCallback = new BaseApi.ApiCallback<String>() {
            @Override
            public void onSuccess(String model, Object extra) {
                Logger.debug(TAG, "like success");
                CourseItem item = (CourseItem) extra;
                if (item != null) {
                    EventBus.getDefault().post(
                            new Events.ReactionHolder(item.getId(),
                                    Events.ReactionHolder.ReactionType.LIKE));
                }
            }

            @Override
            public void onError(Exception e, Object extra) {
                if (!((BaseActivity) context).hasDestroyed()) {
                    e.printStackTrace();
                    CourseItem item = (CourseItem) extra;
                    if (item != null) {
                        // The rollback floors at 0, so a count of 0 stays 0 rather than going to
                        // -1.
                        item.setLikeNum(Math.max(0, item.getLikeNum() - 1));
                        item.setIsLiked(false);
                        setAnimateItemsAndRefresh(false);
                        if (BaseApi.getErrorCode(e) == 1202) {
                            ToastUtil.showLongToast(context, R.string.course_operaton_failed_tips);
                        } else {
                            ToastUtil.showLongToast(context, R.string.like_failed);
                        }
                    }
                }
            }
        };

        private void setPosition(int position) {
            this.position = position;
        }

        /**
         * Source 17 opens comments with category 8 plus the extra and index from setSource; other
         * sources map to a comeFrom code: 8 to 3, 0 to 0, 1 to 1, 13 to 5, 12 to 4, anything else
         * -1.
         */
        private void openComments(Context context, String courseId, int position) {
            int comeFrom = -1;

            if (openCourseSource == 17) {
                CommentActivity.startWithCategory(context, courseId, openCourseSourceExtra,
                        8, openCourseSourceIndex, this.position);
            } else {
                if (openCourseSource == 8) {
                    comeFrom = 3;
                } else if (openCourseSource == 0) {
                    comeFrom = 0;
                } else if (openCourseSource == 1) {
                    comeFrom = 1;
                } else if (openCourseSource == 13) {
                    comeFrom = 5;
                } else if (openCourseSource == 12) {
                    comeFrom = 4;
                }

                CommentActivity.startWithUserSource(context, courseId, openCourseSourceId,
                        comeFrom, position);
            }
        }

        /**
         * Sources 8 and 17 use the long shareCourse form with action 3 or 6 and the source extra,
         * index and id; the rest map 0 to 0, 1 to 1, 13 to 5, 12 to 4, else -1, and use the short
         * form.
         */
        private void shareCourse2(Course course, int position) {
            int action = -1;

            if (openCourseSource == 8) {
                action = 3;
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).shareCourse(course, action, openCourseSourceExtra,
                            openCourseSourceIndex, position, openCourseSourceId);
                }
            } else if (openCourseSource == 17) {
                action = 6;
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).shareCourse(course, action, openCourseSourceExtra,
                            openCourseSourceIndex, position, openCourseSourceId);
                }
            } else {
                if (openCourseSource == 0) {
                    action = 0;
                } else if (openCourseSource == 1) {
                    action = 1;
                } else if (openCourseSource == 13) {
                    action = 5;
                } else if (openCourseSource == 12) {
                    action = 4;
                }
                // Nothing is shared when context is not a BaseActivity.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).shareCourse(course, action, position);
                }
            }
        }

        /**
         * The item is passed as request extra so followCallback can reach its author on success or
         * failure. Source 17 follows with category 8 plus extra and index; other sources use
         * source code 0 with the row position.
         */
        private void followAuthor(CourseItem item) {
            if (openCourseSource == 17) {
                FriendApi.getInstance().followUserWithCategory(
                        AccountManager.getInstance().getUserId(),
                        item.getAuthor().getId(),
                        AccountManager.getInstance().getToken(), 8,
                        openCourseSourceExtra, openCourseSourceIndex, position, followCallback,
                        item);
            } else {
                FriendApi.getInstance().followUserWithSource(
                        AccountManager.getInstance().getUserId(),
                        item.getAuthor().getId(),
                        AccountManager.getInstance().getToken(),
                        0,
                        position,
                        followCallback,
                        item);
            }
        }

        /**
         * Source 17 sends category 6 with extra, index and row position; otherwise the same
         * comeFrom mapping as openComments applies, sent with the source id.
         */
        private void likeCourse(CourseItem item, int position) {
            int comeFrom = -1;
            if (openCourseSource == 17) {
                UserApi.getInstance().requestWithCategorySource(item.getId(),
                        6,
                        openCourseSourceExtra,
                        openCourseSourceIndex,
                        this.position,
                        likeCallback,
                        item);
            } else {
                if (openCourseSource == 8) {
                    comeFrom = 3;
                } else if (openCourseSource == 0) {
                    comeFrom = 0;
                } else if (openCourseSource == 1) {
                    comeFrom = 1;
                } else if (openCourseSource == 13) {
                    comeFrom = 5;
                } else if (openCourseSource == 12) {
                    comeFrom = 4;
                }
                UserApi.getInstance().requestWithOpSource(item.getId(), comeFrom, position,
                        openCourseSourceId, likeCallback, item);
            }
        }

        /**
         * The user's own posts show the more button instead of a follow button. For other authors,
         * source 8 hides the follow button; otherwise it shows one of three looks: follow (also
         * used when logged out), mutual follow, or already following.
         */
        private void updateFollowButton(BaseUser author) {
            if (isLoggedIn() && AccountManager.getInstance().getUserId().equals(author.getId())) {
                moreImage.setVisibility(View.VISIBLE);
                followLayout.setVisibility(View.GONE);
            } else {
                moreImage.setVisibility(View.GONE);
                // Only source 8 hides the follow button for other users' posts.
                if (8 == openCourseSource) {
                    followLayout.setVisibility(View.GONE);
                } else {
                    followLayout.setVisibility(View.VISIBLE);
                    if (!isLoggedIn()) {
                        followText.setText(R.string.title_attent);
                        followText.setTextColor(context.getResources().getColor(
                                R.color.theme_complementary_colour));
                        followImage.setVisibility(View.VISIBLE);
                        followImage.setImageResource(R.drawable.follow);
                        followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
                    } else {
                        // Mutual follow is tested before isMyAttent, so an author with both flags
                        // shows the mutual label.
                        if (author.isAttentEach()) {
                            followText.setText(R.string.attent_each);
                            followText.setTextColor(context.getResources().getColor(
                                    R.color.followed_each_other_text_color));
                            followImage.setVisibility(View.GONE);
                            followImage.setImageResource(R.drawable.followed_each_other);
                            followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
                        } else if (author.isMyAttent()) {
                            followText.setText(R.string.attent_already);
                            followText.setTextColor(context.getResources().getColor(
                                    R.color.followed_text_color));
                            followImage.setVisibility(View.GONE);
                            followImage.setImageResource(R.drawable.followed);
                            followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
                        } else {
                            followText.setText(R.string.title_attent);
                            followText.setTextColor(context.getResources().getColor(
                                    R.color.theme_complementary_colour));
                            followImage.setVisibility(View.VISIBLE);
                            followImage.setImageResource(R.drawable.follow);
                            followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
                        }
                    }
                }
            }
        }

        /**
         * Source 17 opens the page with code 14 and the setSource extra and index; otherwise
         * sources 0 and 1 pass through, any other becomes -1, and the course id is added.
         */
        private void openAuthorPage(String userId, String courseId, int position) {
            int comeFrom = -1;
            if (openCourseSource == 17) {
                PersonalPageActivity.start(context, userId, 14,
                        openCourseSourceExtra, openCourseSourceIndex, position);
            } else {
                if (openCourseSource == 0) {
                    comeFrom = 0;
                } else if (openCourseSource == 1) {
                    comeFrom = 1;
                }

                PersonalPageActivity.start(context, userId, comeFrom, position, courseId);
            }
        }

        /**
         * Builds the menu for the row's item and stores it in actionTypes, so menuActionListener
         * can decode the tapped index.
         */
        private void showMoreMenu() {
            // A tap while a sheet is already open is ignored.
            if (actionSheet == null) {
                CourseItem refreshItem = items.get(position);

                // Reposts get delete and cancel; original courses also get edit first.
                if (refreshItem.isRepost()) {
                    actionTypes = new int[] {
                            menuActions[1], menuActions[2]
                    };
                } else {
                    actionTypes = new int[] {
                            menuActions[0], menuActions[1], menuActions[2]
                    };
                }

                actionSheet = MenuDialog.createFromResources(
                        context,
                        actionTypes,
                        null,
                        menuActionListener,
                        R.style.animation_bottom_dialog_style);
                // The dismiss listener is what later allows the next menu to open.
                actionSheet.setOnDismissListener(menuDismissListener);
                actionSheet.show();
            }
        }

        private void setLikeIcon(boolean isLiked) {
            likeImage.setImageResource(isLiked ? R.drawable.course_item_liked
                    : R.drawable.course_item_like);
        }

        /**
         * Fills a row from items.get(position); images go through loadCover, and the follow button
         * through updateFollowButton.
         */
        void bindData() {

            CourseItem courseItem = items.get(position);
            BaseUser author = courseItem.getAuthor();

            BaseUser.setVerifyView(providerImage, author.isProvider(), author.getId(),
                    R.drawable.icon_verify);
            nameText.setText(author.getName());

            updateFollowButton(author);
            repostLayout.setVisibility(courseItem.isRepost() ? View.VISIBLE : View.GONE);
            // While isScrolling() is true, placeholders are shown; onScrollIdle later calls
            // loadCover(false) for course rows once scrolling stops.
            loadCover(isScrolling());
            coverVideoFlag.setVisibility(courseItem.isHasVideo() ? View.VISIBLE : View.GONE);
            // The price row hides only when both prices are 0. The struck-through original price
            // shows only when it is positive and above the current price: price 50 with original
            // 80 shows both, original 40 or 0 shows the price alone.
            if (courseItem.getPrice() == 0 && courseItem.getOriginalPrice() == 0) {
                priceLayout.setVisibility(View.GONE);
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                priceText.setText(FileSizeUtil.formatYuanOneDecimal(courseItem.getPrice()));
                if (courseItem.getOriginalPrice() > 0
                        && courseItem.getOriginalPrice() > courseItem.getPrice()) {
                    originalPriceText.setVisibility(View.VISIBLE);
                    originalPriceText.setText(FileSizeUtil.formatYuanOneDecimal(courseItem.getOriginalPrice()));
                } else {
                    originalPriceText.setVisibility(View.GONE);
                }
            }
            titleText.setText(courseItem.getTitle());

            repostNumText.setText(Integer.toString(courseItem.getRepostNum()));
            commentNumText.setText(Integer.toString(courseItem.getCommentNum()));

            likeNumText.setText(Integer.toString(courseItem.getLikeNum()));
            setLikeIcon(courseItem.isLiked());
        }

        /**
         * Finds the row views once per inflated layout and makes this holder the click listener
         * for seven tappable parts; onClick tells them apart by identity.
         */
        void bindViews(View convertView) {
            clickedLayout = convertView.findViewById(R.id.clicked_layout);

            avatarLayout = convertView.findViewById(R.id.item_course_avatar_layout);
            avatarImage = (ImageView) convertView.findViewById(R.id.item_course_avatar_image);
            providerImage = (ImageView) convertView.findViewById(R.id.item_course_provider_image);
            nameText = (TextView) convertView.findViewById(R.id.item_course_name_text);
            followLayout = convertView.findViewById(R.id.item_course_follow_layout);
            followImage = (ImageView) convertView.findViewById(R.id.follow_image);
            followText = (TextView) convertView.findViewById(R.id.follow_text);
            moreImage = convertView.findViewById(R.id.item_course_more_image);

            repostLayout = convertView.findViewById(R.id.item_course_repost_layout);
            coverImage = (ImageView) convertView.findViewById(R.id.item_course_cover_image);
            coverVideoFlag = convertView
                    .findViewById(R.id.item_course_cover_video_flag_image);
            priceLayout = convertView.findViewById(R.id.item_course_price_layout);
            priceText = (TextView) convertView.findViewById(R.id.item_course_price_text);
            originalPriceText = (TextView) convertView
                    .findViewById(R.id.item_course_price_original_text);
            titleText = (TextView) convertView.findViewById(R.id.item_course_title_text);

            bottomRepostLayout = convertView.findViewById(R.id.item_course_bottom_repost_layout);
            bottomCommentLayout = convertView
                    .findViewById(R.id.item_course_bottom_comment_layout);
            bottomLikeLayout = convertView.findViewById(R.id.item_course_bottom_like_layout);
            repostNumText = (TextView) convertView
                    .findViewById(R.id.item_course_repost_num_text);
            commentNumText = (TextView) convertView
                    .findViewById(R.id.item_course_comment_num_text);
            likeNumText = (TextView) convertView.findViewById(R.id.item_course_like_num_text);
            likeImage = (ImageView) convertView.findViewById(R.id.item_course_like_image);

            clickedLayout.setOnClickListener(this);
            avatarLayout.setOnClickListener(this);
            followLayout.setOnClickListener(this);
            bottomRepostLayout.setOnClickListener(this);
            bottomCommentLayout.setOnClickListener(this);
            bottomLikeLayout.setOnClickListener(this);
            moreImage.setOnClickListener(this);

            // Set once per inflated view; the paint keeps the flag across later binds of recycled
            // rows.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        /**
         * usePlaceholder true shows the default avatar placeholder and a cover placeholder picked
         * by position modulo COVER_OPTIONS.length; with 3 options, position 7 would use entry 1.
         * Otherwise both images load at the cached sizes.
         */
        void loadCover(boolean usePlaceholder) {

            if (usePlaceholder) {
                avatarImage.setImageResource(ImageLoader.DEFAULT_OPTIONS.getPlaceholderResId());
                coverImage.setImageResource(DisplayOptions.COVER_OPTIONS[position % DisplayOptions.COVER_OPTIONS.length]
                        .getPlaceholderResId());

            } else {
                CourseItem courseItem = items.get(position);
                BaseUser author = courseItem.getAuthor();

                ImageLoader.with(context).displaySized(
                        author.getAvatarUrl(), avatarImage, avatarSize, avatarSize,
                        ImageLoader.DEFAULT_OPTIONS);

                // Cover type 0 loads the image URL; any other type loads the cover's video image
                // URL, with the same size and options.
                if (courseItem.getCover().getType() == 0) {
                    ImageLoader.with(context).displaySized(
                            courseItem.getCover().getImgUrl(), coverImage, coverWidth,
                            coverHeight,
                            DisplayOptions.COVER_OPTIONS[position % DisplayOptions.COVER_OPTIONS.length]);
                } else {
                    ImageLoader.with(context).displaySized(
                            courseItem.getCover().getVideoImgUrl(), coverImage, coverWidth,
                            coverHeight,
                            DisplayOptions.COVER_OPTIONS[position % DisplayOptions.COVER_OPTIONS.length]);
                }
            }

        }

        /**
         * Dispatches by the tapped view. Most actions first check that the item is still visible
         * and show a course-deleted toast if not; follow and like also need login and open
         * LoginActivity otherwise.
         */
        @Override
        public void onClick(View view) {
            final CourseItem item = items.get(position);

            if (view == clickedLayout) {
                // A hidden item cannot be opened; only the toast appears.
                if (item.isVisible()) {
                    openCourseDetail(item.getId(), position);
                } else {
                    ToastUtil.showToast(context, R.string.course_has_been_deleted);
                }
            } else if (view == avatarLayout) {
                openAuthorPage(item.getAuthor().getId(), item.getId(), position);
            } else if (view == followLayout) {
                // 没有登录
                if (!isLoggedIn()) {
                    // A logged-out tap is still sent to analytics before login opens.
                    AnalyticsHelper.onEvent(context, "eventID_click_followbutton");
                    openLogin();
                } else if (!item.isVisible()) {
                    ToastUtil.showToast(context, R.string.course_has_been_deleted);
                } else {
                    // 已经关注,处理取消关注
                    if (item.getAuthor().isMyAttent()) {
                        Logger.debug(TAG, "\u53d6\u6d88\u5173\u6ce8");
                        // Follow and unfollow change the author mark and redraw before the
                        // request, so the button flips at once; the callbacks undo it on failure.
                        item.getAuthor().delAttent();
                        setAnimateItemsAndRefresh(false);
                        FriendApi.getInstance().unfollowUser(AccountManager.getInstance().getUserId(),
                                item.getAuthor().getId(),
                                AccountManager.getInstance().getToken(), unfollowCallback, item);
                    } else {
                        // 处理加关注
                        Logger.debug(TAG, "\u52a0\u5173\u6ce8");
                        AnalyticsHelper.onEvent(context, "eventID_click_followbutton");
                        // The analytics event is sent only for follows, not for unfollows.
                        item.getAuthor().addAttent();
                        setAnimateItemsAndRefresh(false);
                        followAuthor(item);
                    }
                }

            } else if (view == bottomRepostLayout) {
                if (!item.isVisible()) {
                    ToastUtil.showToast(context, R.string.course_has_been_deleted);
                } else {
                    shareCourse2(item.getBaseCourse(), position);
                }
            } else if (view == bottomCommentLayout) {
                if (item.isVisible()) {
                    openComments(context, item.getId(), position);
                } else {
                    ToastUtil.showToast(context, R.string.course_has_been_deleted);
                }
            } else if (view == bottomLikeLayout) {
                if (!isLoggedIn()) {
                    AnalyticsHelper.onEvent(context, "eventID_click_likebutton");
                    openLogin();
                } else {
                    if (!item.isVisible()) {
                        ToastUtil.showToast(context, R.string.course_has_been_deleted);
                        return;
                    }
                    // Dislike path: icon, count (floored at 0) and flag change at once, and the
                    // request goes out with dislikeCallback ready to roll back.
                    if (item.isLiked()) {
                        Logger.debug(TAG, "dislike");
                        setLikeIcon(false);
                        item.setLikeNum(Math.max(0, item.getLikeNum() - 1));
                        item.setIsLiked(false);
                        likeNumText.setText(Integer.toString(item.getLikeNum()));
                        UserApi.getInstance().getCourseDetail(item.getId(), dislikeCallback, item);
                    } else {
                        Logger.debug(TAG, "like");

                        AnalyticsHelper.onEvent(context, "eventID_click_likebutton");
                        // The liked icon is set when the entry animation starts, and only if the
                        // item is still liked then, so a second tap that unliked it in between
                        // does not leave a liked icon.
                        AnimatorUtils.playEntryAnimation(likeImage, new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                if (item.isLiked()) {
                                    setLikeIcon(true);
                                }
                            }
                        });

                        // Count and flag change before the request; likeCallback undoes them on
                        // failure.
                        item.setLikeNum(item.getLikeNum() + 1);
                        item.setIsLiked(true);
                        likeNumText.setText(Integer.toString(item.getLikeNum()));
                        likeCourse(item, position);
                    }
                }
            } else if (view == moreImage) {
                showMoreMenu();
            }
        }
    }

    /**
     * Source 8 adds the source id, source 17 adds the setSource extra and index, other sources
     * pass only source and position.
     */
    private void openCourseDetail(String courseId, int position) {
        switch (openCourseSource) {
            case 8:
                CourseDetailActivity.launch(context, courseId, openCourseSource, position,
                        openCourseSourceId);
                break;
            case 17:
                CourseDetailActivity.launchFromTopicCategory(context, courseId, openCourseSource,
                        openCourseSourceExtra, openCourseSourceIndex, position);
                break;
            default:
                CourseDetailActivity.launch(context, courseId, openCourseSource, position);
                break;
        }
    }

    /**
     * Requires login. Calls getCourseResource for the course and, on success, removes the first
     * entry that is a course with that id, is a repost and belongs to the current user, then posts
     * a CourseItemEvent for it.
     */
    private void deleteRepost(final String courseId) {

        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(context);
            return;
        }
        showProgress(context.getString(R.string.deleting));
        CourseApi2.getInstance().getCourseResource(courseId, new BaseApi.ApiCallback<String>() {
            @Override
            public void onSuccess(String result, Object ext) {
                if (!((BaseActivity) context).hasDestroyed()) {
                    hideProgress();
                    // The loop breaks right after remove, so shifted indices are never read and at
                    // most one entry is removed.
                    for (int i = 0; i < items.size(); i++) {
                        CourseItem tempItem = items.get(i);
                        if (tempItem.isTypeCourse()
                                && tempItem.getId().equals(courseId)
                                && tempItem.isRepost()
                                && tempItem.getAuthor().getId()
                                .equals(AccountManager.getInstance().getUserId())) {

                            items.remove(i);
                            setAnimateItemsAndRefresh(false);

                            EventBus.getDefault().post(new CourseItemEvent(tempItem));

                            break;
                        }
                    }
                    ToastUtil.showToast(context, R.string.delete_course_success);
                }

            }

            @Override
            public void onError(Exception e, Object extra) {
                if (!((BaseActivity) context).hasDestroyed()) {
                    hideProgress();
                    ToastUtil.showToast(context, R.string.delete_course_faiure);
                }
            }
        }, TAG);
    }

    /**
     * Same shape as deleteRepost, but calls getPublished, matches a non-repost entry and posts a
     * CourseEvent with its base course.
     */
    private void deleteOwnCourse(final String courseId) {

        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(context);
            return;
        }
        AnalyticsHelper.onEvent(context, "eventID_click_courseDeleteButton");
        showProgress(context.getString(R.string.deleting));

        CourseApi2.getInstance().getPublished(courseId,
                new BaseApi.ApiCallback<String>() {
                    @Override
                    public void onSuccess(String result, Object ext) {
                        // Local downloads of the course are deleted on success even when the
                        // activity is already destroyed; only the list and dialog work is skipped
                        // then.
                        DownloadHelper2.deleteDownload(context, courseId);
                        if (!((BaseActivity) context).hasDestroyed()) {
                            hideProgress();
                            for (int i = 0; i < items.size(); i++) {
                                CourseItem tempItem = items.get(i);
                                if (tempItem.isTypeCourse()
                                        && tempItem.getId().equals(courseId)
                                        && !tempItem.isRepost()
                                        && tempItem.getAuthor().getId()
                                        .equals(AccountManager.getInstance().getUserId())) {

                                    items.remove(i);

                                    setAnimateItemsAndRefresh(false);

                                    EventBus.getDefault().post(new CourseEvent(tempItem.getBaseCourse()));

                                    break;

                                }
                            }
                            ToastUtil.showToast(context, R.string.delete_course_success);
                        }

                    }

                    @Override
                    public void onError(Exception e, Object extra) {
                        if (!((BaseActivity) context).hasDestroyed()) {
                            hideProgress();
                            ToastUtil.showToast(context, R.string.delete_course_faiure);
                        }
                    }
                }, TAG);
    }

    /**
     * One progress dialog per adapter; a repeat call only changes its message, and show is skipped
     * while it is visible.
     */
    private void showProgress(String hintText) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(context, null, hintText, true, false, null);
        } else {
            progressDialog.setMessage(hintText);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Applies a comment change to every course item with the event's id: ADD adds one, DELETE
     * subtracts one floored at 0, any other action sets the event's count. Returns null for a null
     * event or list, else the changed items, possibly empty.
     */
    public List<CourseItem> updateCommentCount(Events.ChangeRecord event) {
        if (event == null || items == null) {
            return null;
        }
        List<CourseItem> updatedItems = new ArrayList<>();
        boolean updated = false;
        for (CourseItem item : items) {
            if (item.isTypeCourse() && item.getId().equals(event.getValue())) {
                updated = true;
                if (event.getType() == Events.ChangeRecord.ChangeAction.ADD) {
                    item.setCommentNum(item.getCommentNum() + 1);
                } else if (event.getType() == Events.ChangeRecord.ChangeAction.DELETE) {
                    item.setCommentNum(Math.max(0, item.getCommentNum() - 1));
                } else {
                    item.setCommentNum(event.getCount());
                }
                updatedItems.add(item);
            }
        }

        // Redraws only when at least one item matched.
        if (updated) {
            setAnimateItemsAndRefresh(false);
        }
        return updatedItems;
    }

    /**
     * Applies a like or dislike only to items whose liked flag differs, so an item already flipped
     * by onClick, such as the one whose reaction likeCallback just posted, is left alone and its
     * count is not changed twice.
     */
    public List<CourseItem> updateLikeState(Events.ReactionHolder event) {
        if (event == null || items == null) {
            return null;
        }
        List<CourseItem> updatedItems = new ArrayList<>();
        boolean updated = false;
        for (CourseItem item : items) {
            if (item.isTypeCourse() && item.getId().equals(event.getValue())) {
                // Any reaction type other than DISLIKE counts as a like.
                if (event.getType() == Events.ReactionHolder.ReactionType.DISLIKE) {
                    if (item.isLiked()) {
                        item.setLikeNum(Math.max(0, item.getLikeNum() - 1));
                        item.setIsLiked(false);
                        updatedItems.add(item);
                        updated = true;
                    }
                } else {
                    if (!item.isLiked()) {
                        item.setLikeNum(item.getLikeNum() + 1);
                        item.setIsLiked(true);
                        updatedItems.add(item);
                        updated = true;
                    }
                }
            }
        }
        if (updated) {
            setAnimateItemsAndRefresh(false);
        }
        return updatedItems;
    }

    /**
     * The event's title field carries the course id; each matching item's repost count rises by
     * exactly one per event.
     */
    public List<CourseItem> updateRepostCount(Events.TitleHolder event) {
        if (event == null || items == null) {
            return null;
        }
        List<CourseItem> updatedItems = new ArrayList<>();
        boolean updated = false;
        for (CourseItem item : items) {
            if (item.isTypeCourse() && item.getId().equals(event.getTitle())) {
                updated = true;
                item.setRepostNum(item.getRepostNum() + 1);
                updatedItems.add(item);
            }
        }
        if (updated) {
            setAnimateItemsAndRefresh(false);
        }
        return updatedItems;
    }

    /**
     * Marks the author of every matching item as followed for ADD or INGORE_ADD and as not
     * followed for any other action. Unlike the other updates, it checks only the list for null.
     */
    public List<CourseItem> updateFollowState(SyncEvent event) {
        if (items == null) {
            return null;
        }
        List<CourseItem> updatedItems = new ArrayList<>();
        boolean updated = false;
        for (CourseItem item : items) {
            if (item.isTypeCourse() && item.getAuthor().getId().equals(event.getTag())) {
                updated = true;
                if (event.getAction() == SyncEvent.SyncAction.ADD
                        || event.getAction() == SyncEvent.SyncAction.INGORE_ADD) {
                    item.getAuthor().addAttent();
                } else {
                    item.getAuthor().delAttent();
                }
                updatedItems.add(item);
            }
        }
        if (updated) {
            setAnimateItemsAndRefresh(false);
        }
        return updatedItems;
    }

    /**
     * Copies the detail's shown fields onto each matching item, replacing the author object and
     * the counts wholesale.
     */
    public List<CourseItem> updateCourse(CourseDetail updateItem) {
        if (items == null) {
            return null;
        }
        List<CourseItem> updatedItems = new ArrayList<>();
        boolean updated = false;
        for (CourseItem item : items) {
            if (item.isTypeCourse() && item.getId().equals(updateItem.getId())) {
                updated = true;
                item.setCover(updateItem.getCover());
                item.setTitle(updateItem.getTitle());
                item.setAuthor(updateItem.getAuthor());
                item.setPrice(updateItem.getPrice());
                item.setOriginalPrice(updateItem.getOriginalPrice());
                item.setCategories(updateItem.getCategories());
                item.setTopics(updateItem.getTopics());
                item.setRepostNum(updateItem.getRepostNum());
                item.setLikeNum(updateItem.getLikeNum());
                item.setCommentNum(updateItem.getCommentNum());
                item.setIsPurchased(updateItem.isPurchased());
                item.setIsFavorited(updateItem.isFavorited());
                item.setIsLiked(updateItem.isLiked());
                item.setVisible(updateItem.isVisible());
                updatedItems.add(item);
            }
        }
        if (updated) {
            setAnimateItemsAndRefresh(false);
        }
        return updatedItems;
    }

    /**
     * Loads real images for course rows (view type 1) once scrolling stops; ad rows need nothing
     * here.
     */
    @Override
    protected void onScrollIdle(AbsListView listView, View convertView, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            CourseViewHolder holder = (CourseViewHolder) convertView.getTag();
            holder.loadCover(false);
        }
    }


    /**
     * Reaches only ad rows inflated after this call, since bindAd runs at inflation.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setSourceId(String sourceId) {
        this.openCourseSourceId = sourceId;
    }

    /**
     * The extra and index are sent by the source-17 paths and by the source-8 share.
     */
    public void setSource(String extra, int index) {
        this.openCourseSourceExtra = extra;
        this.openCourseSourceIndex = index;
    }

    /**
     * The list is kept by reference: the update, delete and remove methods change it in place, so
     * the caller sees those changes. Call setAnimateItemsAndRefresh to redraw.
     */
    public void setItems(List<CourseItem> items) {
        this.items = items;
    }

    /**
     * Redraws all rows; pass false to refresh data without the slide-in.
     */
    public void setAnimateItemsAndRefresh(boolean animateItems) {
        this.animateItems = animateItems;
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry that is the current user's own non-repost course with this id; does
     * nothing for an empty id, a null list or a logged-out user. Posts no event, unlike
     * deleteOwnCourse.
     */
    public void removeOwnCourse(String courseId) {
        if (TextUtils.isEmpty(courseId) || items == null
                || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            CourseItem tempItem = items.get(i);
            if (tempItem.isTypeCourse()
                    && tempItem.getId().equals(courseId)
                    && !tempItem.isRepost()
                    && tempItem.getAuthor().getId()
                    .equals(AccountManager.getInstance().getUserId())) {

                items.remove(i);

                setAnimateItemsAndRefresh(false);
                break;
            }
        }
    }

    /**
     * Sets the flag without redrawing; it takes effect at the next getView.
     */
    public void setAnimateItems(boolean animateItems) {
        this.animateItems = animateItems;
    }

    public boolean hasNativeAd() {
        return nativeAd != null;
    }

    /**
     * Destroys the shared media view and drops the ad; the mediaView field keeps its reference.
     */
    public void destroyAd() {
        if (mediaView != null) {
            mediaView.destroy();
        }
        nativeAd = null;
    }

    /**
     * Counterpart of removeOwnCourse for the current user's repost of this course.
     */
    public void removeRepost(String courseId) {
        if (TextUtils.isEmpty(courseId) || items == null
                || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            CourseItem tempItem = items.get(i);
            if (tempItem.isTypeCourse()
                    && tempItem.getId().equals(courseId)
                    && tempItem.isRepost()
                    && tempItem.getAuthor().getId()
                    .equals(AccountManager.getInstance().getUserId())) {

                items.remove(i);

                setAnimateItemsAndRefresh(false);
                break;
            }
        }
    }

    public int getAdPosition() {
        return adPosition;
    }

    /**
     * The shared media view, null until the first ad row is inflated.
     */
    public NativeAd.MediaView getMediaView() {
        return mediaView;
    }

    /**
     * A null list shows as empty, so ListView asks for no positions and getItem or getItemViewType
     * are not called on it.
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they shift whenever an entry is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is an ad row and type 1 a course row; getViewTypeCount returns 2, so recycled views
     * come back to a holder of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).isTypeAdv() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView already matches this type, so each helper can reuse its tag
        // directly.
        if (getItemViewType(position) == 0) {
            convertView = getAdView(position, convertView, parent);
        } else if (getItemViewType(position) == 1) {
            convertView = getCourseView(position, convertView, parent);
        }

        // First row: item_course_padding on top, none below. Last row: item_course_padding_bottom
        // above and below. Others: item_course_padding_bottom on top only. A one-item list takes
        // the first-row branch, so it gets no bottom padding.
        if (position==0){
            convertView.setPadding(
                    convertView.getPaddingLeft(),
                    context.getResources().getDimensionPixelSize(R.dimen.item_course_padding),
                    convertView.getPaddingRight(),0);
        } else if (getCount() - 1 == position) {
            convertView.setPadding(
                    convertView.getPaddingLeft(),
                    context.getResources().getDimensionPixelSize(R.dimen.item_course_padding_bottom),
                    convertView.getPaddingRight(),
                    context.getResources().getDimensionPixelSize(R.dimen.item_course_padding_bottom));
        } else {
            convertView.setPadding(
                    convertView.getPaddingLeft(),
                    context.getResources().getDimensionPixelSize(R.dimen.item_course_padding_bottom),
                    convertView.getPaddingRight(), 0);
        }

        // Only rows past lastAnimatedPosition slide in: after rows 0 to 4, scrolling back to 3
        // does not animate.
        if (animateItems) {
            if (position > lastAnimatedPosition) {
                animateIn(convertView);
            }

            // The mark follows the latest row bound, not the highest: returning to 3 resets it to
            // 3, so row 4 animates again when it scrolls back into view.
            lastAnimatedPosition = position;
        }
        return convertView;
    }
}
