/*
 * Lists a lecture's old download records in a RecyclerView, wrapping each record with its pending
 * download info and a selection flag. Rows are laid out wider than the screen and shifted left by
 * the select-image width outside edit mode, then set back to zero in edit mode to show the select
 * image. In edit mode a tap toggles selection and reports the selected count to the hosting
 * OldDownloadActivity; otherwise it opens the downloaded file in the player. A long press enters
 * edit mode with only that row selected. setItems, setAllSelected and deleteSelected change only
 * the data, so the caller must notify the adapter afterwards.
 */
package cn.welsadex.course.control.newdonwload.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.compat.ViewTranslation;
import cn.welsadex.course.common.compat.animation.ViewAnimatorHelper;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.download.PendingDownloadCache;
import cn.welsadex.course.control.download.DownloadManagerHelper;
import cn.welsadex.course.control.download.compat.course.CourseDownloadCompat;
import cn.welsadex.course.control.download.compat.course.database.LectureDownloadEntity;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.domain.dao.lecture.LectureDao;
import cn.welsadex.course.control.download.core.DownloadContract;
import cn.welsadex.course.control.download.cache.DownloadInfo;
import cn.welsadex.course.control.newdonwload.ui.OldDownloadActivity;
import cn.welsadex.course.control.player.PlayerActivity;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.ArrayUtils;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OldDownloadAdapter extends RecyclerView.Adapter {

    /**
     * Read by refresh and by the click handlers; setting it does not redraw anything, so visible
     * rows must be updated separately.
     */
    private boolean editMode;

    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    /**
     * Replaced as a whole by setItems; removed from in place by deleteSelected.
     */
    private List<OldDownloadAdapter.OldDownloadItem> items;
    private int screenWidth;
    private int selectImageSize;


    public OldDownloadAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        Resources res = context.getResources();
        // Width that the select image takes in a row, which is its size minus its padding: a 48px
        // size with 8px padding gives 40, so rows are screenWidth + 40 wide and sit at -40 when
        // the image is hidden.
        selectImageSize = res.getDimensionPixelSize(R.dimen.old_download_item_select_image_size)
                - res.getDimensionPixelSize(R.dimen.old_download_item_select_image_padding);
        screenWidth = ScreenUtils2.getScreenWidth(this.context);
        items = new ArrayList<>();
    }

    /**
     * Linear scan run after every selection change, so the count reported to the activity always
     * comes from the current flags.
     */
    private int countSelected() {
        int count = 0;
        for (OldDownloadItem item : items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    public int getSelectImageSize() {
        return selectImageSize;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((OldDownloadAdapter.OldDownloadViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public OldDownloadAdapter.OldDownloadViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_old_download, parent, false);
        return new OldDownloadAdapter.OldDownloadViewHolder(convertView);
    }

    /**
     * bind must run before refresh because refresh reads the item's flags and task.
     */
    public void bindViewHolder(OldDownloadViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
        viewHolder.refresh();
    }

    /**
     * Null input yields an empty list. The task comes from PendingDownloadCache by lecture id and
     * can be null, in which case refresh leaves the row's texts blank.
     */
    public void setItems(List<LectureDownloadEntity> items) {
        this.items = new ArrayList<>();
        if (items != null) {
            for (LectureDownloadEntity entity : items) {
                OldDownloadItem item = new OldDownloadItem();
                item.info = entity;
                item.selected = false;

                item.task = PendingDownloadCache.getInstance().getDownloadInfo(item.info.getLectureId());


                this.items.add(item);
            }
        }
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
    }

    /**
     * Nothing happens when no user is logged in. After a removal, index-- makes the next pass look
     * again at the same slot: with [A selected, B selected, C], removing A moves B to 0, and the
     * index goes to -1 then back to 0, so B is still checked.
     */
    public void deleteSelected() {
        if (AccountManager.getInstance().isLoggedIn()) {
            final List<String> deleteList = new ArrayList<>();
            for (int index = 0; index < items.size(); index++) {
                OldDownloadItem item = items.get(index);
                if (item.selected) {
                    items.remove(index);
                    deleteList.add(item.info.getLectureId());
                    index--;
                }
            }

            // Called even when nothing was selected, with an empty array.
            CourseDownloadCompat.deleteDownloads(context, ArrayUtils.toStringArray(deleteList));
        }
    }

    /**
     * Only sets the flags; drawn select images are not updated here.
     */
    public void setAllSelected(boolean select) {
        Iterator<OldDownloadItem> itr = items.iterator();
        while (itr.hasNext()) {
            itr.next().selected = select;
        }
    }

    /**
     * Pairs the stored download record with its cached download info (may be null) and the row's
     * selection flag.
     */
    private class OldDownloadItem {
        LectureDownloadEntity info;
        DownloadInfo task;

        boolean selected;
    }

    /**
     * Each row handles its own click and long press on the root view, toggling the bound item's
     * flag and its select image directly.
     */
    public class OldDownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View rootView;
        ImageView selectImage;
        TextView titleText;
        TextView sizeText;

        OldDownloadItem item;

        public OldDownloadViewHolder(View convertView) {
            super(convertView);

            rootView = convertView.findViewById(R.id.item_root_view);
            selectImage = (ImageView) convertView.findViewById(R.id.item_left_select_image);
            titleText = (TextView) convertView.findViewById(R.id.item_title_text);
            sizeText = (TextView) convertView.findViewById(R.id.item_size_text);


            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);


            // The row is wider than the screen so the select image can be shifted out of view
            ViewGroup.LayoutParams params =  rootView.getLayoutParams();
            // Uses the adapter's screenWidth and selectImageSize, so these must be set before any
            // holder is created.
            params.width = screenWidth + selectImageSize;
            rootView.setLayoutParams(params);
        }

        public View getRootView() {
            return rootView;
        }

        void bind(OldDownloadItem item) {
            this.item = item;
        }

        public ImageView getSelectImage() {
            return selectImage;
        }

        /**
         * Puts the row's translation and select image into line with the current editMode, then
         * fills its texts from the cached task info.
         */
        void refresh() {
            if (editMode) {
                ViewTranslation.setTranslationX(rootView, 0);
                selectImage.setImageResource(item.selected ? R.drawable.downloading_selected : R.drawable.downloading_unselect);
            } else {
                // Pushes the select image off the left edge; it fits exactly because the row is
                // selectImageSize wider than the screen.
                ViewTranslation.setTranslationX(rootView, -selectImageSize);
            }


            if (item.task != null) {
                // The stored order position is zero-based: position 2 with task title "Intro"
                // shows "3.Intro".
                titleText.setText(String.valueOf(item.info.getLectureOrderPosition() + 1) + "." + item.task.title);
                sizeText.setText(FileSizeUtil.formatFileSize(context, item.task.totalBytes));
            } else {
                titleText.setText("");
                sizeText.setText("");
                Logger.debug("old", " download info is null");
            }
        }

        /**
         * Opens the player only when the task exists, its status counts as success and the file is
         * on disk; it also needs a Lecture row for the lecture id to supply the verify code, and
         * does nothing if that row is missing.
         */
        private void openLecture(LectureDownloadEntity info, DownloadInfo task) {
            if (task != null && DownloadContract.isSuccess(task.status) && fileExists(context, info, task)) {

                // !!!获得视频所属课程的VerifyCode
                CourseDatabaseManager dm = CourseDatabaseManager.getInstance(context);
                LectureDao lectureDao = dm.getDaoSession().getLectureDao();
                if (lectureDao != null) {
                    Lecture lecture = lectureDao.loadByLectureId(info.getLectureId());
                    if (lecture != null) {
                        String path = DownloadManagerHelper.getInstance(context).getFilePath(context, task.id);

                        VideoItem videoItem = MediaItem.createItem(MediaItem.TYPE_VIDEO).toVideoItem();
                        videoItem.setUsedPath(path);
                        videoItem.setIsUsedNet(false);
                        videoItem.setVerifyCode(lecture.getVerifyCode());

                        PlayerActivity.start(context, videoItem);
                    }
                }
            }
        }


        /**
         * Looks up the file path from the task id; an empty path or a missing file shows a long
         * toast and returns false.
         */
        private boolean fileExists(Context context, LectureDownloadEntity info, final DownloadInfo task) {
            String path = DownloadManagerHelper.getInstance(context).getFilePath(context, task.id);
            if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
                ToastUtil.showLongToast(OldDownloadAdapter.this.context, R.string.old_download_file_not_exist);
                return false;
            }
            return true;
        }


        @Override
        public void onClick(View view) {
            // In edit mode a tap toggles selection and updates only this row's image; outside edit
            // mode it opens the lecture.
            if (view == rootView) {
                if (editMode) {
                    item.selected = !item.selected;
                    selectImage.setImageResource(item.selected ? R.drawable.downloading_selected : R.drawable.downloading_unselect);
                    ((OldDownloadActivity) OldDownloadAdapter.this.context).updateDeleteCount(countSelected());
                } else {
                    openLecture(item.info, item.task);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // In edit mode a long press behaves like a tap.
            if (editMode) {
                item.selected = !item.selected;
                selectImage.setImageResource(item.selected ? R.drawable.downloading_selected : R.drawable.downloading_unselect);
                ((OldDownloadActivity) OldDownloadAdapter.this.context).updateDeleteCount(countSelected());
            } else {
                // 通知OldDownloadActivity进入编辑状态
                OldDownloadAdapter.this.setEditMode(true);
                OldDownloadAdapter.this.setAllSelected(false);
                item.selected = true;

                // Only rows currently attached are updated here; rows bound later get their state
                // from refresh.
                int count = recyclerView.getChildCount();
                for (int index = 0; index < count; index++) {
                    View childView = recyclerView.getChildAt(index);
                    OldDownloadAdapter.OldDownloadViewHolder viewHolder = (OldDownloadAdapter.OldDownloadViewHolder) recyclerView.getChildViewHolder(childView);
                    if (childView == itemView) {
                        viewHolder.getSelectImage().setImageResource(R.drawable.downloading_selected);
                    } else {
                        viewHolder.getSelectImage().setImageResource(R.drawable.downloading_unselect);
                    }
                    // Any running animation is cancelled first so the new slide to 0 starts from
                    // the row's current position.
                    ViewAnimatorHelper.of(viewHolder.getRootView()).cancel();
                    ViewAnimatorHelper.of(viewHolder.getRootView()).translationX(0).duration(200).start();
                }
                ((OldDownloadActivity) OldDownloadAdapter.this.context).enterEditModeWithCount(countSelected());
            }
            // Returning true consumes the long press, so the same gesture does not also fire
            // onClick.
            return true;
        }
    }
}
