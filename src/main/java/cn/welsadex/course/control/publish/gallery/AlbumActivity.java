/*
 * Lets the user pick local images and videos for a draft from a grid, take a new photo, or record
 * a video, and returns the picks to the launching screen. start() launches it for a result with
 * the limits and draft data as extras; onCreate reads them, or reads saved state instead, sizes
 * the grid and fills the adapter from a background load or from the saved list. Selection changes,
 * finished recordings, saved videos and draft updates arrive through the onEvent handlers and
 * change the adapter's items. The next button runs a DealMediaDialog over the adapter's selected
 * items, and its callback sets the result and finishes. photoPath, the limits and the selection go
 * into onSaveInstanceState and come back through restoreState.
 */
package cn.welsadex.course.control.publish.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.ViewUtils;
import cn.welsadex.course.common.widget.recycler.decoration.GridSpacingDecoration;
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.c.drafts.DraftItemEvent;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.MediaSavedEvent;
import cn.welsadex.course.control.events.SelectionEvent;
import cn.welsadex.course.control.events.VideoPublishEvent;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.publish.record.MediaRecorderActivity;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.StorageUtils;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The adapter owns the media list and the selected list. The activity only adds items, reacts to
 * events and turns the selection into a result.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private TextView selectedText;
    private TextView photoText;
    private TextView videoText;
    private LImageRTextTitle titleBar;

    /**
     * Neither is read here; both only pass from the launch intent to the result intent and through
     * saved state.
     */
    private String[] categorys;
    private String[] topics;
    /**
     * isFirstCover and hadCount are handed on to the adapter, and isFirstCover also goes to
     * DealMediaDialog.
     */
    private boolean isFirstCover;
    private int hadCount;
    private int maxCount;

    /**
     * Set only from saved state. When it is non-empty, onCreate reuses it instead of reloading the
     * device's media.
     */
    private ArrayList<MediaItem> mediaList;
    /**
     * Holds the source paths of the selected items from saved state, which the adapter uses to
     * mark the same items selected again.
     */
    private ArrayList<String> selectList;
    /**
     * Stays 0 on a fresh launch and is only restored from saved state. It sets the next button's
     * enabled state and the initial "selected" label.
     */
    private int selectCount = 0;
    /**
     * The file the camera is asked to write. It is kept in saved state so onActivityResult can
     * still find the photo if the activity is recreated while the camera is open.
     */
    private String photoPath;

    private long draftId;

    /**
     * Attached to the title view: a double tap scrolls the grid back to the first item, and a
     * single tap is consumed after logging.
     */
    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger.debug("AlbumActivity", "onDoubleTap");
            ListViewUtils.scrollToPosition(recyclerView, 0);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.debug("AlbumActivity", "onSingleTapConfirmed");
            return true;
        }
    };

    /**
     * The extra keys here must match the ones onCreate reads. startActivityForResult is needed so
     * the extras from returnSelected reach the caller.
     */
    public static void start(Activity activity, int maxCount, int requestCode, long draftId, boolean isFirstCover, int hadCount, String[] categorys, String[] topics) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("draft_id", draftId);
        intent.putExtra("is_first_cover", isFirstCover);
        intent.putExtra("had_count", hadCount);
        intent.putExtra("default_categorys", categorys);
        intent.putExtra("default_topics", topics);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing for a null bundle, so on a fresh launch the fields keep their defaults until
     * onCreate reads the intent.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath", null);
            mediaList = savedInstanceState.getParcelableArrayList("list");
            selectList = savedInstanceState.getStringArrayList("selectList");
            draftId = savedInstanceState.getLong("draftId");
            maxCount = savedInstanceState.getInt("maxCount");
            isFirstCover = savedInstanceState.getBoolean("isFirstCover");
            hadCount = savedInstanceState.getInt("hadCount");
            selectCount = savedInstanceState.getInt("selectCount");
            categorys = savedInstanceState.getStringArray("categorys");
            topics = savedInstanceState.getStringArray("topics");
        }
    }

    /**
     * Asks the system media scanner to index a newly written file. The completion callback only
     * logs.
     */
    private void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.debug("AlbumActivity", "onScanCompleted: " + path);
                    }
                });
    }

    /**
     * Only sets the result and does not finish; the caller must finish afterwards. The draft id,
     * categories and topics are echoed back unchanged.
     */
    private void returnSelected(ArrayList<MultiMediaItem> items) {
        Intent intent = new Intent();
        intent.putExtra("selected_medias", items);
        intent.putExtra("draft_id", draftId);
        intent.putExtra("default_categorys", categorys);
        intent.putExtra("default_topics", topics);
        setResult(RESULT_OK, intent);
    }

    private void cancelResult() {
        setResult(RESULT_CANCELED);
    }

    /**
     * Runs after restoreState, so the next button starts enabled only when a restored selectCount
     * is above zero.
     */
    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);

        ColorStateList colorStateList = getResources().getColorStateList(R.color.selector_title_next_color);
        titleBar.getRightText().setTextColor(colorStateList);

        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setOnClickListener(this);
        ViewUtils.setupDoubleTap(this, titleBar.getTitleView(), doubleTapListener);

        titleBar.getRightText().setEnabled(selectCount > 0);
    }

    /**
     * The next button is disabled while the dialog runs, so it cannot start a second dialog. The
     * callback enables it again. With null or empty media the activity stays open; otherwise each
     * item is converted and returned, then the activity finishes.
     */
    private void loadAlbum() {
        titleBar.getRightText().setEnabled(false);
        albumLoader = new DealMediaDialog(AlbumActivity.this, adapter.getSelectedItems(), new DealMediaDialog.ResultListener() {
            @Override
            public void onItemsSelected(ArrayList<MediaItem> media) {
                // Cleared so onDestroy does not cancel a dialog that has already finished.
                albumLoader = null;
                titleBar.getRightText().setEnabled(true);
                if (media == null || media.isEmpty()) {
                    return;
                }
                ArrayList<MultiMediaItem> mediaItems = new ArrayList<>();
                for (MediaItem item : media) {
                    mediaItems.add(item.toMultiMediaItem());
                }
                returnSelected(mediaItems);
                finish();
            }
        }, draftId, isFirstCover);

        albumLoader.show();
    }

    /**
     * A photo needs mounted external storage and at least 2 * 1024 * 1024 = 2,097,152 free bytes.
     * If a plain file sits where the photo directory should be, it is deleted so mkdirs can create
     * the directory.
     */
    private void launchCamera() {
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtil.showToast(this, R.string.internal_sdcard_not_mounted);
            return;
        }

        if (!StorageUtils.isSpaceAvailable(2 * 1024 * 1024)) {
            ToastUtil.showToast(this, R.string.inner_sd_not_enough);
            return;
        }

        String dirPath = StoragePathUtil.getAppNamePath(this);
        File dir = new File(dirPath);
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }

        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                ToastUtil.showToast(this, R.string.mkdir_photo_dir_failed);
                return;
            }
        }

        // The file name comes from the current time. photoPath is set before the camera starts,
        // and request code 1426 is what onActivityResult matches.
        File file = new File(dirPath, TimeUtils2.formatFileName(System.currentTimeMillis()) + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        photoPath = file.getAbsolutePath();
        startActivityForResult(intent, 1426);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected String getStatisticTag() {
        return "AlbumActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * Only a successful 1426 camera result is handled, and only if the file exists. The camera can
     * return OK without writing anything.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("AlbumActivity", "onActivityResult " + requestCode + "  " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1426 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
                scanMediaFile(photoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without
                // allocating the bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);
                ImageItem item = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
                item.setSrcPath(photoPath);
                item.setIsSrcNet(false);
                item.setUsedPath(photoPath);
                item.setIsUsedNet(false);
                item.setUsedWidth(options.outWidth);
                item.setUsedHeight(options.outHeight);
                item.setTime(System.currentTimeMillis());
                // A new photo starts selected and goes to the top of the grid, which then scrolls
                // there.
                item.setIsSelected(true);
                adapter.addItemFirst(item);
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * cancelResult runs before super.onBackPressed finishes the activity, so the caller receives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        cancelResult();
        super.onBackPressed();
    }

    /**
     * Dispatches by view identity. Photo and video are refused once the selection has reached
     * maxCount; with maxCount 9 and 9 selected, a tip with 9 is shown. The photo analytics event
     * is sent before this check, the video one after it.
     */
    @Override
    public void onClick(View v) {
        if (v == titleBar.getBackView()) {
            cancelResult();
            finish();
        } else if (v == titleBar.getRightText()) {
            loadAlbum();
            StatisticApi.getInstance().sendStatistic("opPublishAction");
        } else if (v == photoText) {
            AnalyticsHelper.onEvent(this, "eventID_click_takephotobutton");
            if (adapter.getSelectedItems().size() >= maxCount) {
                ToastUtil.showToast(this, String.format(getResources().getString(R.string.album_select_max_count_tips), maxCount));
                return;
            }

            launchCamera();
        } else if (v == videoText) {
            if (adapter.getSelectedItems().size() >= maxCount) {
                ToastUtil.showToast(this, String.format(getResources().getString(R.string.album_select_max_count_tips), maxCount));
                return;
            }

            AnalyticsHelper.onEvent(this, "eventID_click_takevideobutton");
            // onActivityResult here only handles request 1426, so it reads nothing back from this
            // recorder start.
            MediaRecorderActivity.start(this, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("AlbumActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // restoreState must run before initTitleBar, because the title bar reads selectCount.
        restoreState(savedInstanceState);
        initTitleBar();
        // The intent is read only on a fresh start. Defaults are 50 items, draft 0, first cover
        // true, and 0 already held.
        if (savedInstanceState == null) {
            maxCount = getIntent().getIntExtra("max_count", 50);
            draftId = getIntent().getLongExtra("draft_id", 0);
            isFirstCover = getIntent().getBooleanExtra("is_first_cover", true);
            hadCount = getIntent().getIntExtra("had_count", 0);
            categorys = getIntent().getStringArrayExtra("default_categorys");
            topics = getIntent().getStringArrayExtra("default_topics");
            Logger.debug("AlbumActivity", "draft: " + draftId);
        }

        int spanCount = getResources().getInteger(R.integer.album_grid_column_count);
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.album_item_spacing);
        int paddingSpacing = getResources().getDimensionPixelSize(R.dimen.album_recycleview_padding);
        int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.album_bottom_bar_height);
        int screenWidth = ScreenUtils2.getScreenWidth((Context) this);
        // Width left after the gaps between columns and the side padding, split evenly. For
        // example, screen 1080, 4 columns, spacing 6, padding 12 gives (1080 − 18 − 24) / 4 = 259,
        // truncated from 259.5.
        int itemWidth = (screenWidth - (spanCount - 1) * itemSpacing - 2 * paddingSpacing) / spanCount;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The bottom inset is the padding plus the bottom bar's height, which leaves that much
        // room below the last row.
        recyclerView.addItemDecoration(
                new GridSpacingDecoration(
                        paddingSpacing, paddingSpacing, paddingSpacing, paddingSpacing + bottomBarHeight,
                        itemSpacing, itemSpacing, spanCount, itemWidth, screenWidth));

        selectedText = (TextView) findViewById(R.id.selected_text);
        photoText = (TextView) findViewById(R.id.photo_text);
        videoText = (TextView) findViewById(R.id.video_text);
        photoText.setOnClickListener(this);
        videoText.setOnClickListener(this);

        selectedText.setText(String.format(getResources().getString(R.string.picture_selected), selectCount));
        selectedText.setSelected(true);

        // The adapter gets the label and the next button, along with the grid measurements and
        // limits.
        adapter = new AlbumAdapter(this, selectedText, titleBar.getRightText(), itemWidth, maxCount,
                paddingSpacing, paddingSpacing + bottomBarHeight, itemSpacing, spanCount, isFirstCover, hadCount);

        recyclerView.addOnScrollListener(adapter.getScrollListener());
        recyclerView.setAdapter(adapter);

        // An empty saved list reloads just like a fresh start. Loading runs as a job on the shared
        // job manager, and onLoaded replaces the adapter's items.
        if (mediaList == null || mediaList.isEmpty()) {
            MediaLoadTask task = new MediaLoadTask(this, new MediaLoadTask.LoadCallback() {
                @Override
                public void onLoaded(ArrayList<MediaItem> items) {
                    adapter.setMediaItems(items);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    // The toast is skipped when the load fails after the activity has been
                    // destroyed.
                    if (!mIsDestroyed) {
                        ToastUtil.showLongToast(AlbumActivity.this, R.string.get_local_error);
                    }
                }
            });

            JobManagerHolder.getInstance().addJob(task);
        } else {
            // Selection is rebuilt by matching the saved source paths against the restored items.
            adapter.setItemsWithSelection(mediaList, selectList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels a DealMediaDialog that is still running when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        Logger.debug("AlbumActivity", "onDestroy");
        super.onDestroy();
        if (albumLoader != null) {
            albumLoader.cancel();
        }
    }

    /**
     * A false flag does the same as the next button, after clearing the preview screen's cached
     * items.
     */
    public void onEvent(Events.FlagHolder event) {
        if (event != null && !event.getFlag()) {
            MediaPreviewActivity.cachedMediaItems = null;
            loadAlbum();
            StatisticApi.getInstance().sendStatistic("opPublishAction");
        }
    }

    /**
     * Null or cancelled events are ignored. The position indexes into the adapter's items.
     */
    public void onEvent(SelectionEvent event) {
        if (event == null || event.isCancelled()) {
            return;
        }

        if (event.isSelected()) {
            AnalyticsHelper.onEvent(this, "eventID_click_choosefromalbum");
            adapter.selectItem(event.getPosition());
        } else {
            adapter.deselectItem(event.getPosition());
        }
    }

    public void onEvent(VideoPublishEvent event) {
        if (event == null) {
            return;
        }

        // only a status of 0 carries a finished recording
        if (event.getStatus() != 0) {
            return;
        }

        // Nothing is added if the recorded file is missing. The new video starts selected, needs
        // no import, and goes to the top of the grid.
        if (new File(event.getPath()).exists()) {
            scanMediaFile(event.getPath());
            VideoItem item = MediaItem.createItem(MediaItem.TYPE_VIDEO).toVideoItem();
            item.setSrcPath(event.getPath());
            item.setIsSrcNet(false);
            item.setUsedPath(event.getPath());
            item.setIsUsedNet(false);
            item.setUsedWidth(event.getWidth());
            item.setUsedHeight(event.getHeight());
            item.setTime(System.currentTimeMillis());
            item.setDuration(event.getDuration());
            item.setSrcDuration(event.getDuration());
            item.setIsSelected(true);
            item.setNeedImport(false);
            adapter.addItemFirst(item);
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Acts only when the saved file exists and a video in the grid has a source path equal to the
     * event's source path. A saved copy of that video is then added at the top of the grid.
     */
    public void onEvent(MediaSavedEvent event) {
        if (event == null) {
            return;
        }

        if (event.getStatus() != 0) {
            return;
        }

        if (new File(event.getPath()).exists()) {
            scanMediaFile(event.getPath());
            VideoItem localItem = null;
            for (MediaItem media : adapter.getMediaItems()) {
                if (!media.isVideo()) {
                    continue;
                }

                VideoItem item = media.toVideoItem();
                if (item.getSrcPath().equals(event.getSrcPath())) {
                    localItem = item;
                    break;
                }
            }

            if (localItem != null) {
                VideoItem netItem = MediaItem.createItem(MediaItem.TYPE_VIDEO).toVideoItem();
                netItem.setSrcPath(event.getPath());
                netItem.setIsSrcNet(false);
                netItem.setUsedPath(event.getPath());
                netItem.setIsUsedNet(false);
                netItem.setDuration(event.getDuration());
                netItem.setSrcDuration(event.getDuration());
                netItem.setTime(System.currentTimeMillis());

                // the saved copy takes the original's place in the selection
                if (localItem.isSelected()) {
                    // The index is taken before removal so the copy takes the original's slot. For
                    // example, [A, B, C] with B replaced becomes [A, B', C]. indexOf gives −1 if
                    // the original is missing, and max(0, …) then puts the copy first.
                    int index = adapter.getSelectedItems().indexOf(localItem);
                    localItem.setIsSelected(false);
                    adapter.getSelectedItems().remove(localItem);
                    index = Math.max(0, index);
                    netItem.setIsSelected(true);
                    adapter.getSelectedItems().add(index, netItem);
                } else {
                    // If the original was not selected, the copy is selected only while there is
                    // room under maxCount. Otherwise it is added unselected.
                    if (adapter.getSelectedItems().size() < maxCount) {
                        netItem.setIsSelected(true);
                        adapter.getSelectedItems().add(netItem);
                    }
                }
                adapter.addUnselectedItemFirst(netItem);
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Finishes when an id 1 update concerns this screen's draft; other ids are ignored. The local
     * draftId shadows the field, hence this.draftId.
     */
    public void onEventMainThread(DraftUpdate event) {
        if (event == null) {
            return;
        }

        switch (event.getId()) {
            case 1: {
                long draftId = event.getDraft().getId();
                if (this.draftId == draftId) {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * A type 1 event for this screen's draft finishes the activity; other types are ignored.
     */
    public void onEventMainThread(DraftItemEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case 1: {
                if (draftId == event.getDraftId()) {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Drops the preview screen's static cache each time this screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MediaPreviewActivity.cachedMediaItems = null;
    }

    /**
     * The selection is saved as source paths, which restoreState and setItemsWithSelection map
     * back to items. selectCount is saved from the adapter's live selection because the field
     * itself is never updated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putParcelableArrayList("list", adapter.getMediaItems());

        ArrayList<String> selectedList = new ArrayList<>();
        ArrayList<MediaItem> selectedItems = adapter.getSelectedItems();
        for (MediaItem item : selectedItems) {
            String path = item.toMultiMediaItem().getSrcPath();
            selectedList.add(path);
        }
        outState.putStringArrayList("selectList", selectedList);

        outState.putLong("draftId", draftId);
        outState.putInt("maxCount", maxCount);
        outState.putBoolean("isFirstCover", isFirstCover);
        outState.putInt("hadCount", hadCount);
        outState.putInt("selectCount", adapter.getSelectedItems().size());

        outState.putStringArray("categorys", categorys);
        outState.putStringArray("topics", topics);

    }

    /**
     * Cancelling the expired-login dialog opens the main screen on tab 0.
     */
    @Override
    protected void onTokenOutDateDialogCancel() {
        MainActivity.startMainWithTab(this, 0);
    }

    /**
     * Confirming opens the login screen, and the method returns true.
     */
    @Override
    protected boolean onTokenOutDateDialogConfirm() {
        MainActivity.startLogin(this);
        return true;
    }

    /**
     * Non-null only while a DealMediaDialog started by loadAlbum is running.
     */
    private DealMediaDialog albumLoader = null;
}
