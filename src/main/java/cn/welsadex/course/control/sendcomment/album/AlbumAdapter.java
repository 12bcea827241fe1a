/*
 * Backs the album grid used to pick comment images. It keeps the full image list and an ordered
 * list of selected images, and that order gives each badge its 1-based number. Binding shows a
 * placeholder while scrolling and otherwise loads the thumbnail, and it stretches item heights so
 * the first and last rows take extra space. Tapping a badge selects or deselects, capped at
 * maxSelectCount, and runs a two-half flip whose midpoint renumbers every visible badge. Tapping
 * an item fills MediaPreviewActivity's static list before opening the preview; selectItem and
 * deselectItem let the activity apply changes made there.
 */
package cn.welsadex.course.control.sendcomment.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.animation.Rotate3dAnimation;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.recycler.adapter.BaseRecyclerAdapter;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.domain.entity.comment.DBCommentParse;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;

public class AlbumAdapter extends BaseRecyclerAdapter<AlbumAdapter.AlbumItemHolder> {
    private LayoutInflater inflater;

    private ArrayList<DBCommentImage> images;
    private ArrayList<DBCommentImage> selectedImages;

    private ImageLoader imageLoader;
    private Context context;

    /**
     * Base item height in pixels supplied by the activity; onBindViewHolder adds getItemOffset to
     * it for each item.
     */
    private int itemHeight = -1;

    private TextView selectedCountText;
    private int maxSelectCount;
    private int toggleTextSize;
    private int toggleCoverSize;

    /**
     * Extra heights in pixels: firstRowHeight replaces rowHeight for items in the first row, and
     * lastRowExtra is added on top for the last row. columnCount must equal the grid's span count
     * for the row arithmetic to hold.
     */
    private int firstRowHeight;
    private int lastRowExtra;
    private int rowHeight;
    private int columnCount;

    public AlbumAdapter(Context context, TextView textView, int itemHeight, int maxSelectCount, int firstRowHeight,
        int lastRowExtra, int rowHeight, int columnCount) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.with(this.context);

        selectedCountText = textView;
        this.itemHeight = itemHeight;
        this.maxSelectCount = maxSelectCount;
        toggleTextSize = context.getResources().getInteger(R.integer.album_item_toggle_text_num_size);
        toggleCoverSize = context.getResources().getInteger(R.integer.album_item_toggle_text_cover_size);

        this.firstRowHeight = firstRowHeight;
        this.lastRowExtra = lastRowExtra;
        this.rowHeight = rowHeight;
        this.columnCount = columnCount;

        images = new ArrayList<>();
        selectedImages = new ArrayList<>();
    }

    /**
     * Flips the badge edge-on over 225 ms, changes every visible badge's number while it is
     * edge-on, then flips back over another 225 ms. Clearing first cancels a flip still running on
     * the same badge. fillAfter holds the view at -90 degrees between the halves so the new text
     * is not seen before the return rotation.
     */
    private void startFlipAnimation(final View contentView) {
        contentView.clearAnimation();
        final float centerX = contentView.getWidth() / 2.0f;
        final float centerY = contentView.getHeight() / 2.0f;
        final Rotate3dAnimation rotation = new Rotate3dAnimation(0, -90, centerX, centerY, 0, true);
        rotation.setDuration(150 + 75);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // empty
            }

            @Override public void onAnimationRepeat(Animation animation) {
                // empty
            }

            @Override public void onAnimationEnd(Animation animation) {
                //翻转到一半时，同步刷新所有可见条目的选中序号
                RecyclerView recyclerView = ((CommentAlbumActivity) context).getRecyclerView();
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    AlbumItemHolder holder = (AlbumItemHolder) recyclerView.getChildViewHolder(childAt);
                    TextView textView = holder.toggleText;
                    int pos = recyclerView.getChildAdapterPosition(childAt);
                    DBCommentImage fileItem = images.get(pos);

                    updateToggle(textView, fileItem);
                }

                Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 0, true);
                rotation.setDuration(150 + 75);
                rotation.setFillAfter(true);
                rotation.setInterpolator(new DecelerateInterpolator());
                // The return half has no listener, so it does not trigger another refresh.
                rotation.setAnimationListener(null);
                contentView.startAnimation(rotation);
            }
        });
        contentView.startAnimation(rotation);
    }

    /**
     * A selected image shows its 1-based place in selectedImages, found with indexOf, so the third
     * image picked shows 3. An unselected image gets the unselected background and no text.
     */
    private void updateToggle(final TextView textView, DBCommentImage image) {
        if (image.isSelected()) {
            int index = selectedImages.indexOf(image);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, toggleTextSize);
            textView.setBackgroundResource(R.drawable.album_toggle_selected);
            textView.setText(String.valueOf(index + 1));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, toggleTextSize);
            textView.setBackgroundResource(R.drawable.album_toggle_unselected);
            textView.setText(null);
        }
    }

    /**
     * Replaces the placeholder with the real thumbnail for the holder's current position; passing
     * false always loads the image.
     */
    @Override public void onBindItem(AlbumItemHolder holder, int position) {
        holder.loadThumbnail(false);
    }

    /**
     * Returns the extra height for an item: firstRowHeight for the first columnCount positions,
     * rowHeight otherwise, plus lastRowExtra in the final row. With 4 columns and 10 items there
     * are 3 rows and rowCount ends as 2. Position 9 sits in row 2 and gets rowHeight +
     * lastRowExtra, while position 1 gets only firstRowHeight. When all items fit in one row, each
     * gets both firstRowHeight and lastRowExtra.
     */
    private int getItemOffset(int position) {
        int offset = 0;
        if (position < columnCount) {
            offset += firstRowHeight;
        } else {
            offset += rowHeight;
        }

        int count = getItemCount();
        // Ceiling division gives the number of rows; the decrement below turns it into the index
        // of the last row.
        int rowCount = count / columnCount;
        if (count % columnCount != 0) {
            rowCount++;
        }
        --rowCount;

        int row = position / columnCount;
        if (row == rowCount) {
            offset += lastRowExtra;
        }
        return offset;
    }


    public AlbumItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = inflater.inflate(R.layout.view_item_alubm, parent, false);
        return new AlbumItemHolder(itemView);
    }

    /**
     * Drops the drawable from a recycled view so the previous image is not shown before the next
     * bind loads.
     */
    @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        AlbumItemHolder albumItemHolder = (AlbumItemHolder) holder;
        super.onViewRecycled(albumItemHolder);
        albumItemHolder.imageView.setImageDrawable(null);
    }

    /**
     * Applies a selection made outside the grid. Nothing happens when the limit is reached or the
     * item is already selected, and no toast is shown. A full rebind renumbers all badges without
     * the flip.
     */
    public void selectItem(int position) {
        if (selectedImages.size() < maxSelectCount) {
            DBCommentImage item = images.get(position);
            if (!item.isSelected()) {
                item.setIsSelected(true);
                selectedImages.add(item);
                updateSelectedCount();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Counterpart of selectItem; an item that is not selected is left alone. The full rebind is
     * needed because later badges shift down by one.
     */
    public void deselectItem(int position) {
        DBCommentImage item = images.get(position);
        if (item.isSelected()) {
            item.setIsSelected(false);
            selectedImages.remove(item);
            updateSelectedCount();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, which the activity puts straight into its result.
     */
    public ArrayList<DBCommentImage> getSelectedImages() {
        return selectedImages;
    }

    public ArrayList<DBCommentImage> getImages() {
        return images;
    }

    /**
     * Formats the count into the title's confirm text and enables it, including when the count is
     * zero.
     */
    public void updateSelectedCount() {
        int count = selectedImages.size();
        String hintString = String.format(context.getResources().getString(R.string.comment_picture_selected), count);

        selectedCountText.setText(hintString);
        selectedCountText.setEnabled(true);
    }

    /**
     * Replaces both lists and substitutes empty lists for null, but does not refresh the grid;
     * callers follow with notifyDataSetChanged and updateSelectedCount. Selected entries need to
     * be the same instances as in images for indexOf and isSelected to agree.
     */
    public void setData(ArrayList<DBCommentImage> images, ArrayList<DBCommentImage> selectedImages) {
        this.images = images;
        if (this.images == null) {
            this.images = new ArrayList<>();
        }

        this.selectedImages = selectedImages;
        if (this.selectedImages == null) {
            this.selectedImages = new ArrayList<>();
        }
    }

    /**
     * The position is stored before bindData because the holder looks up its image with it. The
     * height is set on every bind because a recycled view can move between the first, middle and
     * last rows.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumItemHolder holder1 = (AlbumItemHolder) holder;
        holder1.setPosition(position);
        holder1.bindData();
        int itemOffset = getItemOffset(position);
        ViewGroup.LayoutParams layoutParams = holder1.itemView.getLayoutParams();
        layoutParams.height = itemHeight + itemOffset;
        holder1.itemView.setLayoutParams(layoutParams);
    }

    @Override public int getItemCount() {
        return images.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Each holder handles its own clicks and reads the adapter's lists through its stored
     * position.
     */
    public class AlbumItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private ImageView gifFlag;

        private TextView toggleText;
        private View typeLayout;
        private View toggleLayout;

        private int position;

        public AlbumItemHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_album_image);
            toggleLayout = itemView.findViewById(R.id.item_album_selected_toggle_layout);
            toggleText = (TextView) itemView.findViewById(R.id.item_album_selected_toggle_text);
            typeLayout = itemView.findViewById(R.id.item_album_type_layout);
            // Comment images have no video, so that flag is hidden once when the holder is
            // created.
            itemView.findViewById(R.id.item_album_video_flag_layout).setVisibility(View.GONE);

            gifFlag = (ImageView) itemView.findViewById(R.id.item_album_image_flag);
            // Both the badge area and the whole item listen; onClick tells them apart by the view
            // it receives.
            toggleLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bindData() {
            DBCommentImage image = images.get(position);
            updateToggle(toggleText, image);

            // GIF images show the type layout and GIF flag; other images hide both, which also
            // resets recycled views.
            if (image.isGif()) {
                typeLayout.setVisibility(View.VISIBLE);
                gifFlag.setVisibility(View.VISIBLE);
            } else {
                typeLayout.setVisibility(View.GONE);
                gifFlag.setVisibility(View.GONE);
            }
            // While isScrolling() is true only the placeholder is set, so loading waits.
            loadThumbnail(isScrolling());
        }

        void setPosition(int position) {
            this.position = position;
        }

        /**
         * true shows the default placeholder; false loads the image from its source path.
         */
        void loadThumbnail(boolean release) {
            if (release) {
                imageView.setImageResource(DisplayOptions.DEFAULT.getPlaceholderResId());
            } else {
                DBCommentImage image = images.get(position);
                imageLoader.displayWithFlags(image.getSrcPath(), imageView, false, false, null);
            }
        }

        @Override public void onClick(View v) {
            // Deselecting is always allowed. Selecting is refused with a toast naming the limit
            // once selectedImages holds maxSelectCount items. The counter updates at once, while
            // badge numbers change at the flip midpoint.
            if (v == toggleLayout) {
                DBCommentImage image = images.get(position);
                if (image.isSelected()) {
                    image.setIsSelected(false);
                    selectedImages.remove(image);

                    startFlipAnimation(toggleText);
                    updateSelectedCount();
                } else if (selectedImages.size() >= maxSelectCount) {
                    String tip = String.format(context.getResources().getString(R.string.album_select_max_count_tips),
                        maxSelectCount);
                    ToastUtil.showToast(context, tip);
                } else {
                    image.setIsSelected(true);
                    selectedImages.add(image);

                    startFlipAnimation(toggleText);
                    updateSelectedCount();

                    // The analytics event is sent only when a selection is added.
                    AnalyticsHelper.onEvent(context, "eventID_click_choosefromalbum");
                }
            } else if (v == itemView) {
                // Converts every image, not only the selected ones, into the static list the
                // preview reads; CommentAlbumActivity sets it back to null in onResume. Selected
                // images go to the preview as source paths, with the tapped position as the start.
                MediaPreviewActivity.cachedMediaItems = new ArrayList<>();
                for (DBCommentImage image : images) {
                    MediaPreviewActivity.cachedMediaItems.add(DBCommentParse.dbCommentImageToPublishItem(image));
                }
                ArrayList<String> selList = new ArrayList<>();
                for (DBCommentImage image : selectedImages) {
                    selList.add(image.getSrcPath());
                }
                MediaPreviewActivity.startCommentPreview(context, null, selList, position, false, 0, true, 2, maxSelectCount, true);
            }
        }
    }
}
