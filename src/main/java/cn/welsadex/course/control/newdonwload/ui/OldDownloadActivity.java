/*
 * Lists the fully downloaded lectures of one course passed in the intent, and lets the user select
 * and delete them. Loading runs off the main thread, filters the course's lectures through the
 * download info cache and fills the adapter. The empty view shows until then and whenever the
 * adapter has no items. An editMode flag (0 or 1) drives the title button, the back key and the
 * bottom bar; entering and leaving it also slides the visible rows. When a delete leaves no items,
 * a TextValue carrying the course id is posted on the default EventBus.
 */
package cn.welsadex.course.control.newdonwload.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.compat.animation.ViewAnimatorHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.c.params.TextValue;
import cn.welsadex.course.control.download.compat.course.database.CourseDownloadEntity;
import cn.welsadex.course.control.download.compat.course.database.CourseDownloadManager;
import cn.welsadex.course.control.download.compat.course.database.LectureDownloadEntity;
import cn.welsadex.course.control.download.cache.DownloadInfo;
import cn.welsadex.course.control.download.cache.DownloadInfoCache;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.newdonwload.ui.adapter.OldDownloadAdapter;
import cn.welsadex.course.utils.Logger;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

public class OldDownloadActivity extends SwipeBackBaseActivity implements View.OnClickListener {
    private LImageRTextTitle titleBar;
    private RecyclerView recyclerView;
    private OldDownloadAdapter adapter;
    private TextView emptyText;

    View bottomEditLayout;
    TextView selectAllText, deleteText;

    /**
     * Required. onCreate finishes the screen if the intent does not carry it.
     */
    private CourseDownloadEntity courseEntity;

    private int editMode = 0;

    public static void start(Context context, CourseDownloadEntity courseDownloadEntity) {
        Intent intent = new Intent(context, OldDownloadActivity.class);
        // Read back with getParcelableExtra under the same "course" key.
        intent.putExtra("course", courseDownloadEntity);
        context.startActivity(intent);
    }

    private boolean isDownloaded(LectureDownloadEntity entity) {
        DownloadInfo downloadInfo = DownloadInfoCache.getInstance().get(entity.getLectureId());
        // A lecture counts as downloaded only if the cache holds an entry for its id with status
        // 200. A missing entry counts as not downloaded.
        return downloadInfo != null && downloadInfo.status == 200;
    }

    private void initTitleBar() {
        this.titleBar = (LImageRTextTitle) this.findViewById(R.id.titleBar);
        this.titleBar.getBackView().setOnClickListener(this);
        this.titleBar.getRightText().setOnClickListener(this);
        this.titleBar.getRightText().setText(R.string.manage);
        this.titleBar.getTitleView().setText(courseEntity.getCourseTitle());
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, and only closes the screen when not editing.
        if (editMode == 0) {
            super.onBackPressed();
        } else {
            exitEditMode();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.titleBar.getBackView()) {
            this.finish();
        } else if (v == this.titleBar.getRightText()) {
            if (editMode == 0) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        } else if (v == selectAllText) {
            // selectAll returns the adapter's item count, so every row counts as selected. For
            // example, 4 rows give the delete-count label with 4 and an enabled button.
            int count = selectAll();
            if (count > 0) {
                deleteText.setText(String.format(getString(R.string.download_manager_delete_count), count));
                deleteText.setEnabled(true);
            } else {
                deleteText.setText(R.string.delete);
                deleteText.setEnabled(false);
            }
        } else if (v == deleteText) {
            showDeleteConfirm();
        }
    }

    private void initBottomBar() {
        bottomEditLayout = findViewById(R.id.bottom_edit_layout);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        deleteText = (TextView) findViewById(R.id.delete_text);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        bottomEditLayout.setVisibility(View.GONE);
    }

    private void loadDownloads() {
        new LoadDownloadsTask().execute(courseEntity.getCourseId());
    }

    @Override
    protected String getStatisticTag() {
        return "OldDownloadActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    // Loads the course's lectures and keeps only the fully downloaded ones
    private class LoadDownloadsTask extends AsyncTask<String, Void, List<LectureDownloadEntity>> {
        @Override
        protected List<LectureDownloadEntity> doInBackground(String... params) {
            // Runs on a background thread. params[0] is the course id passed by loadDownloads.
            List<LectureDownloadEntity> all = CourseDownloadManager.getInstance(OldDownloadActivity.this).getLectures(params[0]);
            List<LectureDownloadEntity> result = new ArrayList<>();
            for (LectureDownloadEntity e : all) {
                if (isDownloaded(e)) {
                    result.add(e);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<LectureDownloadEntity> entities) {
            // The screen may have been destroyed while the task ran, so the inherited destroyed
            // flag stops the views from being touched.
            if (mIsDestroyed) {
                return;
            }
            Logger.debug("OldDownloadActivity", "loaded lectureDownload data");
            adapter.setItems(entities);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_download);
        // The login check comes before the intent is read, so a logged-out user never reaches
        // setup.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        courseEntity = getIntent().getParcelableExtra("course");
        if (courseEntity == null) {
            finish();
            return;
        }

        initTitleBar();
        initBottomBar();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A zero change duration stops rows from cross-fading when items are notified as changed.
        recyclerView.getItemAnimator().setChangeDuration(0);
        emptyText = (TextView) findViewById(R.id.empty_text);

        adapter = new OldDownloadAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        // The empty view stays up until the load finishes and updateEmptyView decides.
        showEmptyView();

        loadDownloads();
    }

    private void showDeleteConfirm() {
        new ConfirmDialog2.ConfirmDialogBuilder(this)
                .setTitle(R.string.tip)
                .setMessage(R.string.edit_back_delete_tips)
                .setNegativeButton(R.string.dialog_no)
                .setPositiveButton(R.string.dialog_yes)
                .setListener(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Deletion runs before leaving edit mode, so the adapter's selection is
                        // still intact when deleteSelected reads it.
                        deleteSelected();
                        exitEditMode();
                    }
                }).show();
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    private int selectAll() {
        adapter.setAllSelected(true);
        adapter.notifyDataSetChanged();
        // Returns the total row count as the selected count, since every row has just been
        // selected.
        return adapter.getItemCount();
    }


    private void updateEmptyView() {
        if (adapter.getItemCount() > 0) {
            showListView();
        } else {
            showEmptyView();
        }
    }

    /**
     * On a user change event the list is emptied, the delete button is disabled and the empty view
     * is shown.
     */
    public void onEventMainThread(UserChangeEvent e) {
        if (null != e) {
            adapter.setItems(new ArrayList<LectureDownloadEntity>());
            adapter.notifyDataSetChanged();
            deleteText.setText(R.string.delete);
            deleteText.setEnabled(false);
            updateEmptyView();
        }
    }

    public void enterEditMode() {
        editMode = 1;
        this.titleBar.getRightText().setText(R.string.cancel);

        bottomEditLayout.setVisibility(View.VISIBLE);
        updateDeleteCount(0);
        adapter.setEditMode(true);
        // Clears any selection left from an earlier edit session.
        adapter.setAllSelected(false);

        // Only rows currently attached to the RecyclerView are reset and animated here. Rows bound
        // later depend on the adapter's edit mode.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            OldDownloadAdapter.OldDownloadViewHolder holder = (OldDownloadAdapter.OldDownloadViewHolder) recyclerView.getChildViewHolder(view);
            holder.getSelectImage().setImageResource(R.drawable.downloading_unselect);
            ViewAnimatorHelper.of(holder.getRootView()).cancel();
            // The running animation is cancelled first so two animations do not fight. Sliding to
            // translationX 0 brings the select image into view.
            ViewAnimatorHelper.of(holder.getRootView()).translationX(0).duration(200).start();
        }
    }

    public void updateDeleteCount(int count) {
        if (count > 0) {
            deleteText.setText(String.format(getString(R.string.download_manager_delete_count), count));
            deleteText.setEnabled(true);
        } else {
            deleteText.setText(R.string.delete);
            deleteText.setEnabled(false);
        }
    }

    public void exitEditMode() {
        editMode = 0;
        this.titleBar.getRightText().setText(R.string.manage);
        bottomEditLayout.setVisibility(View.GONE);

        adapter.setEditMode(false);
        adapter.setAllSelected(false);

        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            OldDownloadAdapter.OldDownloadViewHolder holder = (OldDownloadAdapter.OldDownloadViewHolder) recyclerView.getChildViewHolder(view);
            ViewAnimatorHelper.of(holder.getRootView()).cancel();
            // Slides each row left by the select image size, hiding it. For example, a size of 40
            // gives translationX -40.
            ViewAnimatorHelper.of(holder.getRootView()).translationX(-adapter.getSelectImageSize()).duration(200).start();
        }
    }

    /**
     * Unlike enterEditMode, this leaves the adapter and rows alone and only shows the bar with the
     * given count.
     */
    public void enterEditModeWithCount(int selectCount) {
        editMode = 1;
        this.titleBar.getRightText().setText(R.string.cancel);
        bottomEditLayout.setVisibility(View.VISIBLE);
        updateDeleteCount(selectCount);
    }

    public void deleteSelected() {
        adapter.deleteSelected();
        adapter.notifyDataSetChanged();
        updateEmptyView();
        // A TextValue with the course id is posted only when the delete leaves the list empty.
        if (adapter.getItemCount() <= 0) {
            EventBus.getDefault().post(new TextValue(courseEntity.getCourseId()));
        }
    }

}
