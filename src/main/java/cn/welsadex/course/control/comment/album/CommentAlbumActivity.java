/*
 * Shows local images in a grid for picking and returns the chosen list to the activity that
 * started it. start passes the maximum count and the current selection. onCreate restores or reads
 * them, sizes square cells from the screen width, then either shows a restored list or loads local
 * images in a background job whose callback fills the adapter. Selection changes go through the
 * adapter and ImageSelectEvents. The title button or an UploadDoneEvent returns the adapter's
 * selection with RESULT_OK under "selected", while back returns RESULT_CANCELED. A double tap on
 * the title scrolls the grid to the top.
 */
package cn.welsadex.course.control.comment.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.ViewUtils;
import cn.welsadex.course.common.widget.recycler.decoration.GridSpacingDecoration;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.event.ImageSelectEvent;
import cn.welsadex.course.control.event.publish.UploadDoneEvent;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.sendcomment.album.AlbumAdapter;
import cn.welsadex.course.control.sendcomment.album.LoadLocalImagesTask;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;

public class CommentAlbumActivity extends BaseActivity implements View.OnClickListener {
    private LImageRTextTitle titleBar;
    /**
     * Created with the activity and attached to the title view in initTitleBar.
     */
    private GestureDetector.OnDoubleTapListener doubleTapListener = new AlbumDoubleTapListener(this);
    RecyclerView recyclerView;
    AlbumAdapter adapter;
    /**
     * Set only from saved state or by the load callback; onCreate uses it to skip reloading
     * images.
     */
    ArrayList<DBCommentImage> allImages;
    ArrayList<DBCommentImage> selectedImages;
    /**
     * Falls back to 50 when the intent carries no "max_count".
     */
    private int maxCount;

    public CommentAlbumActivity() {
    }

    /**
     * Starts the picker for a result; the caller's request code comes back in its
     * onActivityResult.
     */
    public static void start(Activity activity, int maxCount, int requestCode, ArrayList<DBCommentImage> selected) {
        Intent intent = new Intent(activity, CommentAlbumActivity.class);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("selected", selected);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Keys match onSaveInstanceState; on a first start they are absent and onCreate reads the
     * intent instead.
     */
    private void restoreState(Bundle instanceState) {
        if(instanceState != null) {
            this.maxCount = instanceState.getInt("maxCount");
            this.selectedImages = instanceState.getParcelableArrayList("selectedList");
            this.allImages = instanceState.getParcelableArrayList("list");
        }

    }

    /**
     * Stores the list under "selected", the key AddCommentActivity reads on RESULT_OK.
     */
    private void setSelectedResult(ArrayList<DBCommentImage> images) {
        Intent intent = new Intent();
        intent.putExtra("selected", images);
        // The list goes under "selected", which AddCommentActivity reads.
        this.setResult(RESULT_OK, intent);
    }

    private void setCanceledResult() {
        // The caller keeps its previous selection.
        this.setResult(RESULT_CANCELED);
    }

    private void initTitleBar() {
        this.titleBar = (LImageRTextTitle)this.findViewById(R.id.title_bar);
        this.titleBar.getRightText().setTextColor(this.getResources().getColorStateList(R.color.selector_title_next_color));
        this.titleBar.getBackView().setOnClickListener(this);
        this.titleBar.getRightText().setOnClickListener(this);
        ViewUtils.setupDoubleTap(this, this.titleBar.getTitleView(), this.doubleTapListener);
    }

    private void confirmSelection() {
        // Uses the adapter's current selection rather than the selectedImages field, so taps made
        // in the grid are included.
        this.setSelectedResult(this.adapter.getSelectedImages());
        this.finish();
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    protected String getStatisticTag() {
        return "CommentAlbumActivity";
    }

    protected boolean hasFragment() {
        return false;
    }

    /**
     * Cancels before the default back handling finishes the screen.
     */
    public void onBackPressed() {
        this.setCanceledResult();
        super.onBackPressed();
    }

    public void onClick(View v) {
        if(v == this.titleBar.getBackView()) {
            this.setCanceledResult();
            this.finish();
        } else if(v == this.titleBar.getRightText()) {
            this.confirmSelection();
        }

    }

    /**
     * Order matters: the title bar must exist before the adapter, which receives its right text.
     * The adapter is attached before data arrives, so restored data can be set at once and loaded
     * data later from the callback.
     */
    protected void onCreate(Bundle b) {
        Logger.info("CommentAlbumActivity", "onCreate");
        super.onCreate(b);
        this.setContentView(R.layout.activity_comment_album);
        this.restoreState(b);
        this.initTitleBar();
        if(b == null) {
            this.maxCount = this.getIntent().getIntExtra("max_count", 50);
            this.selectedImages = this.getIntent().getParcelableArrayListExtra("selected");
        }

        int columnCount = this.getResources().getInteger(R.integer.album_grid_column_count);
        int spaceSize = this.getResources().getDimensionPixelSize(R.dimen.album_item_spacing);
        int recyclerviewPadding = this.getResources().getDimensionPixelSize(R.dimen.album_recycleview_padding);
        int screenWidth = ScreenUtils2.getScreenWidth((Context) this);
        // Cell side is the screen width minus inner gaps and both paddings, split over the
        // columns; e.g. 1080 px, 4 columns, 8 px spacing, 16 px padding gives (1080 - 24 - 32) / 4
        // = 256. Integer division drops any remainder.
        int rectSize = (screenWidth - (columnCount - 1) * spaceSize - recyclerviewPadding * 2) / columnCount;
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(recyclerviewPadding, recyclerviewPadding, recyclerviewPadding, recyclerviewPadding, spaceSize, spaceSize, columnCount, rectSize, screenWidth));
        this.adapter = new AlbumAdapter(this, this.titleBar.getRightText(), rectSize, this.maxCount, recyclerviewPadding, recyclerviewPadding, spaceSize, columnCount);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.updateSelectedCount();
        if(this.allImages != null && !this.allImages.isEmpty()) {
            if(this.selectedImages != null) {
                // Swap restored selections for the matching instances of the restored list
                ArrayList<DBCommentImage> newSelected = new ArrayList<>();
                for (DBCommentImage oldSelImage : this.selectedImages) {
                    for (DBCommentImage image : this.allImages) {
                        // Restored selections and the restored list are separate objects, so they
                        // are matched by source path. The old selection order is kept, and a
                        // selected image with no match in the list is dropped.
                        if(image.getSrcPath().equals(oldSelImage.getSrcPath())) {
                            newSelected.add(image);
                            break;
                        }
                    }
                }

                this.selectedImages.clear();
                this.selectedImages.addAll(newSelected);
            }

            this.adapter.setData(this.allImages, this.selectedImages);
            this.adapter.notifyDataSetChanged();
            this.adapter.updateSelectedCount();
        } else {
            // With nothing restored, images are loaded in a job; the caller's selection is handed
            // over, and the callback receives it back alongside the full list.
            LoadLocalImagesTask loader = new LoadLocalImagesTask(this, this.selectedImages, new AlbumLoadCallback(this));
            JobManagerHolder.getInstance().addJob(loader);
        }

    }

    protected void onDestroy() {
        Logger.info("CommentAlbumActivity", "onDestroy");
        super.onDestroy();
    }

    public void onEvent(UploadDoneEvent event) {
        // Clears the shared preview cache and returns the current selection as if the title button
        // were tapped.
        if(event != null && event.isDone()) {
            MediaPreviewActivity.cachedMediaItems = null;
            this.confirmSelection();
        }

    }

    public void onEvent(ImageSelectEvent event) {
        if(event != null && event.isValid()) {
            if(event.isSelected()) {
                // The image is found by its position in the adapter's list, and that position is
                // selected or deselected.
                this.adapter.selectItem(this.adapter.getImages().indexOf(event.getImage()));
            } else {
                this.adapter.deselectItem(this.adapter.getImages().indexOf(event.getImage()));
            }
        }

    }

    protected void onResume() {
        super.onResume();
        // Clears the preview cache each time the grid comes back to the front.
        MediaPreviewActivity.cachedMediaItems = null;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("maxCount", this.maxCount);
        // Both lists come from the adapter, so a recreated screen shows the same images and
        // choices without loading again.
        outState.putParcelableArrayList("selectedList", this.adapter.getSelectedImages());
        outState.putParcelableArrayList("list", this.adapter.getImages());
    }

    /**
     * Consumes single taps on the title; a double tap scrolls the grid back to its first item.
     */
    static class AlbumDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        private final CommentAlbumActivity activity;

        AlbumDoubleTapListener(CommentAlbumActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ListViewUtils.scrollToPosition(activity.recyclerView, 0);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    /**
     * Shows the loaded local images with the caller's selection, or a toast when loading failed.
     */
    static class AlbumLoadCallback implements LoadLocalImagesTask.LoadImagesCallback {
        private final CommentAlbumActivity activity;

        AlbumLoadCallback(CommentAlbumActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // The toast is shown only while the activity is alive, since the job can finish after
            // the screen is gone.
            if (!activity.hasDestroyed()) {
                ToastUtil.showLongToast(activity, R.string.get_local_image_error);
            }
        }

        @Override
        public void onLoaded(ArrayList<DBCommentImage> images, ArrayList<DBCommentImage> selectedImages) {
            // Storing both lists lets onSaveInstanceState and a later onCreate reuse them instead
            // of loading again.
            activity.allImages = images;
            activity.selectedImages = selectedImages;
            activity.adapter.setData(images, selectedImages);
            activity.adapter.notifyDataSetChanged();
            activity.adapter.updateSelectedCount();
        }
    }
}
