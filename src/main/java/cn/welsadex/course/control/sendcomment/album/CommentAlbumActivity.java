/*
 * Hosts the album grid for choosing up to maxCount comment images. It takes the limit and any
 * earlier selection from the launching intent and returns the chosen list as an OK result, or a
 * cancelled result on back. On a fresh start LoadLocalImagesTask loads the device images; after
 * recreation the saved lists are reused and the selection is matched to them by source path. Once
 * loaded, the activity and adapter share the same list objects, so saved state and the result
 * reflect changes made in the grid. Selection changes and a confirm flag arrive through the
 * onEvent methods.
 */
package cn.welsadex.course.control.sendcomment.album;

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
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.common.widget.recycler.decoration.GridSpacingDecoration;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.SelectionEvent;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;

public class CommentAlbumActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<DBCommentImage> images;
    private ArrayList<DBCommentImage> selectedImages;
    private int maxCount;

    private RecyclerView recyclerView;
    private LImageRTextTitle titleBar;
    /**
     * Reads the keys written in onSaveInstanceState. On a fresh start it does nothing, and
     * onCreate falls back to the intent extras.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            maxCount = savedInstanceState.getInt("maxCount");
            selectedImages = savedInstanceState.getParcelableArrayList("selectedList");
            images = savedInstanceState.getParcelableArrayList("list");
        }
    }

    @Override protected String getStatisticTag() {
        return "CommentAlbumActivity";
    }

    @Override protected boolean hasFragment() {
        return false;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("maxCount", maxCount);
        // Saves the fields, which share the adapter's lists once loaded, so any selection made in
        // the grid survives recreation.
        outState.putParcelableArrayList("selectedList", selectedImages);
        outState.putParcelableArrayList("list", images);
    }

    /**
     * Launches for a result; the caller reads the chosen images back under the same "selected" key
     * that carries the earlier selection in.
     */
    public static void start(Activity activity, int maxCount, int requestCode, ArrayList<DBCommentImage> selectedImages) {
        Intent intent = new Intent(activity, CommentAlbumActivity.class);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("selected", selectedImages);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setResultImages(ArrayList<DBCommentImage> images) {
        Intent intent = new Intent();
        intent.putExtra("selected", images);
        setResult(Activity.RESULT_OK, intent);
    }

    private void setCanceledResult() {
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Back discards changes made in the grid by reporting a cancelled result.
     */
    @Override public void onBackPressed() {
        setCanceledResult();
        super.onBackPressed();
    }

    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.debug(getStatisticTag(), "onSingleTapConfirmed");
            return true;
        }

        // Double-tapping the title scrolls the grid back to the first image. Single taps are only
        // logged, but they are consumed.
        @Override public boolean onDoubleTap(MotionEvent e) {
            Logger.debug(getStatisticTag(), "onDoubleTap");
            ListViewUtils.scrollToPosition(recyclerView, 0);
            return true;
        }

        @Override public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };

    private void initViews() {
        titleBar = (LImageRTextTitle) findViewById(R.id.title_bar);
        // The right title text is the confirm button. It also shows the selected count, which the
        // adapter writes through the reference passed to it.
        titleBar.getRightText().setTextColor(getResources().getColorStateList(R.color.selector_title_next_color));
        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setOnClickListener(this);

        ViewUtils.setupDoubleTap(this, titleBar.getTitleView(), doubleTapListener);
    }

    @Override public void onClick(View v) {
        if (v == titleBar.getBackView()) {
            setCanceledResult();
            finish();
        } else if (v == titleBar.getRightText()) {
            confirmSelection();
        }
    }

    /**
     * Returns the adapter's selected list, which may be empty, and closes.
     */
    private void confirmSelection() {
        setResultImages(adapter.getSelectedImages());
        finish();
    }

    /**
     * Created in onCreate; onClick and the onEvent handlers use it without a null check.
     */
    private AlbumAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(getStatisticTag(), "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_album);
        // Restoring before the intent check lets saved values win over the intent after
        // recreation.
        restoreState(savedInstanceState);

        initViews();

        if (savedInstanceState == null) {
            // Defaults to 50 when the caller gave no limit. The selected extra may be null.
            maxCount = getIntent().getIntExtra("max_count", 50);
            selectedImages = getIntent().getParcelableArrayListExtra("selected");
        }

        int columnCount = getResources().getInteger(R.integer.album_grid_column_count);
        // Read from the item spacing dimension and used as the gap between columns.
        int spanCount = getResources().getDimensionPixelSize(R.dimen.album_item_spacing);
        int recyclerPadding = getResources().getDimensionPixelSize(R.dimen.album_recycleview_padding);
        int screenWidth = ScreenUtils2.getScreenWidth((Context) this);
        // Divides the width left after the column gaps and both side paddings by the column count,
        // truncating. For example, 1080 px, 4 columns, 6 px spacing and 12 px padding give (1080 -
        // 18 - 24) / 4 = 259.
        int itemHeight = (screenWidth - spanCount * (columnCount - 1) - recyclerPadding * 2) / columnCount;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));

        recyclerView.addItemDecoration(
            new GridSpacingDecoration(recyclerPadding, recyclerPadding, recyclerPadding, recyclerPadding, spanCount,
                spanCount, columnCount, itemHeight, screenWidth));
        // The padding serves as the first row's height and the last row's extra, and the spacing
        // as every other row's extra height.
        adapter = new AlbumAdapter(this, titleBar.getRightText(), itemHeight, maxCount, recyclerPadding,
            recyclerPadding, spanCount, columnCount);
        recyclerView.setAdapter(adapter);
        // Shows a count of zero at first, because the adapter's lists stay empty until setData.
        adapter.updateSelectedCount();

        // An empty restored list is handled like a fresh start, so the images are loaded again
        // from the device.
        if (images == null || images.isEmpty()) {
            LoadLocalImagesTask loadLocalImagesTask =
                new LoadLocalImagesTask(this, selectedImages, new LoadLocalImagesTask.LoadImagesCallback() {
                    @Override public void onError(Exception e) {
                        e.printStackTrace();
                        // The error callback can arrive after the activity is destroyed, and then
                        // no toast is shown.
                        if (mIsDestroyed) {
                            return;
                        }
                        ToastUtil.showLongToast(CommentAlbumActivity.this, R.string.get_local_image_error);
                    }

                    @Override public void onLoaded(ArrayList<DBCommentImage> images, ArrayList<DBCommentImage> selectedImages) {
                        // Points the activity fields at the task's new lists so saved state and
                        // the adapter share them.
                        CommentAlbumActivity.this.images = images;
                        CommentAlbumActivity.this.selectedImages = selectedImages;
                        adapter.setData(images, selectedImages);
                        adapter.notifyDataSetChanged();
                        adapter.updateSelectedCount();
                    }
                });
            JobManagerHolder.getInstance().addJob(loadLocalImagesTask);
        } else {
            // Replaces each saved selection with the instance in images that has the same source
            // path, keeping selection order, so the adapter's indexOf and lookups work on one set
            // of objects. Selections whose path is no longer listed are dropped. The list is
            // rewritten in place.
            if (selectedImages != null) {
                ArrayList<DBCommentImage> newSelected = new ArrayList<>();
                for (DBCommentImage image : selectedImages) {
                    for (DBCommentImage image2 : images) {
                        if (image2.getSrcPath().equals(image.getSrcPath())) {
                            newSelected.add(image2);
                            break;
                        }
                    }
                }
                selectedImages.clear();
                selectedImages.addAll(newSelected);
            }
            adapter.setData(this.images, this.selectedImages);
            adapter.notifyDataSetChanged();
            adapter.updateSelectedCount();
        }
    }

    /**
     * Used by the adapter's flip animation to reach the visible items.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override protected void onResume() {
        super.onResume();
        // 清除预览用的静态媒体列表
        MediaPreviewActivity.cachedMediaItems = null;
    }

    @Override protected void onDestroy() {
        Logger.debug(getStatisticTag(), "onDestroy");
        super.onDestroy();
    }

    /**
     * Mirrors a selection change made elsewhere. Null or invalid events are ignored, and the
     * position indexes the adapter's image list.
     */
    public void onEvent(SelectionEvent selectionEvent) {
        if (selectionEvent == null || !selectionEvent.isValid()) {
            return;
        }

        if (selectionEvent.isSelected()) {
            adapter.selectItem(selectionEvent.getPosition());
        } else {
            adapter.deselectItem(selectionEvent.getPosition());
        }
    }

    /**
     * 收到确认标记时，提交当前选择并关闭页面
     */
    public void onEvent(Events.FlagHolder evt) {
        if (evt == null || !evt.getFlag()) {
            return;
        }
        // Also clears the static preview list here, because the activity finishes right after.
        MediaPreviewActivity.cachedMediaItems = null;
        confirmSelection();
    }
}
