/*
 * Drives a RecyclerView list of download tasks that are queued, running, paused or failed, one
 * DownloadingItem per DownloadTask. Rows are wider than the screen by selectSize and are shifted
 * left by that amount outside selection mode, hiding the left select image; a long press slides
 * them back and turns on selection. A tap outside selection mode pauses or starts the row's task,
 * and pauseItem and startItem change the in-memory task and row first, then the task table, then
 * the DownloadService. Progress and state updates locate rows by task id, and adding or removing a
 * single task posts the new row count as a CountValue on the default EventBus.
 */
package cn.welsadex.course.control.newdonwload.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.compat.ViewTranslation;
import cn.welsadex.course.common.compat.animation.ViewAnimatorHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.c.params.CountValue;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.me.draft.DeleteDraftFileTask;
import cn.welsadex.course.control.newdonwload.DownloadHelper2;
import cn.welsadex.course.control.newdonwload.DownloadService;
import cn.welsadex.course.control.newdonwload.ui.DownloadManagerActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.download.RichMessage;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载中/等待中页面的适配器
 */
public class DownloadingAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed pixel size at which every cover image is loaded.
     */
    private int coverWidth;
    private int coverHeight;

    /**
     * Rows in display order; an index into this list is the adapter position used in every notify
     * call.
     */
    private List<DownloadingItem> items;
    private boolean selecting;
    /**
     * Text colours for the state line: errorColor for failures, selectedColor for the task the
     * service is currently downloading, greyColor for waiting and paused rows.
     */
    private int errorColor;
    private int selectedColor;
    private int greyColor;
    /**
     * Used on the first long press to reach the rows currently attached and animate them.
     */
    private RecyclerView recyclerView;
    /**
     * How far each row is shifted to hide or show the select image.
     */
    private int selectSize;
    private int screenWidth;

    public DownloadingAdapter(Context context, RecyclerView view) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = view;

        Resources resources = context.getResources();
        this.coverWidth = resources.getDimensionPixelSize(R.dimen.downloading_item_cover_width);
        this.coverHeight = resources.getDimensionPixelSize(R.dimen.downloading_item_cover_height);
        this.errorColor = resources.getColor(R.color.theme_complementary_colour2);
        this.selectedColor = resources.getColor(R.color.theme_color);
        this.greyColor = resources.getColor(R.color.downloading_item_text_grey_color);

        // Image size minus its padding; for example a 60 px image with 10 px padding gives 50, so
        // rows are screenWidth + 50 wide and sit at -50 outside selection mode.
        this.selectSize = resources.getDimensionPixelSize(R.dimen.downloading_item_select_image_size)
                        - resources.getDimensionPixelSize(R.dimen.downloading_item_select_image_padding);

        this.screenWidth = ScreenUtils2.getScreenWidth(this.context);

        this.items = new ArrayList<>();
    }

    /**
     * 暂停任务队列中的某一条目
     *
     * @param item 条目的对象
     */
    private void pauseItem(DownloadingItem item) {
        if (item == null) {
            return;
        }

        // A logged-out user is sent to login instead of pausing.
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(context);
            return;
        }

        // Position is looked up so only this row is redrawn.
        int pos = items.indexOf(item);

        //刷新界面
        item.task.setSequence(2);
        // Sequence 2 is a value refresh shows as paused; the same value is written to the task
        // table next.
        notifyItemChanged(pos);

        //更新数据库
        CourseDatabase.getInstance(context)
                .getDaoSession()
                .getDownloadTaskDao()
                .updateStatus(
                        item.task.getTaskId(),
                        2);

        //通知服务刷新这个任务
        if (DownloadService.getInstance() != null) {
            // When no service instance exists only the in-memory task and the database are
            // updated.
            DownloadService.getInstance().refreshTask(item.task.getTaskId());
        }
    }

    /**
     * 启动任务队列中的某一条目, 该方法不会判断网络环境。
     *
     * @param item    条目的对象
     * @param refresh 为 true 时将版本置为 1
     */
    private void startItem(DownloadingItem item, boolean refresh) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(context);
            return;
        }

        // A row no longer in the list is ignored entirely, including the database update and
        // service start.
        int pos = items.indexOf(item);

        //刷新界面
        if (pos >= 0) {
            // Sequence 0 is what refresh shows as downloading or waiting.
            item.task.setSequence(0);

            if (refresh) {
                // Version 1 is what requestStart checks to skip the mobile-data prompt on later
                // starts of this task.
                item.task.setVersion(1);
            }

            notifyItemChanged(pos);

            //更新数据库
            CourseDatabase.getInstance(context)
                    .getDaoSession()
                    .getDownloadTaskDao()
                    .updateStatus(
                            item.task.getTaskId(),
                            0,
                            item.task.getVersion());

            //通知服务启动这个任务
            if (DownloadService.getInstance() == null) {
                // Starts the service when none is running; otherwise asks the existing instance to
                // make sure a task is under way.
                DownloadService.start(context);
            } else {
                DownloadService.getInstance().ensureTaskStarted();
            }
        }
    }

    /**
     * 在网络数据连接的情况下提示用户是否继续下载，如果网络是WIFI，
     * 就直接调用{@link #startItem(DownloadingItem, boolean)}
     *
     * @param item 条目的对象
     */
    private void requestStart(final DownloadingItem item) {
        if (item == null) {
            return;
        }

        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginActivity.start(context);
            return;
        }

        int networkType = NetworkUtil.getNetworkType(context);

        // Only mobile data can lead to the prompt; any other network type starts at once.
        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            boolean isRefresh = (item.task.getVersion() == 1);
            //如果流量开关开启或从头开始下载, 直接开始下载即可
            if (DownloadHelper2.isDownloadEnabled(context) || isRefresh) {
                startItem(item, false);
            } else {
                //询问用户是否使用流量下载
                ConfirmDialog2.ConfirmDialogBuilder builder =
                        new ConfirmDialog2.ConfirmDialogBuilder(context);

                builder.setTitle(R.string.tip)
                        .setMessage(R.string.download_ask_in_mobile)
                        .setPositiveButton(R.string.yes)
                        .setNegativeButton(R.string.no);

                builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // Confirming starts with refresh, which sets the task's version to 1, so
                        // later starts of this task on mobile data go ahead without asking.
                        startItem(item, true);
                    }
                });

                builder.build().show();
            }
        } else {
            //非移动网络，直接开始下载
            startItem(item, false);
        }
    }

    /**
     * Per-row state: the task whose fields the adapter changes in place, the image URL read from
     * the task's md5 JSON, and the selection flag.
     */
    private class DownloadingItem {
        DownloadTask task;
        String coverPath;
        boolean selected;
    }

    private int countSelected() {
        // Linear scan over all rows, run after each selection change so the activity's delete
        // count matches the flags.
        int count = 0;
        for (DownloadingItem item : items) {
            if (item.selected) {
                count += 1;
            }
        }
        return count;
    }

    public class DownloadingViewHolder extends  RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        View itemRoot;
        ImageView selectImage;
        View coverClickLayout;
        ImageView coverImage;
        ImageView stateImage;
        TextView titleText;
        TextView stateText;
        TextView progressText;
        ProgressBar progressBar;

        DownloadingItem item;

        public DownloadingViewHolder(View view) {
            super(view);
            itemRoot = view.findViewById(R.id.downloading_item_root_view);
            selectImage = (ImageView) view.findViewById(R.id.downloading_item_left_select_image);
            coverClickLayout = view.findViewById(R.id.downloading_item_cover_click_layout);
            coverImage = (ImageView) view.findViewById(R.id.downloading_item_cover_image);
            stateImage = (ImageView) view.findViewById(R.id.downloading_item_state_image);
            titleText = (TextView) view.findViewById(R.id.downloading_item_title_text);
            stateText = (TextView) view.findViewById(R.id.downloading_item_state_text);
            progressText = (TextView) view.findViewById(R.id.downloading_item_progress_text);
            progressBar = (ProgressBar) view.findViewById(R.id.downloading_item_progressbar);

            coverClickLayout.setEnabled(false);

            itemRoot.setOnClickListener(this);
            itemRoot.setOnLongClickListener(this);

            ViewGroup.LayoutParams layoutParams = itemRoot.getLayoutParams();
            // Rows are made wider than the screen by selectSize so the hidden select image can sit
            // off-screen to the left.
            layoutParams.width = screenWidth + selectSize;
            itemRoot.setLayoutParams(layoutParams);
        }

        public View getItemView() {
            return itemRoot;
        }

        void setItem(DownloadingItem item) {
            this.item = item;
        }

        public ImageView getSelectImage() {
            return selectImage;
        }

        void refresh() {
            // Selection mode puts the row at translation 0 with the select image visible;
            // otherwise it is shifted left by selectSize. Set at once here, unlike the animated
            // slide on long press.
            if (selecting) {
                ViewTranslation.setTranslationX(itemRoot, 0);

                if (item.selected) {
                    selectImage.setImageResource(R.drawable.downloading_selected);
                } else {
                    selectImage.setImageResource(R.drawable.downloading_unselect);
                }
            } else {
                ViewTranslation.setTranslationX(itemRoot, -selectSize);
            }

            //设置封面图
            ImageLoader.with(context)
                    .displaySized(item.coverPath, coverImage, coverWidth, coverHeight, DisplayOptions.DEFAULT);

            //设置标题
            titleText.setText(item.task.getTitle());

            //设置进度条
            progressBar.setProgress(item.task.getFinishedPieces());
            // The finished-pieces value feeds both the bar and the formatted text, so
            // updateProgress only has to change that one field.
            progressText.setText(String.format(context.getString(R.string.download_progress), item.task.getFinishedPieces()));

            //设置状态信息文字
            int state = item.task.getSequence();
            // Sequence 0 is shown as active or queued, 2 to 4 as paused, and any other value as an
            // error whose message comes from DownloadHelper2.
            switch (state) {
                case 0:
                    stateImage.setImageResource(R.drawable.download_pause);
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_download_normal));
                    // Speed is shown only for the task the service reports as its current one;
                    // other rows in sequence 0 read as waiting.
                    if (DownloadService.getInstance() != null
                            && DownloadService.getInstance().getCurrentTask() != null
                            && DownloadService.getInstance().getCurrentTask().getTaskId().equals(item.task.getTaskId())) {
                        //当前正在下载
                        stateText.setTextColor(selectedColor);
                        stateText.setText(FileSizeUtil.formatSpeed(context, DownloadService.getInstance().getProgress()));
                    } else {
                        //当前任务在队列中排队等待下载
                        stateText.setTextColor(greyColor);
                        stateText.setText(R.string.downloading_waiting);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    stateImage.setImageResource(R.drawable.download_continue);
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_download_normal));
                    stateText.setTextColor(greyColor);
                    stateText.setText(R.string.downloading_paused);
                    break;
                default:
                    // Failure rows switch to the fail progress drawable and the error colour.
                    stateImage.setImageResource(R.drawable.download_retry);
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_download_fail));
                    stateText.setTextColor(errorColor);
                    stateText.setText(DownloadHelper2.getErrorMessage(context, state));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Only the row root has this listener, so this check only matches the row itself.
            if (v == itemRoot) {
                if (selecting) {
                    item.selected = !item.selected;

                    if (item.selected) {
                        selectImage.setImageResource(R.drawable.downloading_selected);
                    } else {
                        selectImage.setImageResource(R.drawable.downloading_unselect);
                    }

                    ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
                } else {
                    // Active tasks pause; paused and failed tasks both go through requestStart,
                    // which may ask before using mobile data.
                    switch (item.task.getSequence()) {
                        case 0:
                            pauseItem(item);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            requestStart(item);
                            break;
                        default: {
                            //重试
                            requestStart(item);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (selecting) {
                item.selected = !item.selected;

                if (item.selected) {
                    selectImage.setImageResource(R.drawable.downloading_selected);
                } else {
                    selectImage.setImageResource(R.drawable.downloading_unselect);
                }

                ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
            } else {
                // First long press: enable selection, clear all flags, pick this row, then update
                // only the rows currently attached to the RecyclerView; detached rows pick up the
                // new state when bound again through refresh.
                setSelectMode(true);
                selectAll(false);
                item.selected = true;

                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; ++i) {
                    // This local shadows the field item; comparing it with the holder's own
                    // itemView finds the long-pressed row.
                    View item = recyclerView.getChildAt(i);

                    DownloadingViewHolder holder = (DownloadingViewHolder) recyclerView.getChildViewHolder(item);
                    if (item == this.itemView) {
                        holder.getSelectImage().setImageResource(R.drawable.downloading_selected);
                    } else {
                        holder.getSelectImage().setImageResource(R.drawable.downloading_unselect);
                    }

                    // Cancelled first so an animation still running on the row does not compete
                    // with the new 200 ms slide.
                    ViewAnimatorHelper.of(holder.getItemView()).cancel();
                    // Slides each visible row to translation 0 over 200 ms, revealing its select
                    // image.
                    ViewAnimatorHelper.of(holder.getItemView()).translationX(0).duration(200).start();
                }

                ((DownloadManagerActivity)context).enterEditModeWithCount(countSelected());
            }
            // Consumes the long press so no click follows.
            return true;
        }
    }

    public int getSelectSize() {
        return selectSize;
    }

    public DownloadingViewHolder createHolder(ViewGroup viewGroup, int index) {
        // Reached through onCreateViewHolder; the view type is ignored and every row uses the same
        // layout.
        View convertView = inflater.inflate(R.layout.item_downloading, viewGroup, false);
        DownloadingViewHolder holder = new DownloadingViewHolder(convertView);
        return holder;
    }

    public void recycleHolder(DownloadingViewHolder holder) {
        super.onViewRecycled(holder);

        // Clears the cover so a reused row does not show the previous task's image before the new
        // one loads.
        holder.coverImage.setImageDrawable(null);
    }

    public void bindHolder(DownloadingViewHolder holder, int position) {
        // Reached through onBindViewHolder; the holder is rebound each time because rows are
        // reused across positions.
        DownloadingItem item = items.get(position);
        holder.setItem(item);
        holder.refresh();
    }

    /**
     * 添加一个下载任务到任务队列
     *
     * @param task 任务对象
     */
    public void addTask(DownloadTask task) {
        // Ignored when no user is logged in.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        DownloadingItem item = new DownloadingItem();
        item.task = task;
        item.selected = false;
        // Unlike the grid, the cover here is the image URL from the task's md5 JSON, not a local
        // file.
        item.coverPath = RichMessage.fromJsonString(task.getMd5()).getImgUrl();
        // New tasks go to the top and only that insertion is animated.
        items.add(0, item);
        notifyItemInserted(0);

        if (selecting) {
            ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
        }

        // Posts the new row count to any EventBus subscriber.
        EventBus.getDefault().post(new CountValue(getItemCount()));
    }

    /**
     * 根据课程ID移除条目
     *
     * @param courseId 课程ID
     */
    public void removeByCourseId(String courseId) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            DownloadingItem item = items.get(i);
            DownloadTask record = item.task;

            // The argument is compared with the task id; only the first match is removed.
            if (record.getTaskId().equals(courseId)) {
                items.remove(i);
                notifyItemRemoved(i);

                if (selecting) {
                    ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
                }

                // Row count after removal, posted as in addTask.
                EventBus.getDefault().post(new CountValue(getItemCount()));
                return;
            }
        }
    }

    /**
     * 更新某个正在下载中的任务的进度
     *
     * @param taskId   任务ID
     * @param progress 进度
     */
    public void updateProgress(String taskId, int progress) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        int i = 0;
        while (i < items.size()) {
            DownloadingItem item = items.get(i);

            // Stops at the first matching task; unknown ids are ignored.
            if (item.task.getTaskId().equals(taskId)) {
                //更新条目
                item.task.setFinishedPieces(progress);
                notifyItemChanged(i);
                return;
            }

            i += 1;
        }
    }

    public void setItems(List<DownloadTask> task) {
        // A fresh list replaces the old one with all flags false; a null argument leaves it empty.
        // No change notification is sent here.
        this.items = new ArrayList<>();

        if (task == null) {
            return;
        }

        for (DownloadTask item : task) {
            DownloadingItem downloadingItem = new DownloadingItem();
            downloadingItem.task = item;
            downloadingItem.selected = false;
            downloadingItem.coverPath = RichMessage.fromJsonString(item.getMd5()).getImgUrl();
            this.items.add(downloadingItem);
        }
    }

    public void setSelectMode(boolean selecting) {
        this.selecting = selecting;
    }

    /**
     * 删除被选中的课程
     */
    public void deleteSelected() {
        // Without a logged-in user nothing is removed from the list, the table or disk.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        int i = 0;
        while (i < items.size()) {
            DownloadingItem item = items.get(i);

            if (item.selected) {
                //移除这个条目
                items.remove(i);

                //从数据库移除这条记录
                CourseDatabase.getInstance(context)
                        .getDaoSession()
                        .getDownloadTaskDao()
                        .deleteByKey(item.task.getTaskId());

                //通知移除任务
                if (DownloadService.getInstance() != null) {
                    // Notified only after the table row is deleted, and skipped when no service
                    // instance exists.
                    DownloadService.getInstance().refreshTask(item.task.getTaskId());
                }

                //删除临时文件
                DeleteDraftFileTask task = new DeleteDraftFileTask(item.task.getExtraInfo());
                // Temporary files under the task's extra-info path are removed by a background
                // job.
                JobManagerHolder.getInstance().addJob(task);

                // Offsets the increment below so the row that slid into index i is examined next;
                // for [A selected, B] A is removed and B is then checked at index 0.
                i -= 1;
            }

            //开始删除下一个条目
            i += 1;
        }
    }

    /**
     * 根据课程ID移除条目
     *
     * @param taskId 课程ID
     */
    public void removeByTaskId(String taskId) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            DownloadingItem item = items.get(i);
            DownloadTask record = item.task;

            // Compares with the task id, the same match removeByCourseId and removeByKey use; only
            // the first hit is removed.
            if (record.getTaskId().equals(taskId)) {
                items.remove(i);
                notifyItemRemoved(i);

                if (selecting) {
                    ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
                }

                EventBus.getDefault().post(new CountValue(getItemCount()));
                return;
            }
        }
    }

    /**
     * 更新某条任务的状态(等待下载、暂停、下载失败)
     *
     * @param taskId 任务ID
     * @param state  状态
     */
    public void updateState(String taskId, int state) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        int i = 0;
        while (i < items.size()) {
            DownloadingItem item = items.get(i);

            if (item.task.getTaskId().equals(taskId)) {
                //更新条目
                item.task.setSequence(state);
                notifyItemChanged(i);
                return;
            }

            i += 1;
        }
    }

    public void selectAll(boolean selected) {
        // Sets flags only; onLongClick redraws the visible rows itself.
        for (DownloadingItem item : items) {
            item.selected = selected;
        }
    }

    public void removeByKey(String key) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            DownloadingItem item = items.get(i);
            DownloadTask record = item.task;

            // Matches on task id and posts the new count like the other remove methods.
            if (record.getTaskId().equals(key)) {
                items.remove(i);
                notifyItemRemoved(i);

                if (selecting) {
                    ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
                }

                EventBus.getDefault().post(new CountValue(getItemCount()));
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a DownloadingViewHolder, so the cast holds.
        bindHolder((DownloadingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Delegates to recycleHolder, which also runs the superclass method before clearing the
        // cover.
        recycleHolder((DownloadingViewHolder) holder);
    }
}
