/*
 * Edits a post made of a title and an ordered list of media items, and keeps it stored as a Draft
 * row while the user works. Items come from the launch intent or a stored draft's edit list and
 * live in the EditAdapter. Camera, album, recorder and other screens hand results back through
 * onActivityResult or EventBus events; each result is added to or replaced in the adapter, and
 * then saveDraft writes the whole adapter state to the database. saveDraft also runs on every
 * pause and once a minute from a timer while resumed. The shared flag autoSaveEnabled is turned
 * off before every exit, deletion or change of user, so that the save in onPause does not write
 * the draft back.
 */
package cn.welsadex.course.control.publish.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2.ConfirmDialogBuilder;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2.ConfirmDialogListener;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.MediaSavedEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.VideoPublishEvent;
import cn.welsadex.course.control.c.drafts.DraftItemEvent;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.me.CropActivity;
import cn.welsadex.course.control.me.draft.DeleteDraftFileTask;
import cn.welsadex.course.control.publish.editor.EditAdapter.OptionType;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;
import cn.welsadex.course.control.publish.gallery.DealMediaDialog;
import cn.welsadex.course.control.publish.gallery.DealMediaDialog.ResultListener;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.publish.record.MediaRecorderActivity;
import cn.welsadex.course.control.publish.topiccategory.AddTopicCategoryActivity;
import cn.welsadex.course.control.publish.video.VideoTrimActivity;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.StorageUtils;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.DialogHelper;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * The onEvent and onEventMainThread methods below follow greenrobot EventBus naming, which is how
 * that library finds subscriber methods, so their names and single parameters must stay as they
 * are. This class never calls register itself.
 */
public class EditActivity extends SwipeBackBaseActivity implements View.OnClickListener {
    private EditAdapter mediaAdapter;
    private ListView listView;
    private Dialog optionsDialog;

    private LImageRTextTitle titleBar;
    /**
     * A negative x means the title bar has not been measured yet. getTitleBarLocation fills this
     * array on its first call and returns the cached values after that.
     */
    private int titleBarLocation[] = {-100, -100};

    private ImageView takePictureView;
    private ImageView takePhotoView;
    private ImageView takeVideoView;

    /**
     * Absolute path of the JPEG that the camera app was told to write. It is set before the camera
     * launches and kept in the instance state, so request 1426 can still find it if the activity
     * is recreated while the camera is in front.
     */
    private String photoPath;

    /**
     * Raw screen coordinates of the most recent ACTION_DOWN, which other code reads through
     * getTouchX and getTouchY.
     */
    private int touchX, touchY;

    /**
     * The confirmation dialog for a freshly captured photo or video that is still open. Its result
     * callback clears this field, and onDestroy cancels the dialog if it is still set.
     */
    private DealMediaDialog mediaSelectionHelper = null;

    /**
     * This stays null until the first saveDraft or goToTopicCategory creates it with draftId. From
     * the end of onCreate onward it is never null.
     */
    private Draft draft;
    /**
     * Key of the draft row. It also names the draft's media folder and is matched against incoming
     * deletion events.
     */
    private long draftId;
    /**
     * Used only when this activity creates the Draft itself; the values are then stored as JSON
     * array strings in the draft's category and topic fields.
     */
    private String[] defaultCategories;
    private String[] defaultTopics;
    /**
     * True when the editor was opened with startFromDraft. In that case back saves and exits
     * without asking.
     */
    private boolean fromDraft;

    /**
     * Adapter position selected for cropping, restored after recreation; it is -1 when the saved
     * state has no entry.
     */
    private int cropPosition;

    private ConfirmDialog2 backDialog;
    private ConfirmDialog2 deleteDialog;

    private Timer autoSaveTimer;
    /**
     * Cleared right before every finish and on user change or draft deletion. Once cleared,
     * onPause skips its save and onResume starts no timer, so an exit cannot overwrite state
     * written elsewhere.
     */
    private boolean autoSaveEnabled = true;

    /**
     * Opens the editor for result with request code 1436. Every exit path returns RESULT_OK with a
     * publish_result value: 0 deleted, 1 saved as draft, 2 or 3 from the topic screen's return
     * types.
     */
    public static void start(Activity activity, ArrayList<MediaItem> list, long draftId, String[] categorys, String[] topics) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("selected", list);
        intent.putExtra("draft_id", draftId);
        intent.putExtra("default_categorys", categorys);
        intent.putExtra("default_topics", topics);
        intent.putExtra("is_from_draft", false);
        activity.startActivityForResult(intent, 1436);
    }

    /**
     * Uses startActivity, so the publish_result values that the editor sets are not delivered back
     * to any caller. draftId is taken from the draft itself in onCreate.
     */
    public static void startFromDraft(Context context, Draft draft) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("draft", draft);
        intent.putExtra("is_from_draft", true);
        context.startActivity(intent);
    }

    /**
     * Runs in onCreate before the adapter is built, because the adapter constructor needs draftId
     * and cropPosition. Each key here must match one written in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath", null);
            draft = savedInstanceState.getParcelable("draft");
            draftId = savedInstanceState.getLong("draftId");
            defaultCategories = savedInstanceState.getStringArray("categorys");
            defaultTopics = savedInstanceState.getStringArray("topics");
            fromDraft = savedInstanceState.getBoolean("isFromDraft", false);
            cropPosition = savedInstanceState.getInt("cropPos", -1);
        }
    }

    /**
     * Asks the Android media scanner to index a newly written file so that other apps can see it.
     * The completion callback only logs.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Logger.debug("EditActivity", "onScanCompleted: " + path);
            }
        });
    }

    /**
     * Saves right after appending so that a newly added item is stored at once, without waiting
     * for the next pause or timer tick.
     */
    private void addMediaItems(ArrayList<MediaItem> candidates) {
        mediaAdapter.appendItems(candidates);
        saveDraft();
    }

    /**
     * Deletes the database row first, then queues the removal of the draft's media folder. The
     * folder is chosen by login state, in the same way as the crop output folder. Auto-save is
     * turned off before finish, so onPause cannot insert the deleted row again.
     */
    private ConfirmDialogListener deleteListener = new ConfirmDialogListener() {
        @Override
        public void onPositive(DialogInterface dialog) {
            deleteDraft();
            String mediaDirPath = AccountManager.getInstance().isLoggedIn() ? StoragePathUtil.getNamedDraftPath(
                    EditActivity.this, AccountManager.getInstance().getUserId(), draftId) : StoragePathUtil.getDraftPath(
                    EditActivity.this, draftId);
            JobManagerHolder.getInstance().addJob(new DeleteDraftFileTask(mediaDirPath));

            autoSaveEnabled = false;

            final Intent result = new Intent();
            result.putExtra("publish_result", 0);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    };

    /**
     * Positive button saves and exits with publish_result 1. The neutral button is the cancel
     * button and does nothing. The negative button is the delete button and asks a second time
     * before deleting.
     */
    private ConfirmDialogListener backListener = new ConfirmDialogListener() {

        @Override
        public void onPositive(DialogInterface dialog) {
            AnalyticsHelper.onEvent(EditActivity.this, "eventID_click_saveDraftsButton");
            saveDraft();
            ToastUtil.showToast(EditActivity.this, R.string.save_draft_finish);

            autoSaveEnabled = false;

            final Intent result = new Intent();
            result.putExtra("publish_result", 1);
            setResult(Activity.RESULT_OK, result);
            finish();

        }

        @Override
        public void onNeutral(DialogInterface dialog) {
        }

        @Override
        public void onNegative(DialogInterface dialog) {
            // The delete confirmation is built on first use and then reused on later presses.
            if (deleteDialog == null) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(EditActivity.this);
                builder.setTitle(R.string.tip);
                builder.setMessage(R.string.edit_back_delete_tips);
                builder.setNegativeButton(R.string.dialog_cancel);
                builder.setPositiveButton(R.string.dialog_confirm);
                builder.setListener(deleteListener);
                deleteDialog = builder.build();
            }
            deleteDialog.show();
        }
    };

    /**
     * The position is recorded before the event goes to the children, so a click handler in the
     * same gesture already sees the new coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getRawX();
            touchY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected String getStatisticTag() {
        return "EditActivity";
    }

    /**
     * Dispatches on the request code. 1426 is the camera, 1427 the album pick, 1428 the cover
     * replacement, 2 a result carrying return_path, 1429 a full item list and 1430 the topic and
     * category screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("EditActivity", "onActivityResult " + requestCode + "  " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1426) {
            // A cancelled capture, or a path whose file was never written, adds nothing.
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(photoPath)
                    && new File(photoPath).exists()) {
                scanFile(photoPath);
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
                // without loading pixels, which is enough to record the image size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);
                ImageItem imageItem = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
                imageItem.setSrcPath(photoPath);
                imageItem.setIsSrcNet(false);
                imageItem.setUsedPath(photoPath);
                imageItem.setIsUsedNet(false);
                imageItem.setUsedWidth(options.outWidth);
                imageItem.setUsedHeight(options.outHeight);
                imageItem.setTime(System.currentTimeMillis());
                imageItem.setIsSelected(true);
                ArrayList<MediaItem> imageItems = new ArrayList<MediaItem>();
                imageItems.add(imageItem);

                // The single photo goes through DealMediaDialog before it is added. Only a
                // non-empty result is appended and saved, and the field is cleared so onDestroy
                // does not cancel a finished dialog.
                mediaSelectionHelper = new DealMediaDialog(this, imageItems, new ResultListener() {
                    @Override
                    public void onItemsSelected(ArrayList<MediaItem> items) {
                        mediaSelectionHelper = null;
                        if (items != null && !items.isEmpty()) {
                            addMediaItems(items);
                        }
                    }
                }, draftId, false);
                mediaSelectionHelper.show();
            }
        } else if (requestCode == 1427) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<MediaItem> list = data.getParcelableArrayListExtra("selected_medias");
                addMediaItems(list);
            }
        } else if (requestCode == 1428) {
            if (resultCode == Activity.RESULT_OK) {
                // The file at the first item's used path is deleted before the new cover is put
                // in. Any exception there, for example from a missing path, is only logged, so the
                // replacement and save still happen.
                ArrayList<MultiMediaItem> list = data.getParcelableArrayListExtra("selected_medias");
                try {
                    File file = new File(mediaAdapter.getItems().get(0).toMultiMediaItem().getUsedPath());
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaAdapter.replaceCover(list.get(0));
                saveDraft();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The returned image's pixel size is read from the file header and passed to
                    // replaceImage together with its path.
                    String path = data.getStringExtra("return_path");
                    if (new File(path).exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        mediaAdapter.replaceImage(path, options.outWidth, options.outHeight);
                        saveDraft();
                    }
                }
            }
        } else if (requestCode == 1429) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<MediaItem> list = data.getParcelableArrayListExtra("entitys");
                    // The returned list replaces every item in the adapter, and the result is
                    // saved.
                    mediaAdapter.rebuildItems(list);
                    saveDraft();
                }
            }
        } else if (requestCode == 1430) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Type 0 adopts the draft returned by the next screen, including its id, and
                    // stays in the editor. Types 1, 2 and 3 finish with publish_result 2, 1 and 3, auto-save
                    // off so that onPause does not put back state 0 over the state the next screen set.
                    int type = data.getIntExtra("return_type", 0);
                    if (type != 0) {
                        autoSaveEnabled = false;
                    }
                    if (type == 0) {
                        draft = data.getParcelableExtra("draft");
                        // draftId is updated together with draft, so later saves and
                        // deletion-event matching use the id that the topic screen returned.
                        draftId = draft.getId();
                        mediaAdapter.setItems(MediaItemParseUtil.stringToMediaItemList(draft.getEditList()), draft.getTitle());
                        mediaAdapter.notifyDataSetChanged();
                    } else if (type == 1) {
                        final Intent result = new Intent();
                        result.putExtra("publish_result", 2);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    } else if (type == 2) {
                        final Intent result = new Intent();
                        result.putExtra("publish_result", 1);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    } else if (type == 3) {
                        final Intent result = new Intent();
                        result.putExtra("publish_result", 3);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit path as the title bar's back button instead of finishing
        // at once.
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getBackView()) {
            confirmExit();
        } else if (v == titleBar.getRightText()) {
            // Next requires a title that is not blank after trimming.
            String title = mediaAdapter.getTitle();
            if (TextUtils.isEmpty(title.trim())) {
                ToastUtil.showToast(this, R.string.edit_title_empty);
            } else {
                ArrayList<MediaItem> list = mediaAdapter.getNonEmptyItems();
                // With two or fewer non-empty items, the item at index 1 is read as a text item
                // and must have text. With three or more items this check is skipped.
                if (list.size() <= 2 && TextUtils.isEmpty(list.get(1).toTextItem().getText())) {
                    ToastUtil.showToast(this, R.string.edit_introduce_empty);
                } else {
                    goToTopicCategory();
                }
            }
        } else if (v == takePictureView) {
            // The album may pick only as many items as are still free, and it is also told how
            // many are used. For example, 12 non-text items give 38 and 12.
            int remainingCount = getRemainingSelectableCount();
            if (remainingCount > 0) {
                KeyboardUtils.hideKeyboard(this);
                AlbumActivity.start(this, remainingCount, 1427, draftId, false, 50 - remainingCount, null,
                        null);
            }
        } else if (v == takePhotoView) {
            AnalyticsHelper.onEvent(this, "eventID_click_takephotobutton");
            // Photo and video capture each need at least one free slot. When the limit is reached,
            // getRemainingSelectableCount has already shown the toast.
            if (getRemainingSelectableCount() >= 1) {
                KeyboardUtils.hideKeyboard(this);
                launchCamera();
            }
        } else if (v == takeVideoView) {
            if (getRemainingSelectableCount() >= 1) {
                KeyboardUtils.hideKeyboard(this);
                AnalyticsHelper.onEvent(this, "eventID_click_takevideobutton");
                MediaRecorderActivity.start(this, 1);
            }
        }
    }

    /**
     * Brings the draft up to date with the adapter's title and items, but does not write it to the
     * database. It then passes the categories and topics, parsed from the draft's JSON strings, to
     * the next screen. A missing or unparseable string makes new JSONArray throw, which leads to
     * an empty array.
     */
    private void goToTopicCategory() {
        KeyboardUtils.hideKeyboard(this);

        // Creates the draft in the same way as saveDraft, so the default categories and topics
        // apply even if nothing was saved yet.
        if (draft == null) {
            draft = new Draft();
            draft.setId(draftId);
            if (defaultCategories != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < defaultCategories.length; i++) {
                    array.put(defaultCategories[i]);
                }
                draft.setCategorys(array.toString());
            }

            if (defaultTopics != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < defaultTopics.length; i++) {
                    array.put(defaultTopics[i]);
                }
                draft.setTopics(array.toString());
            }
        }
        draft.setEditList(MediaItemParseUtil.mediaItemListToString(mediaAdapter.getNonEmptyItems()));
        draft.setTitle(mediaAdapter.getTitle());

        String[] categorys = null;
        try {
            JSONArray array = new JSONArray(draft.getCategorys());
            categorys = new String[array.length()];
            for (int i = 0; i < categorys.length; i++) {
                categorys[i] = array.getString(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (categorys == null) {
                categorys = new String[0];
            }
        }

        String[] topics = null;
        try {
            JSONArray array = new JSONArray(draft.getTopics());
            topics = new String[array.length()];
            for (int i = 0; i < topics.length; i++) {
                topics[i] = array.getString(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (topics == null) {
                topics = new String[0];
            }
        }
        AddTopicCategoryActivity.start(this, categorys, topics, draft);
    }

    /**
     * Free slots out of a limit of 50 non-text items. At 50 or more it shows the limit toast, and
     * the result is zero or negative, which every caller treats as no room.
     */
    private int getRemainingSelectableCount() {
        int count = countNonTextItems();
        if (count >= 50) {
            String fmt = getResources().getString(R.string.album_select_max_count_tips);
            ToastUtil.showLongToast(this, String.format(fmt, 50));
        }
        return 50 - count;
    }

    /**
     * Text items do not count toward the 50-item limit. Every other adapter item counts one.
     */
    private int countNonTextItems() {
        int count = 0;
        List<MediaItem> items = mediaAdapter.getItems();
        for (MediaItem item : items) {
            if (item.isText()) {
                continue;
            }
            count++;
        }

        return count;
    }

    /**
     * Checks run in order and each failure shows a toast and stops: storage must be mounted, at
     * least 2 MiB (2,097,152 bytes) must be free, and the photo folder must exist.
     */
    private void launchCamera() {
        if (!StorageUtils.isExternalStorageMounted()) {
            ToastUtil.showLongToast(this, R.string.internal_sdcard_not_mounted);
            return;
        }

        if (!StorageUtils.isSpaceAvailable(2 * 1024 * 1024)) {
            ToastUtil.showLongToast(this, R.string.inner_sd_not_enough);
            return;
        }

        String dirPath = StoragePathUtil.getAppNamePath(this);
        File dir = new File(dirPath);
        // A plain file with the folder's name is removed so that mkdirs can create the folder in
        // its place.
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                ToastUtil.showLongToast(this, R.string.mkdir_photo_dir_failed);
                return;
            }
        }
        File file = new File(dirPath, TimeUtils2.formatFileName(System.currentTimeMillis()) + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // photoPath is set before the camera starts because request 1426 reads it to find the
        // captured photo.
        photoPath = file.getAbsolutePath();
        startActivityForResult(intent, 1426);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("EditActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // Restoring comes before the adapter is built, because on recreation the adapter is built
        // from the restored draftId.
        restoreState(savedInstanceState);
        initTitleBar();

        takePictureView = (ImageView) findViewById(R.id.edit_bottom_take_picture_image);
        takePhotoView = (ImageView) findViewById(R.id.edit_bottom_take_photo_image);
        takeVideoView = (ImageView) findViewById(R.id.edit_bottom_take_video_image);

        takePictureView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        takeVideoView.setOnClickListener(this);

        // On a fresh launch, a draft passed in the intent gives the id; otherwise draft_id is
        // used, which defaults to 0. On recreation the adapter starts empty and is filled from the
        // saved draft below.
        if (savedInstanceState == null) {
            ArrayList<MediaItem> list = getIntent().getParcelableArrayListExtra("selected");
            draft = getIntent().getParcelableExtra("draft");
            if (draft != null) {
                draftId = draft.getId();
            } else {
                draftId = getIntent().getLongExtra("draft_id", 0);
            }
            defaultCategories = getIntent().getStringArrayExtra("default_categorys");
            defaultTopics = getIntent().getStringArrayExtra("default_topics");
            fromDraft = getIntent().getBooleanExtra("is_from_draft", false);
            Logger.debug("EditActivity", "draft: " + draftId);
            mediaAdapter = new EditAdapter(this, list, draftId);
        } else {
            mediaAdapter = new EditAdapter(this, null, draftId);
            mediaAdapter.setSelectedPosition(cropPosition);
        }

        // A stored draft's edit list and title replace the adapter contents. This happens for
        // startFromDraft and for every recreation, since a draft always exists after the first
        // onCreate.
        if (draft != null) {
            mediaAdapter.setItems(MediaItemParseUtil.stringToMediaItemList(draft.getEditList()), draft.getTitle());
        }
        listView = (ListView) findViewById(R.id.listview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(mediaAdapter);

        // The first-run hint is shown once. The flag is stored first, and the options for the
        // first item open 200 ms later, once the list has been laid out.
        if (EditorPrefs.isFirstEdit(this)) {
            EditorPrefs.setFirstEditDone(this);
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showOptionsDialog();
                }
            }, 200);
        }
        // Saving here makes sure a row exists for draftId from the start, and it creates the draft
        // object if none was passed in.
        saveDraft();
        if (savedInstanceState == null) {
            // Counted only on first creation, not on recreation.
            AnalyticsHelper.onEvent(this, "eventID_click_composePage");
        }
    }

    /**
     * Handles the option buttons for one adapter position; the chosen action comes from the
     * OptionType stored in the clicked view's tag.
     */
    private class OptionClickListener implements View.OnClickListener {
        private int position;

        public OptionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OptionType type = (OptionType) v.getTag();
            if (type == OptionType.CROP) {
                dismissOptionsDialog();
                // Marking the position as selected lets onSaveInstanceState keep it as cropPos
                // while the crop or trim screen is in front.
                mediaAdapter.setSelectedPosition(position);
                MediaItem item = mediaAdapter.getItems().get(position);
                if (item.getType() == MediaItem.TYPE_VIDEO) {
                    VideoItem videoItem = item.toVideoItem();
                    String usedPath = videoItem.getUsedPath();
                    File usedFile = new File(usedPath);
                    // The output goes into the same folder as the used file, named as the MD5 of
                    // the used file's name plus its original extension.
                    String saveFileName = FileNameUtils.md5(usedFile.getName()) + "."
                            + FileUtils.getExtension(usedFile.getName());
                    String srcPath = videoItem.getSrcPath();
                    if (new File(srcPath).exists()) {
                        AnalyticsHelper.onEvent(EditActivity.this, "eventID_click_cutbutton");
                        File newFile = new File(usedFile.getParentFile().getAbsolutePath(), saveFileName);
                        // The duration is reset to the full source duration before trimming starts
                        // from the source file.
                        videoItem.setDuration(videoItem.getSrcDuration());
                        VideoTrimActivity.startWithSavePath(EditActivity.this, 1, newFile.getAbsolutePath(), videoItem);
                    } else {
                        ToastUtil.showToast(EditActivity.this, R.string.file_not_exist);
                    }
                } else {
                    ImageItem imageItem = item.toImageItem();
                    if (imageItem.isSrcNet()) {
                        String folderPath = AccountManager.getInstance().isLoggedIn() ? StoragePathUtil.getNamedDraftPath(
                                EditActivity.this, AccountManager.getInstance().getUserId(), draftId) : StoragePathUtil.getDraftPath(
                                EditActivity.this, draftId);
                        // The current time is mixed into the hash, so every crop of a network
                        // image gets a new file name in the draft folder.
                        String fileName = FileNameUtils.md5(imageItem.getSrcPath()
                                + System.currentTimeMillis())
                                + ".png";
                        AnalyticsHelper.onEvent(EditActivity.this, "eventID_click_cutbutton");
                        CropActivity.startCropFromNet(EditActivity.this, true, imageItem.getSrcPath(),
                                null, folderPath, fileName, position == 0 ? 1 : 3);
                    } else {
                        String usedPath = imageItem.getUsedPath();
                        File usedFile = new File(usedPath);
                        String saveFileName = FileNameUtils.md5(usedFile.getName()) + "."
                                + FileUtils.getExtension(usedFile.getName());
                        String srcPath = imageItem.getSrcPath();
                        if (new File(srcPath).exists()) {
                            AnalyticsHelper.onEvent(EditActivity.this, "eventID_click_cutbutton");
                            CropActivity.startCropFromNet(EditActivity.this, false, srcPath, null, usedFile
                                            .getParentFile().getAbsolutePath(), saveFileName,
                                    position == 0 ? 1 : 3);
                        } else {
                            ToastUtil.showToast(EditActivity.this, R.string.file_not_exist);
                        }
                    }
                }
            } else if (type == OptionType.REPLACE) {
                dismissOptionsDialog();
                // Picks exactly one replacement item; the result comes back as request 1428, which
                // replaces the cover.
                AlbumActivity.start(EditActivity.this, 1,
                        1428, draftId, true, 0, null, null);
                AnalyticsHelper.onEvent(EditActivity.this, "eventID_click_repickFromCover");
            } else if (type == OptionType.PREVIEW) {
                dismissOptionsDialog();
                ArrayList<MediaItem> list = new ArrayList<MediaItem>();
                // Index of the clicked item among the non-text items
                int previewIndex = 0;
                // Example: for items [text, image, text, video] and position 3, the list becomes
                // [image, video] and the index is 1. If position points at a text item, the index
                // stays 0.
                for (int i = 0, count = mediaAdapter.getItems().size(); i < count; i++) {
                    MediaItem item = mediaAdapter.getItems().get(i);
                    if (item.getType() != MediaItem.TYPE_TEXT) {
                        list.add(item);
                        if (i == position) {
                            previewIndex = list.size() - 1;
                        }
                    }
                }
                MediaPreviewActivity.startPreview(EditActivity.this, list, null, previewIndex, false,
                        2);
            }
        }
    }

    /**
     * Always offers options for the first item. The adapter's active position is 0 while the
     * dialog is open and goes back to -1 when it is dismissed. A crop option is added only when
     * needsCropOption allows it.
     */
    private void showOptionsDialog() {
        if (mediaAdapter.getCount() > 0) {
            mediaAdapter.setActivePosition(0);
            MediaItem item = mediaAdapter.getItems().get(0);
            MultiMediaItem mediaItem = item.toMultiMediaItem();
            int width = getResources().getDimensionPixelSize(R.dimen.edit_item_options_each_width);
            View.OnClickListener listener = new OptionClickListener(0);
            View view;
            int totalWidth;
            if (EditAdapter.needsCropOption(mediaItem)) {
                view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_three_options, null);
                TextView text0 = (TextView) view.findViewById(R.id.text0);
                TextView text1 = (TextView) view.findViewById(R.id.text1);
                TextView text2 = (TextView) view.findViewById(R.id.text2);
                text0.setText(R.string.edit_options_replace);
                text1.setText(R.string.edit_options_preview);
                text2.setText(R.string.edit_options_crop);
                text0.setTag(OptionType.REPLACE);
                text1.setTag(OptionType.PREVIEW);
                text2.setTag(OptionType.CROP);
                text0.setOnClickListener(listener);
                text1.setOnClickListener(listener);
                text2.setOnClickListener(listener);
                totalWidth = width * 3;
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_two_options, null);
                TextView text0 = (TextView) view.findViewById(R.id.text0);
                TextView text1 = (TextView) view.findViewById(R.id.text1);
                text0.setText(R.string.edit_options_replace);
                text1.setText(R.string.edit_options_preview);
                text0.setTag(OptionType.REPLACE);
                text1.setTag(OptionType.PREVIEW);
                text0.setOnClickListener(listener);
                text1.setOnClickListener(listener);
                totalWidth = width * 2;
            }
            int[] location = getTitleBarLocation();
            // The horizontal value is clamped to the range 0 to screenWidth minus totalWidth.
            // Example: width 100, title bar at x 0 and three options give 100 - 0 - 150 = -50,
            // which becomes 0.
            int posX = width - location[0] - totalWidth / 2;
            posX = Math.max(0, posX);
            int screenWidth = ScreenUtils2.getScreenWidth((Context) this);
            posX = Math.min(posX, screenWidth - totalWidth);
            optionsDialog = DialogHelper.showDialog(this, view, totalWidth, posX, getResources()
                    .getDimensionPixelSize(R.dimen.title_bar_height) * 2, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mediaAdapter.setActivePosition(-1);
                }
            });
        }
    }

    private void dismissOptionsDialog() {
        // Does nothing when no options dialog has been created yet.
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    /**
     * The back image and the right text both route to onClick, which tells them apart by view
     * identity.
     */
    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getRightText().setTextColor(getResources().getColorStateList(
                R.color.selector_title_next_color));
        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setOnClickListener(this);
    }

    /**
     * The database is chosen by login state, as in saveDraft. The DraftUpdate with id 1 tells
     * other screens that this draft was removed.
     */
    private void deleteDraft() {
        if (draft != null) {
            if (AccountManager.getInstance().isLoggedIn()) {
                CourseDatabase.getInstance(this).getDaoSession().getDraftDao().delete(draft);
            } else {
                CourseDatabaseManager.getInstance(this).getDaoSession().getLocalDraftDao().delete(draft);
            }
            EventBus.getDefault().post(new DraftUpdate(1, draft));
        }
    }

    private void confirmExit() {
        KeyboardUtils.hideKeyboard(this);
        // An editor opened from a draft exits without asking: it saves, turns off auto-save and
        // returns publish_result 1.
        if (fromDraft) {
            saveDraft();
            ToastUtil.showToast(this, R.string.save_draft_finish);

            autoSaveEnabled = false;
            final Intent result = new Intent();
            result.putExtra("publish_result", 1);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            // The dialog is built once. The isShowing check keeps repeated back presses from
            // stacking it.
            if (backDialog == null) {
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
                builder.setTitle(R.string.tip);
                builder.setMessage(R.string.edit_back_tips);
                builder.setNegativeButton(R.string.delete);
                builder.setNeutralButton(R.string.dialog_cancel);
                builder.setPositiveButton(R.string.edit_back_save);
                builder.setListener(backListener);
                backDialog = builder.build();
            }
            if (!backDialog.isShowing()) {
                backDialog.show();
            }
        }
    }

    public int[] getTitleBarLocation() {
        // Measured only on the first call, after layout, so later movement of the title bar is not
        // reflected. The returned array is the cached field itself.
        if (titleBarLocation[0] < 0) {
            titleBar.getLocationOnScreen(titleBarLocation);
        }
        return titleBarLocation;
    }

    public int getTouchX() {
        return touchX;
    }

    public int getTouchY() {
        return touchY;
    }

    /**
     * Writes the current title and non-empty items into the draft and upserts it by id, in the
     * signed-in user's table or the local table. Callers include every item change, each pause,
     * the timer tick and the exit dialog. A DraftUpdate with id 2 then tells other screens about
     * the change.
     */
    public void saveDraft() {
        if (draft == null) {
            draft = new Draft();
            draft.setId(draftId);
            if (defaultCategories != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < defaultCategories.length; i++) {
                    array.put(defaultCategories[i]);
                }
                draft.setCategorys(array.toString());
            }

            if (defaultTopics != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < defaultTopics.length; i++) {
                    array.put(defaultTopics[i]);
                }
                draft.setTopics(array.toString());
            }
        }
        draft.setTitle(mediaAdapter.getTitle());
        draft.setEditList(MediaItemParseUtil.mediaItemListToString(mediaAdapter.getNonEmptyItems()));
        // Every save puts the draft back to editing (state 0) with no upload progress or priority,
        // and stamps it with the current time.
        draft.setProgress(0);
        draft.setTime(System.currentTimeMillis());
        draft.setIsPrior(0);
        draft.setState(0);
        if (AccountManager.getInstance().isLoggedIn()) {
            CourseDatabase.getInstance(this).getDaoSession().getDraftDao().insertOrReplace(draft);
        } else {
            CourseDatabaseManager.getInstance(this).getDaoSession().getLocalDraftDao().insertOrReplace(draft);
        }
        EventBus.getDefault().post(new DraftUpdate(2, draft));
    }

    @Override
    protected void onDestroy() {
        Logger.debug("EditActivity", "onDestroy");
        KeyboardUtils.hideKeyboard(this);
        super.onDestroy();
        // Cancelling a selection dialog that is still open stops it from outliving its window
        // after the activity is gone.
        if (mediaSelectionHelper != null) {
            mediaSelectionHelper.cancel();
        }
    }

    /**
     * saveDraft picks the table by the login state at save time, so saving is stopped after a user
     * change. This keeps the draft from being written under the new account.
     */
    public void onEvent(UserChangeEvent event) {
        if (event != null) {
            autoSaveEnabled = false;
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
        }
    }

    public void onEvent(VideoPublishEvent event) {
        if (event != null) {
            // Only a status of 1 with an existing file is used. The recorded video is indexed,
            // wrapped as one video item whose source and used durations match, and confirmed
            // through DealMediaDialog just like a camera photo.
            if (event.getStatus() == 1
                    && new File(event.getPath()).exists()) {
                scanFile(event.getPath());
                VideoItem videoItem = MediaItem.createItem(MediaItem.TYPE_VIDEO).toVideoItem();
                videoItem.setSrcPath(event.getPath());
                videoItem.setIsSrcNet(false);
                videoItem.setUsedPath(event.getPath());
                videoItem.setIsUsedNet(false);
                videoItem.setUsedWidth(event.getWidth());
                videoItem.setUsedHeight(event.getHeight());
                videoItem.setTime(System.currentTimeMillis());
                videoItem.setDuration(event.getDuration());
                videoItem.setSrcDuration(event.getDuration());
                videoItem.setIsSelected(true);
                videoItem.setNeedImport(false);
                ArrayList<MediaItem> videoItems = new ArrayList<MediaItem>();
                videoItems.add(videoItem);

                mediaSelectionHelper = new DealMediaDialog(this, videoItems, new ResultListener() {
                    @Override
                    public void onItemsSelected(ArrayList<MediaItem> items) {
                        mediaSelectionHelper = null;
                        if (items != null && !items.isEmpty()) {
                            addMediaItems(items);
                        }
                    }
                }, draftId, false);
                mediaSelectionHelper.show();
            }
        }
    }

    public void onEvent(MediaSavedEvent event) {
        if (event != null) {
            // A status of 1 with an existing file hands the path and duration to replaceVideo and
            // then saves the draft.
            if (event.getStatus() == 1
                    && new File(event.getPath()).exists()) {
                mediaAdapter.replaceVideo(event.getPath(), event.getDuration());
                saveDraft();
            }
        }
    }

    public void onEventMainThread(DraftUpdate event) {
        if (event != null) {
            // Only id 1, the deletion posted by deleteDraft, is acted on. The save notification
            // with id 2 is ignored, so this screen's own saves do not loop back.
            switch (event.getId()) {
                case 1:
                    // If another screen deleted this same draft, the timer is stopped and
                    // auto-save turned off before finishing, so onPause cannot write the row back.
                    if (draftId == event.getDraft().getId()) {
                        autoSaveEnabled = false;
                        if (autoSaveTimer != null) {
                            autoSaveTimer.cancel();
                            autoSaveTimer = null;
                        }
                        // The same Draft has been deleted
                        finish();
                    }
                    break;
            }
        }
    }

    public void onEventMainThread(DraftItemEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case 1:
                    // Same handling as for DraftUpdate, except that the event carries only the
                    // draft id.
                    if (draftId == event.getDraftId()) {
                        autoSaveEnabled = false;
                        if (autoSaveTimer != null) {
                            autoSaveTimer.cancel();
                            autoSaveTimer = null;
                        }
                        // The same Draft has been deleted
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled before the final save, so no tick can run after the activity is
        // paused.
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
        if (autoSaveEnabled) {
            saveDraft();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An exit, a deletion or a change of user that turned auto-save off keeps the timer off.
        if (!autoSaveEnabled) {
            return;
        }
        // Auto-save the draft every minute, on the main thread where the adapter and the draft change
        autoSaveTimer = new Timer(true);
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveDraft();
                    }
                });
            }
        }, 1 * 60 * 1000, 1 * 60 * 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here is read back in restoreState. The crop position comes from the adapter's
        // current selection.
        outState.putString("photoPath", photoPath);
        outState.putParcelable("draft", draft);
        outState.putLong("draftId", draftId);
        outState.putStringArray("categorys", defaultCategories);
        outState.putStringArray("topics", defaultTopics);
        outState.putBoolean("isFromDraft", fromDraft);
        outState.putInt("cropPos", mediaAdapter.getSelectedPosition());
    }

    @Override
    protected void onTokenOutDateDialogCancel() {
        // When the expired-token dialog is cancelled, the app goes to the main screen's first tab.
        MainActivity.startMainWithTab(this, 0);
    }

    @Override
    protected boolean onTokenOutDateDialogConfirm() {
        // When the expired-token dialog is confirmed, the login screen opens, and the method
        // returns true.
        MainActivity.startLogin(this);
        return true;
    }

}
