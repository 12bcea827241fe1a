/*
 * Backs a two-column download grid that mixes two kinds of entries: records from the local
 * download-task table, and checked entries that carry a course entity instead. Each entry is
 * wrapped in a GridItem holding its selection flag and, for records, a local cover file path
 * computed once in setItems or addItem. getView binds a GridViewHolder per row; its clicks either
 * toggle selection, reporting the running count to the hosting DownloadManagerActivity, or open
 * the matching course screen, and a long press switches the whole adapter into selection mode. The
 * add, remove and delete methods edit the same list and do nothing when no user is logged in.
 */
package cn.welsadex.course.control.newdonwload.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.download.compat.course.CourseDownloadCompat;
import cn.welsadex.course.control.me.draft.DeleteDraftFileTask;
import cn.welsadex.course.control.newdonwload.ui.DownloadItem;
import cn.welsadex.course.control.newdonwload.ui.DownloadManagerActivity;
import cn.welsadex.course.control.newdonwload.ui.OldDownloadActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.download.RichMessage;
import cn.welsadex.course.utils.ArrayUtils;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.ScreenUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理页宫格形式的适配器
 */
public class DownloadGridAdapter extends BaseAdapter {

    /**
     * Rows in display order; replaced wholesale by setItems and edited in place by the add, remove
     * and delete methods.
     */
    private List<GridItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Pixel width of one grid cell and the cover height derived from it, both fixed in the
     * constructor and applied to every inflated row.
     */
    private int itemWidth = 0;
    private int coverHeight = 0;
    /**
     * True while rows are being picked for deletion; read by the holders to show the select mark
     * and to decide what a click does.
     */
    private boolean selecting = false;

    /**
     * ctor
     *
     * @param context 这里是Activity作用域的Context
     */
    public DownloadGridAdapter(Context context) {
        // This context is later cast to DownloadManagerActivity to report selection counts, so it
        // has to be that activity or the cast throws.
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        //calculate cover image's size
        Resources resources = context.getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.grid_course_adapter_margin);
        int marginLeft = resources.getDimensionPixelSize(R.dimen.grid_course_adapter_margin_left);
        int width = ScreenUtils2.getScreenWidth(context);
        // Splits the screen width, less both outer margins and the left margin, into two columns
        // with integer division; for example width 1080, margin 20 and marginLeft 40 give (1080 -
        // 40 - 40) / 2 = 500.
        this.itemWidth = (width - 2 * margin - marginLeft) / 2;
        // Cover height is scaled from the cell width, so covers keep the same proportions on any
        // screen width.
        this.coverHeight = AspectRatio.scaleBy26x41(itemWidth);

        //init courses
        this.items = new ArrayList<>();
    }

    private int countSelected() {
        // Linear scan over all rows; called after each selection change so the activity's delete
        // count matches the flags.
        int count = 0;

        for (GridItem item : items) {
            if (item.selected) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * 删除被选中的课程
     */
    public void deleteSelected() {
        // Without a logged-in user nothing is removed from the list or the database.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        List<String> delist = new ArrayList<>();
        int i = 0;

        // Index walk rather than an iterator because rows are removed in place; for [A selected,
        // B, C selected], A is removed with i held at 0, B moves i to 1, then C is removed and the
        // loop ends with [B].
        while (i < items.size()) {
            GridItem item = items.get(i);

            if (item.selected) {
                //移除这个条目
                items.remove(i);

                //从数据库删除信息
                if (item.task.isChecked()) {
                    // Checked entries are only collected here so their records can be deleted in
                    // one batch after the loop.
                    delist.add(item.task.getEntity().getCourseId());
                } else {
                    // Record rows are deleted by task id at once, and their files under the
                    // record's extra-info path are removed by a background job.
                    CourseDatabase.getInstance(context)
                            .getDaoSession()
                            .getDownloadTaskDao()
                            .deleteByKey(item.task.getRecord().getTaskId());

                    //delete cache files
                    DeleteDraftFileTask task = new DeleteDraftFileTask(item.task.getRecord().getExtraInfo());
                    JobManagerHolder.getInstance().addJob(task);
                }


                // Offsets the increment below so the row that slid into index i is examined next.
                i -= 1;
            }

            //开始删除下一个条目
            i += 1;
        }

        //删除课程下载信息
        if (!delist.isEmpty()) {
            // Course ids of all checked entries are handed over as one array in a single call.
            String[] ids = ArrayUtils.toStringArray(delist);
            CourseDownloadCompat.deleteDownloadRecords(context, ids);
        }
    }

    /**
     * 根据课程ID移除条目
     *
     * @param courseId 课程ID
     */
    public void removeCourseItem(String courseId) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            GridItem item = items.get(i);
            if (item.task.isChecked()) {
                //该任务由{@link #removeTaskItem(String)}处理
                continue;
            }

            DownloadTask record = item.task.getRecord();

            // The argument is compared with the record's task id; only the first match is removed.
            if (record.getTaskId().equals(courseId)) {
                items.remove(i);
                notifyDataSetChanged();

                // Keeps the activity's delete count right when a selected row disappears during
                // selection.
                if (selecting) {
                    ((DownloadManagerActivity) context).updateDeleteCount(countSelected());
                }

                return;
            }
        }
    }

    public void setItems(List<DownloadItem> tasks) {
        // A fresh list replaces the old one and every selection flag starts false; a null argument
        // leaves the grid empty. No change notification is sent here.
        this.items = new ArrayList<>();

        if (tasks == null) {
            return;
        }

        for (DownloadItem item : tasks) {
            GridItem gridItem = new GridItem();
            gridItem.task = item;
            gridItem.selected = false;

            // Only record entries get a local cover: a file in the record's extra-info directory
            // named by the MD5 of the small image URL parsed from the JSON in the record's md5
            // field. Checked entries load their icon by URL at bind time instead.
            if (!item.isChecked()) {
                RichMessage richMessage = RichMessage.fromJsonString(item.getRecord().getMd5());
                File file = new File(item.getRecord().getExtraInfo(), FileNameUtils.md5(richMessage.getSmallUrl()));
                gridItem.coverPath = file.getAbsolutePath();
            }

            this.items.add(gridItem);
        }
    }

    public void setSelectMode(boolean selecting) {
        this.selecting = selecting;
    }

    /**
     * Per-row state; coverPath stays null for checked entries.
     */
    private class GridItem {
        DownloadItem task;
        String coverPath;
        boolean selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Both getItem and getItemId return the position itself, not the GridItem.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;

        // Inflates and sizes a new row only when there is no recycled view; a recycled one already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_course_adapter_item, parent, false);
            holder = new GridViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        GridItem item = items.get(position);
        // The holder is rebound on every call because recycled views move between positions.
        holder.setItem(item);
        holder.refresh();

        return convertView;
    }

    private class GridViewHolder implements View.OnClickListener, View.OnLongClickListener {

        View itemView;
        ImageView coverView;
        TextView titleView;
        ImageView selectMark;

        GridItem item;

        void refresh() {
            // The mark shows only when selection mode is on and this row is picked, so leaving
            // selection mode hides every mark on the next bind even though the flags remain.
            if (selecting && item.selected) {
                selectMark.setVisibility(View.VISIBLE);
            } else {
                selectMark.setVisibility(View.INVISIBLE);
            }

            // Record rows use their stored title and local cover file; checked rows use the
            // entity's title and remote icon URL, loaded at the cell's computed size.
            if (!item.task.isChecked()) {
                //设置标题
                titleView.setText(item.task.getRecord().getTitle());

                //设置图形
                ImageLoader.with(context)
                        .display(item.coverPath, coverView, DisplayOptions.DEFAULT);
            } else {
                //设置标题
                titleView.setText(item.task.getEntity().getCourseTitle());

                //设置图形
                ImageLoader.with(context)
                        .displayAtSize(item.task.getEntity().getIconUrl(), coverView, itemWidth, coverHeight, DisplayOptions.DEFAULT);
            }
        }

        void initViews(View rootView) {
            itemView = rootView;

            //useless view, for occupy height
            View view = rootView.findViewById(R.id.useless);
            // The spacer is forced to a square of itemWidth on each side, so every cell reserves
            // the same height.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            view.setLayoutParams(layoutParams);

            //cover image view
            coverView = (ImageView) rootView.findViewById(R.id.grid_course_adapter_item_course_cover);
            // Cover is sized to the cell width and the derived cover height.
            layoutParams = coverView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = coverHeight;
            coverView.setLayoutParams(layoutParams);

            titleView = (TextView) rootView.findViewById(R.id.purchase_course_title);
            selectMark = (ImageView) rootView.findViewById(R.id.grid_course_adapter_item_select_mark);

            // The whole cell carries both listeners, so any tap on it goes through onClick or
            // onLongClick below.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void setItem(GridItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // In selection mode a tap only flips this row's flag and updates its own mark, without
            // redrawing the grid.
            if (selecting) {
                item.selected = !item.selected;

                if (item.selected) {
                    selectMark.setVisibility(View.VISIBLE);
                } else {
                    selectMark.setVisibility(View.INVISIBLE);
                }

                ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
            } else {
                // Outside selection mode a logged-out user is sent to login; otherwise checked
                // entries open with their entity and record entries open course detail by task id.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginActivity.start(context);
                } else {
                    if (item.task.isChecked()) {
                        OldDownloadActivity.start(DownloadGridAdapter.this.context, item.task.getEntity());
                    } else {
                        //进入详情页
                        CourseDetailActivity.launchFromDownloaded(
                                DownloadGridAdapter.this.context
                                , item.task.getRecord().getTaskId()
                                , 16
                                , true);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (selecting) {
                // Same toggle as a tap while already selecting.
                item.selected = !item.selected;

                if (item.selected) {
                    selectMark.setVisibility(View.VISIBLE);
                } else {
                    selectMark.setVisibility(View.INVISIBLE);
                }

                ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
            } else {
                // First long press: turn on selection, clear every flag, pick this row, redraw all
                // rows so the mark appears, then tell the activity to enter edit mode with a count
                // of 1.
                setSelectMode(true);
                selectAll(false);
                item.selected = true;
                notifyDataSetChanged();
                ((DownloadManagerActivity)context).enterEditModeWithCount(countSelected());
            }
            // Returning true consumes the long press so the normal click is not also delivered.
            return true;
        }
    }

    /**
     * Sets every flag without redrawing; onLongClick notifies afterwards.
     */
    public void selectAll(boolean select) {
        for (GridItem item : items) {
            item.selected = select;
        }
    }

    /**
     * 根据下载任务ID删除条目
     *
     * @param taskId 任务ID
     */
    public void removeTaskItem(String taskId) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            GridItem item = items.get(i);

            if (!item.task.isChecked()) {
                //这个任务由{@link #removeCourseItem(String)}处理
                continue;
            }

            // Only checked entries are matched, by their entity's course id; the first match is
            // removed.
            if (item.task.getEntity().getCourseId().equals(taskId)) {
                items.remove(i);
                notifyDataSetChanged();

                if (selecting) {
                    ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
                }

                return;
            }
        }
    }

    /**
     * 添加一个条目
     *
     * @param taskId 任务ID
     */
    public void addItem(String taskId) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        //添加条目
        DownloadTask task = CourseDatabase.getInstance(context)
                .getDaoSession()
                .getDownloadTaskDao()
                .load(taskId);

        // A row is added only for a record that exists and whose sequence is 1; anything else is
        // ignored.
        if (task == null || task.getSequence() != 1) {
            return;
        }

        GridItem item = new GridItem();

        DownloadItem downloadItem = new DownloadItem();
        // Wrapped as an unchecked entry so the rest of the adapter treats it as a record.
        downloadItem.setChecked(false);
        downloadItem.setRecord(task);

        item.task = downloadItem;
        item.selected = false;
        // Cover path is built the same way as in setItems.
        RichMessage richMessage = RichMessage.fromJsonString(downloadItem.getRecord().getMd5());
        File file = new File(downloadItem.getRecord().getExtraInfo(), FileNameUtils.md5(richMessage.getSmallUrl()));
        item.coverPath = file.getAbsolutePath();

        // New rows go to the top of the grid.
        items.add(0, item);
        notifyDataSetChanged();

        if (selecting) {
            ((DownloadManagerActivity)context).updateDeleteCount(countSelected());
        }
    }
}
