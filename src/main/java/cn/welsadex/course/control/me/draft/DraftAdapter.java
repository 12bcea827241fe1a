/*
 * Shows the draft box in a RecyclerView and turns taps into edit, pause, continue, retry and
 * delete operations on drafts. Each Draft is wrapped in a DraftItem that carries a cover taken
 * from its first media item. DraftViewHolder renders the title, time, progress and a
 * state-dependent button, and opens a bottom menu built by getActionsForState. State changes go to
 * the user DraftDao when logged in and to the LocalDraftDao otherwise, and the running
 * UploadService is started, nudged or told that a draft was removed. Dialog callbacks run later
 * than the tap, so each one finds its draft again with indexOf before acting.
 */
package cn.welsadex.course.control.me.draft;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.menu.ItemClickListener;
import cn.welsadex.course.common.widget.menu.dialog.MenuDialog;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.publish.editor.EditActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.upload.UploadController;
import cn.welsadex.course.control.upload.UploadService;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.ToastUtil;

import io.rong.imkit.utils.RCDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DraftAdapter extends RecyclerView.Adapter {
    /**
     * 草稿可选操作
     */
    private static final int[] actionTextIds = { R.string.edit, R.string.delete, R.string.draft_pause, R.string.draft_continue, R.string.draft_retry, R.string.cancel };

    private LayoutInflater inflater;
    private List<DraftItem> items;
    /**
     * Later code casts this to Activity, SwipeBackBaseActivity and DraftActivity, so the adapter
     * has to be created with an activity that passes all three casts.
     */
    private Context context;
    private int titleTextColor;
    private int emptyTitleTextColor;
    private int stateTextColor;
    private int complementaryColor;
    private int pauseColor;
    private int themeColor;
    private int retryColor;
    private int continueColor;
    private int coverWidth;
    private int coverHeight;

    /**
     * Shared by every holder: filled when a menu opens and read by that menu's click listener,
     * which uses the menu position as an index into it.
     */
    private int[] currentActions;       // 当前可进行操作
    /**
     * Non-null only while a menu is showing. The dismiss listener clears it, and showActionDialog
     * opens nothing while it is set, so at most one menu is open at a time.
     */
    private MenuDialog actionDialog;    // 动作选择Dialog

    public DraftAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        // Colours and cover size are resolved once here, so updateView does no resource lookups on
        // each bind.
        titleTextColor = resources.getColor(R.color.draft_item_title_text_color);
        emptyTitleTextColor = resources.getColor(R.color.draft_item_title_empty_text_color);
        stateTextColor = resources.getColor(R.color.draft_item_state_text_color);
        complementaryColor = resources.getColor(R.color.theme_complementary_colour);
        pauseColor = resources.getColor(R.color.draft_item_button_pause_color);
        themeColor = resources.getColor(R.color.theme_color);
        retryColor = resources.getColor(R.color.draft_item_button_retry_color);
        continueColor = resources.getColor(R.color.draft_item_button_continue_color);
        coverWidth = resources.getDimensionPixelSize(R.dimen.draft_item_cover_width);
        coverHeight = resources.getDimensionPixelSize(R.dimen.draft_item_cover_height);
        // Starts empty, so getItemCount is 0 until setDrafts is called.
        items = new ArrayList<DraftItem>();
    }

    /**
     * 更新草稿的状态
     */
    private void updateDraftState(long draftId, int state) {
        // The login state picks the store: CourseDatabase's DraftDao for a logged-in user,
        // CourseDatabaseManager's LocalDraftDao otherwise. The two helpers below repeat the same
        // branch.
        if (AccountManager.getInstance().isLoggedIn()) CourseDatabase.getInstance(context).getDaoSession().getDraftDao().updateState(draftId, state);
        else CourseDatabaseManager.getInstance(context).getDaoSession().getLocalDraftDao().updateState(draftId, state);
    }

    /**
     * 更新草稿状态及进度
     */
    private void updateDraftStateWithProgress(long draftId, int state, int progress) {
        if (AccountManager.getInstance().isLoggedIn()) CourseDatabase.getInstance(context).getDaoSession().getDraftDao().updateStateAndIsPrior(draftId, state, progress);
        else CourseDatabaseManager.getInstance(context).getDaoSession().getLocalDraftDao().updateStateAndIsPrior(draftId, state, progress);
    }

    private void updateDraftStateFull(long draftId, int state, int progress, int mobileNet) {
        // Writes the state and two further flags in one DAO call; continueDraft's onPositive
        // callback calls it with 3, 1, 1.
        if (AccountManager.getInstance().isLoggedIn()) CourseDatabase.getInstance(context).getDaoSession().getDraftDao().updateStateFlags(draftId, state, progress, mobileNet);
        else CourseDatabaseManager.getInstance(context).getDaoSession().getLocalDraftDao().updateStateFlags(draftId, state, progress, mobileNet);
    }

    /**
     * 编辑草稿
     */
    private void editDraft(final DraftItem draft) {
        if (draft == null) {
            return;
        }
        // A state-0 draft opens the editor at once. Any other state first asks for confirmation,
        // because re-editing resets the draft's upload fields below.
        if (draft.draft.getState() == 0) {
            // 如果草稿尚未编辑
            EditActivity.startFromDraft(context, draft.draft);
        } else {
            // 提示确认重新编辑草稿
            new ConfirmDialog2.ConfirmDialogBuilder(context).setTitle(R.string.tip).setMessage(R.string.draft_reedit_tips)
                    .setNegativeButton(R.string.dialog_no).setPositiveButton(R.string.dialog_yes)
                    .setListener(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                            // The dialog can outlive the row, so the draft is looked up again; a
                            // deleted draft or a replaced list gives -1 and only a toast.
                            int position = items.indexOf(draft);
                            if (position < 0) {
                                ToastUtil.showToast(context, R.string.draft_already_not_exist);
                            } else {
                                // Anonymous users go to login instead; the reset below is written
                                // only to the user DraftDao.
                                if (!AccountManager.getInstance().isLoggedIn()) {
                                    LoginActivity.start(context);
                                } else {
                                    // Progress, isPrior, step and mobileNet go back to 0 and the
                                    // time becomes now, so the stored row reads as a fresh,
                                    // unedited draft.
                                    draft.draft.setProgress(0);
                                    draft.draft.setTime(System.currentTimeMillis());
                                    draft.draft.setIsPrior(0);

                                    // 将草稿标记为未编辑
                                    draft.draft.setState(0);
                                    draft.draft.setStep(0);
                                    draft.draft.setMobileNet(0);
                                    // insertOrReplace stores the whole reset draft in one write,
                                    // rather than going through the state-only helpers.
                                    CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(draft.draft);
                                    // Only a service that is already running is told through
                                    // onDraftRemoved; none is started here.
                                    if (UploadService.getRunningInstance() != null) {
                                        UploadService.getRunningInstance().onDraftRemoved(draft.draft.getId());
                                    }
                                    // The row is refreshed to its state-0 look before the editor
                                    // opens.
                                    notifyItemChanged(items.indexOf(draft));

                                    EditActivity.startFromDraft(context, draft.draft);
                                }
                            }
                        }
                    }).show();
        }
    }

    /**
     * 暂停草稿上传过程
     */
    private void pauseDraft(DraftItem draft, int position) {
        if (draft == null) {
            return;
        }
        // 暂停等待上传
        if (draft.draft.getState() == 3) {
            // Only state 3 can be paused; drafts in any other state return without change.
            // Anonymous users are sent to login.
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(context);
            } else {
                // State 4 is one of the states that continueDraft accepts and updateView shows
                // with the paused text.
                draft.draft.setState(4);
                notifyItemChanged(position);
                updateDraftState(draft.draft.getId(), 4);
                if (UploadService.getRunningInstance() != null) {
                    UploadService.getRunningInstance().onDraftRemoved(draft.draft.getId());
                }
            }
        }
    }

    /**
     * 继续上传失败或暂停状态的草稿
     */
    private void continueDraft(final DraftItem draft, final int position) {
        if (draft == null) {
            return;
        }
        // States 1, 2, 4 and 5 can be resumed: 2 comes from the retry button or menu entry, the
        // others from continue.
        if (draft.draft.getState() == 2 || draft.draft.getState() == 5
                || draft.draft.getState() == 4 || draft.draft.getState() == 1) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(context);
            } else {
                // The network check gets the draft's stored mobileNet flag and a listener. Its
                // return code drives the synchronous branch below, while the listener's onPositive
                // can resume the draft on its own later.
                final int result = UploadController.checkNetworkBeforeUpload((Activity) context, new ConfirmDialog2.ConfirmDialogListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // This callback may run well after the click, so the position is found
                        // again instead of using the captured one.
                        int p = items.indexOf(draft);
                        if (p < 0) {
                            ToastUtil.showToast(context, R.string.draft_already_not_exist);
                        } else {
                            // This path also sets mobileNet to 1 on the draft and in the DB, which
                            // later calls pass back to checkNetworkBeforeUpload.
                            draft.draft.setState(3);
                            draft.draft.setMobileNet(1);
                            notifyItemChanged(p);
                            updateDraftStateFull(draft.draft.getId(), 3, 1, 1);
                            // A service is started if none runs; otherwise the running one is
                            // asked with ensureUploading. The synchronous branch below uses the
                            // same pattern.
                            if (UploadService.getRunningInstance() == null) {
                                UploadService.start(context);
                            } else {
                                UploadService.getRunningInstance().ensureUploading();
                            }
                        }
                    }
                }, draft.draft.getMobileNet());
                // 0：无网络；2、3：可以继续上传，3 表示使用移动网络
                if (result == 0) {
                    // With result 0 only a toast is shown; the draft keeps its state.
                    ToastUtil.showToast(context, context.getString(R.string.no_network_retry));
                } else if (result == 2 || result == 3) {
                    // Result 3 also shows a header tip about the mobile network. Both 2 and 3 mark
                    // the draft as waiting (state 3) right away. Any other result changes nothing
                    // here.
                    if (result == 3) {
                        ((SwipeBackBaseActivity) context).tipsHeader(context.getString(R.string.uploading_in_mobile_net), null);
                    }
                    // 将草稿标记为等待上传
                    draft.draft.setState(3);
                    // Uses the position the caller resolved with indexOf when the click arrived.
                    notifyItemChanged(position);
                    updateDraftStateWithProgress(draft.draft.getId(), 3, 1);
                    if (UploadService.getRunningInstance() == null) {
                        UploadService.start(context);
                    } else {
                        UploadService.getRunningInstance().ensureUploading();
                    }
                }
            }
        }
    }

    /**
     * 根据状态返回action
     */
    private int[] getActionsForState(int state) {
        // Each list puts the action that matches the row's button first, then edit (unless it is
        // already first), delete and cancel. States outside 0 to 5 give null, and the menu click
        // handler then ignores every tap.
        int[] actions = null;
        switch (state) {
        case 0:
            actions = new int[] { actionTextIds[0], actionTextIds[1], actionTextIds[5] };
            break;
        case 3:
            actions = new int[] { actionTextIds[2], actionTextIds[0], actionTextIds[1], actionTextIds[5] };
            break;
        case 2:
            actions = new int[] { actionTextIds[4], actionTextIds[0], actionTextIds[1], actionTextIds[5] };
            break;
        case 1:
        case 4:
        case 5:
            actions = new int[] { actionTextIds[3], actionTextIds[0], actionTextIds[1], actionTextIds[5] };
            break;
        }
        return actions;
    }

    /**
     * 将草稿转化为列表项
     */
    private DraftItem toDraftItem(Draft draft) {
        DraftItem item = new DraftItem();
        item.draft = draft;
        // Only the first parsed media item sets the cover, and get(0) needs at least one.
        // DraftLoadTask already drops drafts whose edit list is empty.
        MediaItem firstMedia = MediaItemParseUtil.stringToMediaItemList(draft.getEditList()).get(0);
        // Images use their used path as the cover in both branches; only usedNet differs, and
        // updateView uses it to pick the network or the local image loader.
        if (firstMedia.isImage()) {
            ImageItem imageItem = firstMedia.toImageItem();
            if (imageItem.isUsedNet()) {
                item.coverPath = imageItem.getUsedPath();
                item.usedNet = true;
            } else {
                item.coverPath = imageItem.getUsedPath();
                item.usedNet = false;
            }
        } else {
            // Network videos show their cover image, while local videos hand the video's own used
            // path to the local loader.
            VideoItem videoItem = firstMedia.toVideoItem();
            if (videoItem.isUsedNet()) {
                item.coverPath = videoItem.getCoverPath();
                item.usedNet = true;
            } else {
                item.coverPath = videoItem.getUsedPath();
                item.usedNet = false;
            }
        }
        return item;
    }

    /**
     * 删除对应草稿
     */
    private void deleteDraft(final DraftItem draft) {
        if (draft == null) {
            return;
        }
        new ConfirmDialog2.ConfirmDialogBuilder(context).setTitle(R.string.tip).setMessage(R.string.edit_back_delete_tips).setNegativeButton(R.string.dialog_no)
                .setPositiveButton(R.string.dialog_yes).setListener(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        // The draft is looked up again after confirmation; -1 means it was already
                        // removed or the list was replaced.
                        int position = items.indexOf(draft);
                        if (position < 0) {
                            ToastUtil.showToast(context, R.string.draft_already_not_exist);
                        } else {
                            // The row leaves the list and the screen before the DB delete, and
                            // refreshEmptyState lets DraftActivity re-check whether the list is
                            // now empty.
                            items.remove(draft);
                            notifyItemRemoved(position);
                            ((DraftActivity) context).refreshEmptyState();

                            // The store and folder follow the login state: user drafts sit under a
                            // folder named by user id and draft id, anonymous drafts under one
                            // named by draft id only. Folder removal is queued as a background
                            // job, not done inline.
                            if (AccountManager.getInstance().isLoggedIn()) {
                                CourseDatabase.getInstance(context).getDaoSession().getDraftDao().delete(draft.draft);
                                // Only user drafts are reported to a running UploadService.
                                if (UploadService.getRunningInstance() != null) {
                                    UploadService.getRunningInstance().onDraftRemoved(draft.draft.getId());
                                }
                                JobManagerHolder.getInstance().addJob(new DeleteDraftFileTask(StoragePathUtil.getNamedDraftPath(context,
                                        AccountManager.getInstance().getUserId(), draft.draft.getId())));
                            } else {
                                CourseDatabaseManager.getInstance(context).getDaoSession().getLocalDraftDao().delete(draft.draft);
                                JobManagerHolder.getInstance().addJob(new DeleteDraftFileTask(StoragePathUtil.getDraftPath(context, draft.draft.getId())));
                            }
                        }
                    }
                }).show();
    }

    public DraftViewHolder createItem(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_draft, parent, false);
        DraftViewHolder holder = new DraftViewHolder(view);
        return holder;
    }

    /**
     * 关闭动作选择Dialog
     */
    public void dismissActionDialog() {
        if (actionDialog != null) actionDialog.dismiss();
    }

    /**
     * Forgets the open action menu, whose positions belong to the list being replaced.
     */
    public void resetStates() {
        dismissActionDialog();
        // Clearing the ids too makes a late tap from a closing menu return early instead of acting
        // on a stale index.
        currentActions = null;
    }

    public void recycleItem(DraftViewHolder holder) {
        super.onViewRecycled(holder);
        // Drops the cover drawable so a recycled holder does not keep showing the previous draft's
        // cover.
        holder.coverImage.setImageDrawable(null);
    }

    public void bindItem(DraftViewHolder holder, int position) {
        // The holder keeps a reference to the bound DraftItem, so its button and menu act on
        // whatever item was bound last.
        holder.setItem(items.get(position));
        holder.updateView();
    }

    /**
     * 设置草稿列表，未登录时所有草稿都标记为未编辑
     */
    public void setDrafts(List<Draft> drafts) {
        // Builds a new list without notifying the RecyclerView, so the caller has to refresh it.
        // The input order is kept as given, for example the sorted list from DraftLoadTask.
        items = new ArrayList<DraftItem>();
        if (drafts != null) {
            for (Draft draft : drafts) {
                // Without login, non-zero states are reset to 0 on the Draft objects in memory
                // only. Nothing is written back here, and every row then offers edit.
                if (!AccountManager.getInstance().isLoggedIn() && draft.getState() != 0) {
                    draft.setState(0);
                }
                items.add(toDraftItem(draft));
            }
        }
    }

    /**
     * 查找对应草稿
     *
     * @return 对应草稿及其在列表中的位置，否则返回null
     */
    public Object[] findDraftPosition(long draftId) {
        // Linear scan by id. The result pairs the Draft with its boxed index, for example { draft,
        // 2 } for the third row.
        for (int i = 0; i < items.size(); i++) {
            DraftItem draft = items.get(i);
            if (draft.draft.getId() == draftId) return new Object[] { draft.draft, i };
        }
        return null;
    }

    /**
     * 刷新对应的草稿，如果对应草稿存在则更新，否则添加并重新排序
     *
     * @return 如果刷新了对应草稿，返回草稿在列表中的位置，否则返回-1
     */
    public int upsertDraft(Draft draft) {
        // A match is replaced in place and keeps its old position even if its state or time
        // changed. A new draft is appended and the whole list re-sorted, so -1 tells the caller
        // that no single row index applies.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).draft.getId().longValue() == draft.getId().longValue()) {
                items.set(i, toDraftItem(draft));
                return i;
            }
        }
        items.add(toDraftItem(draft));
        Collections.sort(items);
        return -1;
    }

    /**
     * 删除对应草稿
     *
     * @return 草稿所在的位置，如果没有则为-1
     */
    public int removeDraft(long draftId) {
        // Changes only the in-memory list. The DB and the adapter notifications are left to the
        // caller, which can pass the returned index to notifyItemRemoved.
        for (int i = 0; i < items.size(); i++) {
            DraftItem item = items.get(i);
            if (item.draft.getId() == draftId) {
                items.remove(item);
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DraftViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((DraftViewHolder) holder);
    }

    /**
     * Pairs a Draft with its precomputed cover source. Ordering delegates to
     * Draft.compareByStateAndTime and is used when upsertDraft re-sorts the list.
     */
    private class DraftItem implements Comparable {
        Draft draft;
        String coverPath;
        boolean usedNet;

        public int compareByDraft(DraftItem o) {
            return draft.compareByStateAndTime(o.draft);
        }

        @Override
        public int compareTo(Object another) {
            // Raw Comparable, so the argument is cast; only DraftItem instances can be compared.
            return compareByDraft((DraftItem) another);
        }
    }

    /**
     * 草稿ViewHolder
     */
    public class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView coverImage;
        ProgressBar progressBar;
        TextView titleText;
        TextView timeText;
        TextView stateText;
        Button actionButton;
        DraftItem item;

        public DraftViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.draft_item_cover_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.draft_item_progressbar);
            titleText = (TextView) itemView.findViewById(R.id.draft_item_title_text);
            timeText = (TextView) itemView.findViewById(R.id.draft_item_time_text);
            stateText = (TextView) itemView.findViewById(R.id.draft_item_state_text);
            actionButton = (Button) itemView.findViewById(R.id.draft_item_button);
            // The holder is its own listener: the button runs the state's main action, and a tap
            // or long press on the row opens the action menu.
            actionButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private ItemClickListener clickListener = new ItemClickListener() {

            @Override
            public void onClick(int position) {
                // The menu position indexes currentActions. A missing list or the cancel entry
                // ends the tap, and a draft that has left the list only gets a toast.
                if (currentActions == null || currentActions[position] == actionTextIds[5]) {
                    return;
                }
                if (items.indexOf(item) < 0) {
                    ToastUtil.showToast(context, R.string.draft_already_not_exist);
                } else {
                    if (currentActions[position] == actionTextIds[0]) {
                        editDraft(item);
                        AnalyticsHelper.onEvent(context, "eventID_click_editButtonFromDraftsPage");
                    } else if (currentActions[position] == actionTextIds[3]) {
                        continueDraft(item, items.indexOf(item));
                        AnalyticsHelper.onEvent(context, "eventID_click_continueButtonFromDraftsPage");
                    } else if (currentActions[position] == actionTextIds[2]) {
                        pauseDraft(item, items.indexOf(item));
                        AnalyticsHelper.onEvent(context, "eventID_click_pauseButtonFromDraftsPage");
                    } else if (currentActions[position] == actionTextIds[1]) {
                        deleteDraft(item);
                    } else if (currentActions[position] == actionTextIds[4]) {
                        // Retry and continue both call continueDraft but log different analytics
                        // events; delete logs none.
                        continueDraft(item, items.indexOf(item));
                        AnalyticsHelper.onEvent(context, "eventID_click_releaseButtonFromDraftsPage");
                    }
                }
            }
        };

        private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field lets the next tap open a new menu. currentActions stays set
                // until another menu or resetStates replaces it.
                actionDialog = null;
            }
        };

        private void showActionDialog() {
            // The action list is fixed when the menu opens, from the draft's state at that moment.
            if (actionDialog == null) {
                currentActions = getActionsForState(item.draft.getState());
                actionDialog = MenuDialog.createFromResources(context, currentActions, null, clickListener, R.style.animation_bottom_dialog_style);
                actionDialog.setOnDismissListener(dismissListener);
                actionDialog.show();
            }
        }

        void updateView() {
            // Network covers are loaded at the fixed cover size; local paths are loaded with LOCAL
            // options.
            if (item.usedNet) {
                ImageLoader.with(context).displaySized(item.coverPath, coverImage, coverWidth, coverHeight, DisplayOptions.NETWORK);
            } else {
                ImageLoader.with(context).displayWithFlags(item.coverPath, coverImage, false, false, DisplayOptions.LOCAL);
            }
            Draft draft = item.draft;
            progressBar.setProgress(draft.getProgress());
            // An empty title shows a placeholder string in its own colour.
            if (TextUtils.isEmpty(draft.getTitle())) {
                titleText.setText(R.string.draft_item_title_null);
                titleText.setTextColor(emptyTitleTextColor);
            } else {
                titleText.setTextColor(titleTextColor);
                titleText.setText(draft.getTitle());
            }
            // The shown time is the draft's stored time, which editDraft resets to now.
            timeText.setText(RCDateUtils.getConvastionFromatDate(new Date(draft.getTime())));
            switch (draft.getState()) {
            case 0:
                stateText.setTextColor(stateTextColor);
                stateText.setText(R.string.draft_waiting_for_edit);
                actionButton.setTextColor(themeColor);
                actionButton.setText(R.string.draft_edit);
                break;
            case 3:
                stateText.setTextColor(stateTextColor);
                Draft currentDraft = null;
                // A state-3 row reads as uploading only for the draft the running service
                // currently handles; every other state-3 draft reads as waiting. Both strings get
                // the progress value through String.format.
                if (UploadService.getRunningInstance() != null) {
                    currentDraft = UploadService.getRunningInstance().getCurrentDraft();
                }
                if (currentDraft == null || currentDraft.getId().longValue() != draft.getId().longValue()) {
                    stateText.setText(String.format(context.getString(R.string.draft_waiting_for_upload), draft.getProgress()));
                } else {
                    stateText.setText(String.format(context.getString(R.string.draft_uploading), draft.getProgress()));
                }
                actionButton.setTextColor(pauseColor);
                actionButton.setText(R.string.draft_pause);
                break;
            // States 1, 4 and 5 share the paused text and the continue button.
            case 1:
            case 4:
            case 5:
                stateText.setTextColor(stateTextColor);
                stateText.setText(String.format(context.getString(R.string.draft_pauseing), draft.getProgress()));
                actionButton.setTextColor(continueColor);
                actionButton.setText(R.string.draft_continue);
                break;
            case 2:
                // Failed drafts (state 2) use the complementary colour for their state text.
                stateText.setTextColor(complementaryColor);
                stateText.setText(String.format(context.getString(R.string.draft_failed), draft.getProgress()));
                actionButton.setTextColor(retryColor);
                actionButton.setText(R.string.draft_retry);
                break;
            }
        }

        void setItem(DraftItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (view == actionButton) {
                // Each case matches the first entry of getActionsForState for that state, so the
                // button and the menu's first item do the same thing.
                switch (item.draft.getState()) {
                case 0:
                    editDraft(item);
                    AnalyticsHelper.onEvent(context, "eventID_click_editButtonFromDraftsPage");
                    break;
                case 3:
                    pauseDraft(item, items.indexOf(item));
                    AnalyticsHelper.onEvent(context, "eventID_click_pauseButtonFromDraftsPage");
                    break;
                case 1:
                case 4:
                case 5:
                    continueDraft(item, items.indexOf(item));
                    AnalyticsHelper.onEvent(context, "eventID_click_continueButtonFromDraftsPage");
                    break;
                case 2:
                    continueDraft(item, items.indexOf(item));
                    AnalyticsHelper.onEvent(context, "eventID_click_releaseButtonFromDraftsPage");
                    break;
                }
            } else if (view == itemView) {
                showActionDialog();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            showActionDialog();
            return true;
        }
    }

}
