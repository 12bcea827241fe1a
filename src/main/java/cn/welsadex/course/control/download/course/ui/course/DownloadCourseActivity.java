/*
 * Shows the downloaded courses in a single-column grid, along with a bar for internal and external
 * storage use, and lets the user resume, pause or delete downloads. onCreate reads the storage
 * sizes and builds the views. It then starts two background tasks: one loads the courses from
 * DownloadDatabase into downloadEntities, and one counts the lecture tasks already running in
 * DownloadManager for each course. After that, EventBus main-thread handlers keep the list and the
 * per-course running counts current, and those counts are pushed into CourseAdapter. While
 * actionMode is non-null a selection mode is active: item clicks toggle checks, and confirmed
 * deletes remove records and post CourseDeleteEvents that shrink the list.
 */
package cn.welsadex.course.control.download.course.ui.course;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.listview.grid.GridRowAdapter;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.event.CourseEvents;
import cn.welsadex.course.control.download.compat.course.CourseDownloadCompat;
import cn.welsadex.course.control.download.core.DownloadContract;
import cn.welsadex.course.control.download.core.DownloadService;
import cn.welsadex.course.control.download.course.ui.lecture.LectureDownloadActivity;
import cn.welsadex.course.control.download.manager.DownloadManager;
import cn.welsadex.course.control.download.manager.DownloadTask;
import cn.welsadex.course.control.download.manager.event.DownloadEvents;
import cn.welsadex.course.control.download.course.database.CourseDownloadEntity;
import cn.welsadex.course.control.download.course.database.DownloadDatabase;
import cn.welsadex.course.utils.FormatUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StorageUtils;
import cn.welsadex.course.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadCourseActivity extends BaseActivity implements XListView.OnXListViewListener {

    private final static Float delayMillis = 0.1f;
    
    /**
     * Maps a course id to the number of its lecture downloads currently running; a course with
     * zero running downloads has no entry at all.
     */
    private Map<String, Integer> downloadCounts = new HashMap<String, Integer>();
    /**
     * Stays false until RestoreDownloadStatesTask has seeded downloadCounts, and the download
     * start and stop events are ignored while it is false.
     */
    private boolean dataLoaded = false;
    
    private MenuItem continueDownloadItem;
    private MenuItem pausedDownloadItem;
    private MenuItem deleteAllItem;
    private Toolbar toolbar;
    
    GridRowAdapter gridAdapter;
    CourseAdapter entityAdapter;

    private GridListView listView;
    private View loadingView;
    private View contentView;
    private View loadHintView;
    private TextView contentHintText;
    private TextView totalSpaceText;
    private TextView innerSdUsedText;
    private ProgressBar progressBar;
    
    private long innerTotalBytes = 0;
    private long innerAvailableBytes = 0;
    private long extraTotalBytes = 0;
    private long extraAvailableBytes = 0;
    private String extraSdPath = null;
    private View extraSdUsedImage;
    private TextView extraSdUsedText;
    private TextView totalLeftText;
    ActionModeCallback actionModeCallback;
    /**
     * Non-null only while selection mode is shown; the click listeners check it to decide between
     * toggling a check and opening the course.
     */
    ActionMode actionMode;
    private MenuItem selectModeItem;

    /**
     * The same list instance is handed to the adapter through updateList, so removeEntity and
     * replaceEntity change what the adapter shows once it is notified.
     */
    List<CourseDownloadEntity> downloadEntities;

    public DownloadCourseActivity() {
        super();
        
        actionModeCallback = new ActionModeCallback();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_course_manage);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        
        // The internal figures come from external storage, and the second card's figures stay 0
        // when no card path is found.
        innerTotalBytes = StorageUtils.getExternalTotalBytes();
        innerAvailableBytes = StorageUtils.getAvailableExternalBytes();
        extraSdPath = StorageUtils.findExtSdCardPath();
        
        if (!TextUtils.isEmpty(extraSdPath)) {
            extraTotalBytes = StorageUtils.getTotalBytes(extraSdPath);
            extraAvailableBytes = StorageUtils.getAvailableBytes(extraSdPath);
        }
        
        initToolbar();
        initViews();

        showLoading();
        loadDownloadCourses(delayMillis);
        new RestoreDownloadStatesTask().execute();
    }

    private void initViews() {
        listView = (GridListView) findViewById(R.id.listView);
        listView.setHorizontalSpacing(getResources().getDimension(R.dimen.course_divider_height));
        listView.setItemWidth(getResources().getDimension(R.dimen.download_course_item_width));
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setRequestColumns(1);
        
        contentView = listView;
        loadingView = findViewById(R.id.loading_view);
        loadHintView = findViewById(R.id.load_hint_view);
        contentHintText = (TextView) findViewById(R.id.content_hint_text);
        contentHintText.setText(R.string.no_download);
        ImageView emptyImageHint = (ImageView) findViewById(R.id.content_hint_image);
        emptyImageHint.setImageResource(R.drawable.simle_icon);
        
        entityAdapter = new CourseAdapter(this);
        entityAdapter.setOnItemClickListener(new CourseItemClickListener(this));
        entityAdapter.setOnItemLongClickListener(new CourseItemLongClickListener(this));
        gridAdapter = new GridRowAdapter(listView, entityAdapter);
        listView.setAdapter(gridAdapter);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        totalSpaceText = (TextView) findViewById(R.id.total_space_text);
        innerSdUsedText = (TextView) findViewById(R.id.sd_inner_used_text);
        extraSdUsedImage = findViewById(R.id.sd_extra_used_image);
        extraSdUsedText = (TextView) findViewById(R.id.sd_extra_used_text);
        totalLeftText = (TextView) findViewById(R.id.sd_total_left_text);
        
        progressBar.setMax(100);
        // Worked example: internal 64 GB with 32 GB used and card 64 GB with 16 GB used give a
        // total of 128 GB, an internal level of 25 and a card level of 12 (12.5 truncated). So
        // progress is 37 and the secondary progress is 25, with internal use drawn inside the
        // combined bar.
        long totalSpaceBytes = extraTotalBytes + innerTotalBytes;
        // A total of zero or less would divide by zero in the level formulas, so every reading is
        // shown as zero instead.
        if (totalSpaceBytes <= 0) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            totalSpaceText.setText(FileSizeUtil.formatFileSize(this, 0));
            innerSdUsedText.setText(getString(R.string.inner_sd) + " " + FileSizeUtil.formatFileSize(this, 0));
            extraSdUsedText.setText(getString(R.string.extra_sd) + " " + FileSizeUtil.formatFileSize(this, 0));
            totalLeftText.setText(getString(R.string.total_left) + " " + FileSizeUtil.formatFileSize(this, 0));
        } else {
            int innerSdLevel = (int)(((float)(innerTotalBytes - innerAvailableBytes) / totalSpaceBytes) * 100);
            int extraSdLevel = (int)(((float)(extraTotalBytes - extraAvailableBytes) / totalSpaceBytes) * 100);
            // Capped at 100 because the two truncated percentages are added together.
            progressBar.setProgress(Math.min(100, innerSdLevel + extraSdLevel));
            progressBar.setSecondaryProgress(innerSdLevel);
            totalSpaceText.setText(FileSizeUtil.formatFileSize(this, totalSpaceBytes));
            innerSdUsedText.setText(getString(R.string.inner_sd) + " " + FileSizeUtil.formatFileSize(this, innerTotalBytes - innerAvailableBytes));
            extraSdUsedText.setText(getString(R.string.extra_sd) + " " + FileSizeUtil.formatFileSize(this, extraTotalBytes - extraAvailableBytes));
            totalLeftText.setText(getString(R.string.total_left) + " " + FileSizeUtil.formatFileSize(this, innerAvailableBytes + extraAvailableBytes));
        }
        
        if (TextUtils.isEmpty(extraSdPath)) {
            extraSdUsedImage.setVisibility(View.GONE);
            extraSdUsedText.setVisibility(View.GONE);
        } else {
            extraSdUsedImage.setVisibility(View.VISIBLE);
            extraSdUsedText.setVisibility(View.VISIBLE);
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back);
        // This listener is replaced two lines below by MenuItemClickListener, which handles the
        // same items.
        toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));

        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_course, menu);
        selectModeItem = menu.findItem(R.id.select_mode);
        continueDownloadItem = menu.findItem(R.id.continue_download);
        pausedDownloadItem = menu.findItem(R.id.paused_download);
        deleteAllItem = menu.findItem(R.id.delete_all_download);
        updateMenuVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    final void updateMenuVisibility() {
        // The items are null until onCreateOptionsMenu has run, so calls made earlier (for example
        // from a fast data load) do nothing, and onCreateOptionsMenu calls this itself.
        if (selectModeItem != null && continueDownloadItem != null && pausedDownloadItem != null && deleteAllItem != null) {
            boolean visible = false;
            // All four actions are shown only when at least one course is listed, and they are
            // hidden while the list is null or empty.
            if (downloadEntities != null && !downloadEntities.isEmpty()) {
                visible = true;
            }
            
            selectModeItem.setVisible(visible);
            continueDownloadItem.setVisible(visible);
            pausedDownloadItem.setVisible(visible);
            deleteAllItem.setVisible(visible);
        }
        
    }
    
    @SuppressLint("InflateParams")
    class ActionModeCallback implements ActionMode.Callback {

        private MenuItem selectAllItem;
        private View actionModeView;
        private TextView countText;

        private ActionModeCallback() {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
            case R.id.select_all:
                // Acts as a toggle: if everything is already checked, everything is unchecked.
                if (entityAdapter.isAllChecked()) {
                    entityAdapter.uncheckAll();
                } else {
                    entityAdapter.checkAll();
                }
                gridAdapter.notifyDataSetChanged();
                updateActionModeTitle();
                break;
            case R.id.delete: 
                // With nothing checked, a toast is shown and the mode stays open without opening
                // the dialog.
                if (entityAdapter.getCheckedCount() <= 0) {
                    ToastUtil.showToast(DownloadCourseActivity.this, R.string.you_havenot_check_anyone_course);
                    break;
                }
                
                ConfirmDialog2 dialog = new ConfirmDialog2.ConfirmDialogBuilder(DownloadCourseActivity.this).setTitle(R.string.dialog_delete_title).setMessage(R.string.confirm_to_delete_checed_item)
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
                dialog.setListener(new DeleteConfirmListener(this));
                dialog.show();
                break;
            default:
                result = false;
                break;
            }
            
            return result;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The custom view is inflated once and reused each time the selection mode is started
            // again.
            if (actionModeView == null) {
                actionModeView = LayoutInflater.from(DownloadCourseActivity.this).inflate(R.layout.action_mode_layout, null);
                countText = (TextView) actionModeView.findViewById(R.id.textview);
            }
            
            mode.setCustomView(actionModeView);

            getMenuInflater().inflate(R.menu.action_mode_menu, menu);
            selectAllItem = menu.findItem(R.id.select_all);
            updateActionModeTitle();

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field returns item clicks to opening lectures, and clearing the checks
            // keeps the next selection from starting with old ones.
            actionMode = null;
            entityAdapter.clearChecked();
            gridAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        public void updateActionModeTitle() {
            // countText is only set after onCreateActionMode, so calls made before the mode first
            // starts skip the count.
            if (countText != null)
                countText.setText(FormatUtils.formatCheckedCount(entityAdapter.getCheckedCount(), entityAdapter.getCount()));

            // The icon shows the action the next tap performs: unselect all when every item is
            // checked.
            if (entityAdapter.isAllChecked()) {
                selectAllItem.setIcon(R.drawable.unselect_all);
            } else {
                selectAllItem.setIcon(R.drawable.select_all);
            }
        }
        
    }

    /**
     * The list only changes after the first load has created downloadEntities; afterwards the
     * course is removed, the empty hint is shown if none remain, and the toolbar items are hidden
     * with it.
     */
    public void onEventMainThread(CourseEvents.CourseDeleteEvent event) {
        if (downloadEntities != null) {
            removeEntity(event.courseId);
            gridAdapter.notifyDataSetChanged();
            if (downloadEntities.isEmpty()) {
                showEmptyHint();
            }
            
            updateMenuVisibility();
        }
    }

    public void onEventMainThread(CourseEvents.DeleteRunningLectureEvent event) {
        Logger.debug("DownloadCourseActivity", "DeleteRunningLectureEvent size" + event.count);
        // Subtracts the whole batch at once; the count is removed and the view refreshed if it
        // reaches zero.
        decreaseCount(event.courseId, event.count);
    }
    
    /**
     * Errors, pauses and completions all count as one fewer running lecture for that lecture's
     * course.
     */
    public void onEventMainThread(DownloadEvents.ErrorEvent event) {
        Logger.debug("DownloadCourseActivity", "DownloadErrorEvent " + event.task.name);
        onDownloadStopped(event.task);
    }
    
    public void onEventMainThread(DownloadEvents.PauseEvent event) {
        Logger.debug("DownloadCourseActivity", "DownloadPauseEvent " + event.task.name);
        onDownloadStopped(event.task);
    }
    
    public void onEventMainThread(DownloadEvents.StartRunningEvent event) {
        Logger.debug("DownloadCourseActivity", "DownloadStartRunningEvent " + event.task.name);
        onDownloadStarted(event.task);
    }

    public void onEventMainThread(DownloadEvents.DownloadCompletedEvent event) {
        Logger.debug("DownloadCourseActivity", "DownloadSuccessEvent " + event.task.name);
        onDownloadStopped(event.task);
    }
    
    public void onEventMainThread(CourseEvents.CourseEntityChangedEvent event) {
        if (event != null && event.entity != null) {
            replaceEntity(event.entity);
            // The replaced list is handed to the adapter again so that the changed course is
            // redrawn.
            updateList(downloadEntities);
        }
    }

    private void onDownloadStarted(DownloadTask task) {
        // Before the restore task finishes, starts are ignored because that task's scan of
        // DownloadManager counts them.
        if (dataLoaded) {
            DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(this);
            String courseId = downloadDatabase.getCourseIdByLectureId(task.lectureId);
            if (courseId != null) {
                // A refresh happens only when the course goes from zero to one running lecture;
                // further starts only raise the stored number.
                if (increaseCount(courseId)) {
                    refreshCounts();
                }
            }
        }
    }

    private void onDownloadStopped(DownloadTask task) {
        if (dataLoaded) {
            DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(this);
            String courseId = downloadDatabase.getCourseIdByLectureId(task.lectureId);
            if (courseId != null) {
                decreaseCount(courseId, 1);
            }
        }
    }

    private class RestoreDownloadStatesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled on the background thread and read in onPostExecute on the main thread, so
         * downloadCounts is only changed on the main thread.
         */
        private final List<String> runningCourseIds = new ArrayList<String>();

        @Override
        protected Void doInBackground(Void... params) {
            DownloadManager manager = DownloadManager.getInstance();
            Collection<DownloadTask> tasks = manager.getTasks().values();
            // Course ids are collected here and counted in onPostExecute, which refreshes once
            // after the whole scan.
            for (DownloadTask task : tasks) {
                // 192 marks a running download
                if (task.status == 192) {
                    DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(DownloadCourseActivity.this);
                    String courseId = downloadDatabase.getCourseIdByLectureId(task.lectureId);
                    if (courseId != null) {
                        runningCourseIds.add(courseId);
                    }
                }
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // A course with three running lectures appears three times here and ends with a count
            // of 3.
            for (String courseId : runningCourseIds) {
                increaseCount(courseId);
            }
            dataLoaded = true;
            // One refresh after all counts are added, instead of one per course.
            refreshCounts();
        }
    }
    
    /**
     * Returns true only on the step from 0 to 1, meaning the course has just gained its first
     * running download.
     */
    private boolean increaseCount(String courseId) {
        int count = getCount(courseId);
        count++;
        downloadCounts.put(courseId, count);
        return count == 1;
    }
    
    private void decreaseCount(String courseId, int decrease) {
        // A refresh happens only when the course's entry is removed; a drop from 3 to 2 changes
        // the map silently.
        if (decreaseCountOf(courseId, decrease)) {
            refreshCounts();
        }
    }

    /** Returns true when the course no longer has running downloads. */
    private boolean decreaseCountOf(String courseId, int decrease) {
        boolean removed = false;
        if (courseId != null) {
            // Worked example: a count of 2 with a decrease of 3 gives -1, which removes the entry
            // just as 0 does, so negative counts are never stored.
            int count = getCount(courseId) - decrease;
            if (count <= 0) {
                downloadCounts.remove(courseId);
                removed = true;
            } else {
                downloadCounts.put(courseId, count);
            }
        }
        return removed;
    }
    
    private int getCount(String courseId) {
        Integer count = downloadCounts.get(courseId);
        // A course with no entry is treated as having 0 running downloads.
        if (count == null) {
            count = 0;
        }
        return count;
    }
    
    private void refreshCounts() {
        if (entityAdapter != null) {
            entityAdapter.setDownloadingCounts(downloadCounts);
            gridAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Only the first course with a matching id is removed.
     */
    private void removeEntity(String courseId) {
        if (downloadEntities != null) {
            for (int i = 0; i < downloadEntities.size(); i++) {
                CourseDownloadEntity entity = downloadEntities.get(i);
                if (entity.getCourseId().equals(courseId)) {
                    downloadEntities.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Every matching entry is swapped in place, so the course keeps its position in the list.
     */
    private void replaceEntity(CourseDownloadEntity destEntity) {
        if (downloadEntities != null && destEntity != null) {
            for (int i = 0; i < downloadEntities.size(); i++) {
                CourseDownloadEntity entity = downloadEntities.get(i);
                if (entity.getCourseId().equals(destEntity.getCourseId())) {
                    downloadEntities.remove(i);
                    downloadEntities.add(i, destEntity);
                }
            }
        }
    }
    
    /**
     * The delay is only stored by the task.
     */
    private void loadDownloadCourses(Float delay) {
        new LoadEntitiesTask(delay).execute();
    }
    
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        loadHintView.setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        loadHintView.setVisibility(View.INVISIBLE);
    }

    final void showEmptyHint() {
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        loadHintView.setVisibility(View.VISIBLE);
    }

    private class LoadEntitiesTask extends AsyncTask<Void, Void, List<CourseDownloadEntity>> {
        
        private Float delay;
        
        public LoadEntitiesTask(Float delay) {
            super();
            this.delay = delay;
        }

        @Override
        protected List<CourseDownloadEntity> doInBackground(Void... params) {
            return queryEntities();
        }

        protected List<CourseDownloadEntity> queryEntities() {
            DownloadDatabase downloadDatabse = DownloadDatabase.getInstance(DownloadCourseActivity.this);
            List<CourseDownloadEntity> entities = downloadDatabse.getAllCourses();
            return entities;
        }

        protected void onPostExecute(List<CourseDownloadEntity> result) {
            onEntitiesLoaded(result);
        }

        protected void onEntitiesLoaded(List<CourseDownloadEntity> entities) {
            // The loaded courses are appended to any existing list instead of replacing it.
            if (downloadEntities == null) {
                downloadEntities = new ArrayList<CourseDownloadEntity>();
            }
            downloadEntities.addAll(entities);
            updateList(downloadEntities);
            if (downloadEntities.isEmpty()) {
                showEmptyHint();
            } else {
                showContent();
            }
            
            // Runs after every load because the menu may already exist by then and must follow the
            // new list size.
            updateMenuVisibility();
        }
    }
    
    private void updateList(List<CourseDownloadEntity> entities) {
        entityAdapter.setEntities(entities);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected String getStatisticTag() {
        return "DownloadCourseActivity";
    }

    @Override
    public void onRefresh() {
        
    }

    @Override
    public void onLoadMore() {
        
    }

    /**
     * Opens a course's lectures, or while selecting toggles its check.
     */
    static class CourseItemClickListener implements CourseAdapter.OnItemClickListener {
        private final DownloadCourseActivity activity;

        CourseItemClickListener(DownloadCourseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(CourseDownloadEntity entity) {
            // In selection mode a click toggles the check and updates the count; outside it, the
            // click opens the course's lectures.
            if (activity.actionMode != null) {
                activity.entityAdapter.toggleChecked(entity);
                activity.gridAdapter.notifyDataSetChanged();
                activity.actionModeCallback.updateActionModeTitle();
            } else {
                LectureDownloadActivity.start(activity, entity);
            }
        }
    }

    /**
     * A long press starts selecting with this course checked.
     */
    static class CourseItemLongClickListener implements CourseAdapter.OnItemLongClickListener {
        private final DownloadCourseActivity activity;

        CourseItemLongClickListener(DownloadCourseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemLongClick(CourseDownloadEntity entity) {
            // The item is toggled before the mode starts, so the first long press leaves it
            // checked and the title shows a count of at least one.
            activity.entityAdapter.toggleChecked(entity);
            if (activity.actionMode == null) {
                activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
            }
            activity.gridAdapter.notifyDataSetChanged();
            activity.actionModeCallback.updateActionModeTitle();
        }
    }

    /**
     * Toolbar actions: select, resume every paused lecture download, pause the running ones, or
     * select every course for deletion.
     */
    static class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        final DownloadCourseActivity activity;

        MenuItemClickListener(DownloadCourseActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.select_mode:
                    // Starts the selection mode with no items checked.
                    activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
                    return true;
                case R.id.delete_all_download:
                    // A mode that is already open is reused, and all courses are then checked so
                    // one confirmation deletes everything.
                    if (activity.actionMode == null) {
                        activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
                    }
                    activity.entityAdapter.checkAll();
                    activity.gridAdapter.notifyDataSetChanged();
                    activity.actionModeCallback.updateActionModeTitle();
                    return true;
                case R.id.continue_download: {
                    ContentValues values = new ContentValues();
                    values.put("control", 0);
                    values.put("status", 190);
                    // Every row whose control is 1 is set to control 0 and status 190, and then
                    // DownloadService is started.
                    activity.getContentResolver().update(DownloadContract.CONTENT_URI, values, "control = ?", new String[]{"1"});
                    activity.startService(new Intent(activity, DownloadService.class));
                    return true;
                }
                case R.id.paused_download: {
                    ContentValues values = new ContentValues();
                    values.put("control", 1);
                    values.put("status", 193);
                    // Rows whose status is one of the listed values get control 1 and status 193;
                    // the service is not started here.
                    activity.getContentResolver().update(DownloadContract.CONTENT_URI, values,
                            "status IN (189, 190, 192, 194, 195, 196, 197, 198)", null);
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    /** Set first in initToolbar and then replaced by MenuItemClickListener; acts the same. */
    static class ToolbarMenuClickListener extends MenuItemClickListener {
        ToolbarMenuClickListener(DownloadCourseActivity activity) {
            super(activity);
        }
    }

    static class NavigationClickListener implements View.OnClickListener {
        private final DownloadCourseActivity activity;

        NavigationClickListener(DownloadCourseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Deletes the checked courses' download records (with their lectures' downloads) and ends the
     * selection; the list drops each through its CourseDeleteEvent.
     */
    class DeleteConfirmListener extends ConfirmDialog2.ConfirmDialogListener {
        /**
         * The callback argument is not kept; the listener reaches the activity through the
         * enclosing instance.
         */
        DeleteConfirmListener(ActionModeCallback callback) {
        }

        @Override
        public void onPositive(DialogInterface dialog) {
            DownloadCourseActivity activity = DownloadCourseActivity.this;
            // The ids are read before the mode is finished, because onDestroyActionMode clears the
            // checks.
            String[] ids = activity.entityAdapter.getCheckedIds();
            CourseDownloadCompat.deleteDownloadRecords(activity, ids);
            for (String id : ids) {
                // Each post reaches this activity's own CourseDeleteEvent handler, which removes
                // that course from the list.
                EventBus.getDefault().post(new CourseEvents.CourseDeleteEvent(id));
            }
            if (activity.actionMode != null) {
                activity.actionMode.finish();
            }
        }
    }
}
