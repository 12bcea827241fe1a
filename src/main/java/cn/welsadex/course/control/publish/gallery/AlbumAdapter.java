/*
 * Shows local media items (images, GIFs and videos) in a RecyclerView grid and keeps an ordered
 * selection list alongside each item's own selected flag. Each cell shows a thumbnail, a type
 * badge and a toggle whose face shows a cover label, an index number, a trim icon or the
 * unselected state. Toggle taps change the selection and flip the toggle in two 3D half turns, and
 * taps elsewhere on a cell open a preview with the current selection paths. Row heights are set on
 * each bind from a base height plus first-row, middle-row and last-row padding. The selection
 * count is written to two external TextViews.
 */
package cn.welsadex.course.control.publish.gallery;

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
import cn.welsadex.course.common.animation.Rotate3dAnimation;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.recycler.adapter.BaseRecyclerAdapter;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.publish.video.VideoTrimActivity;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumAdapter extends BaseRecyclerAdapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Caches one cell's views and remembers which mediaItems index it shows; it listens for clicks
     * on both the toggle and the whole cell.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View typeLayout;
        private View videoFlagLayout;
        private TextView videoTimeText;
        private ImageView imageFlag;

        private ImageView thumbnail;
        private View selectToggleLayout;
        private TextView selectToggleText;

        /**
         * Index into mediaItems used by the click handlers and by loadThumbnail; onBindViewHolder
         * sets it, and bindItem sets it again from getLayoutPosition.
         */
        private int position;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.item_album_image);
            selectToggleLayout = itemView.findViewById(R.id.item_album_selected_toggle_layout);
            selectToggleText = (TextView) itemView.findViewById(R.id.item_album_selected_toggle_text);

            typeLayout = itemView.findViewById(R.id.item_album_type_layout);
            videoFlagLayout = itemView.findViewById(R.id.item_album_video_flag_layout);
            videoTimeText = (TextView) itemView.findViewById(R.id.item_album_video_time_text);
            imageFlag = (ImageView) itemView.findViewById(R.id.item_album_image_flag);

            selectToggleLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Refreshes the toggle, then the type badge: videos show their duration (milliseconds
         * divided by 1000, so 95000 becomes 95 seconds for TimeUtils2), GIFs show the image flag,
         * and any other item hides the whole badge layout.
         */
        void bindItem() {
            MultiMediaItem item = mediaItems.get(position).toMultiMediaItem();
            updateSelectedToggle(selectToggleText, item);

            if (item.isVideo()) {
                typeLayout.setVisibility(View.VISIBLE);
                videoFlagLayout.setVisibility(View.VISIBLE);
                imageFlag.setVisibility(View.GONE);
                videoTimeText.setText(TimeUtils2.formatDuration(item.toVideoItem()
                        .getDuration() / 1000));
            } else if (item.isImage() && item.toImageItem().isGif()) {
                typeLayout.setVisibility(View.VISIBLE);
                videoFlagLayout.setVisibility(View.GONE);
                imageFlag.setVisibility(View.VISIBLE);
            } else {
                typeLayout.setVisibility(View.GONE);
            }

            // When isScrolling() reports true, only the placeholder is set here; onBindItem is the
            // path that calls loadThumbnail(false) to load the real file.
            setPosition(getLayoutPosition());
            loadThumbnail(isScrolling());
        }

        void setPosition(int position) {
            this.position = position;
        }

        /**
         * A true argument shows only the local placeholder resource and loads nothing; false loads
         * the item's source path through the ImageLoader with the LOCAL options.
         */
        void loadThumbnail(boolean useAnimation) {
            if (useAnimation) {
                thumbnail.setImageResource(DisplayOptions.LOCAL.getPlaceholderResId());
            } else {
                MultiMediaItem item = mediaItems.get(position).toMultiMediaItem();
                imageLoader.displayWithFlags(item.getSrcPath(), thumbnail, false, false, DisplayOptions.LOCAL);
            }
        }

        @Override
        public void onClick(View view) {
            // The toggle has three cases: deselect an already selected item; handle a tap when the
            // selection is full; or add the item while there is still room.
            if (view == selectToggleLayout) {
                MultiMediaItem item = mediaItems.get(position).toMultiMediaItem();
                if (item.isSelected()) {
                    item.setIsSelected(false);
                    selectedItems.remove(item);
                    flipView(selectToggleText);
                    updateSelectedCount();
                } else if (selectedItems.size() >= maxCount) {
                    // In multi-select mode a full selection only shows a tip, and the shown limit
                    // includes indexOffset. With maxCount 1, the tap instead replaces the single
                    // selected item.
                    if (maxCount > 1) {
                        ToastUtil.showToast(context, String.format(context.getResources().getString(R.string.album_select_max_count_tips), maxCount + indexOffset));
                    } else {
                        // Videos over 120 seconds go to the trim screen instead of being selected.
                        // Integer division means 120999 ms counts as 120 and can still be
                        // selected.
                        if (item.isVideo() && item.toVideoItem().getDuration() / 1000 > 120) {
                            VideoTrimActivity.start(context, 0, item.toVideoItem());
                        } else {
                            //replace the previously selected item with the current item
                            MultiMediaItem prevItem = selectedItems.remove(0).toMultiMediaItem();
                            // Only the previous item's flag is cleared here; its cell's toggle is
                            // redrawn by the visible-cell pass at the end of flipView's first
                            // half.
                            prevItem.setIsSelected(false);
                            item.setIsSelected(true);
                            selectedItems.add(item);
                            flipView(selectToggleText);
                            updateSelectedCount();
                            AnalyticsHelper.onEvent(context, "eventID_click_choosefromalbum");
                        }
                    }
                } else {
                    // Same long-video rule as the single-select branch: such a video opens
                    // trimming and does not enter selectedItems.
                    if (item.isVideo() && item.toVideoItem().getDuration() / 1000 > 120) {
                        VideoTrimActivity.start(context, 0, item.toVideoItem());
                    } else {
                        item.setIsSelected(true);
                        selectedItems.add(item);
                        flipView(selectToggleText);
                        updateSelectedCount();
                        AnalyticsHelper.onEvent(context, "eventID_click_choosefromalbum");
                    }
                }
            } else if (view == itemView) {
                // The preview screen gets this adapter's own list through a static field, not a
                // copy.
                MediaPreviewActivity.cachedMediaItems = getMediaItems();
                ArrayList<String> prevSelected = new ArrayList<>();
                for (MediaItem item : selectedItems) {
                    prevSelected.add(item.toMultiMediaItem().getSrcPath());
                }
                // The selected source paths are passed in selection order, along with the tapped
                // position.
                MediaPreviewActivity.startCommentPreview(context, null,
                        prevSelected, position, showCover, indexOffset, true,
                        2, maxCount, false);
            }
        }
    }

    private ImageLoader imageLoader;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Selection is held in two places, each item's selected flag and this ordered list, and every
     * selection method here updates both.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * Order matters: an item's index here is the number shown on its toggle, and index 0 becomes
     * the cover when showCover is set.
     */
    private ArrayList<MediaItem> selectedItems;
    private TextView selectedCountView;
    private TextView confirmView;

    private int spanCount;
    private int maxCount;
    /**
     * Base cell height; getRowOffset adds row padding to it on each bind.
     */
    private int itemHeight = -1;

    private int firstRowPadding;
    private int lastRowPadding;
    private int otherRowPadding;

    private int textNumSize, textCoverSize;
    private boolean showCover;
    /**
     * Added to displayed index numbers when there is no cover, and to maxCount in the
     * full-selection tip.
     */
    private int indexOffset;

    public AlbumAdapter(Context context, TextView selectedCountView, TextView confirmView,
                        int itemHeight, int maxCount, int firstRowPadding,
                        int lastRowPadding, int otherRowPadding, int spanCount,
                        boolean showCover, int indexOffset) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.with(this.context);

        this.selectedCountView = selectedCountView;
        this.confirmView = confirmView;

        this.itemHeight = itemHeight;
        this.maxCount = maxCount;

        this.textNumSize = context.getResources().getInteger(R.integer.album_item_toggle_text_num_size);
        this.textCoverSize = context.getResources().getInteger(R.integer.album_item_toggle_text_cover_size);

        this.firstRowPadding = firstRowPadding;
        this.lastRowPadding = lastRowPadding;
        this.otherRowPadding = otherRowPadding;
        this.spanCount = spanCount;

        this.showCover = showCover;
        this.indexOffset = indexOffset;

        mediaItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    /**
     * Turns the view edge-on (0 to -90 degrees, 225 ms, accelerating), redraws the toggles of all
     * visible cells while it is invisible, then turns it back (-90 to 0, decelerating).
     * clearAnimation stops any flip already running, and fillAfter holds each half's end pose.
     */
    private void flipView(final View target) {
        target.clearAnimation();

        //first half: rotation from 0 to -90 degrees
        final float centerX = target.getWidth() / 2.0f;
        final float centerY = target.getHeight() / 2.0f;
        Rotate3dAnimation anim1 = new Rotate3dAnimation(
                0.0f, -90.0f, centerX, centerY, 0.0f, true);
        anim1.setDuration(225);
        anim1.setFillAfter(true);
        anim1.setInterpolator(new AccelerateInterpolator());

        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Requires the context to be an AlbumActivity. All visible toggles are redrawn
                // because removing one item shifts the numbers shown on the others.
                RecyclerView recyclerView = ((AlbumActivity)context).getRecyclerView();
                int count = recyclerView.getChildCount();

                for (int i = 0; i < count; ++i) {
                    View childView = recyclerView.getChildAt(i);
                    TextView selectToggleText = ((AlbumViewHolder) recyclerView.getChildViewHolder(childView)).selectToggleText;
                    int position = recyclerView.getChildAdapterPosition(childView);
                    MediaItem mediaItem = mediaItems.get(position);
                    updateSelectedToggle(selectToggleText, mediaItem.toMultiMediaItem());
                }

                //second half
                Rotate3dAnimation anim2 = new Rotate3dAnimation(
                        -90.0f, 0.0f, centerX, centerY, 0.0f, true);
                anim2.setDuration(225);
                anim2.setFillAfter(true);
                anim2.setInterpolator(new DecelerateInterpolator());

                anim2.setAnimationListener(null);
                target.startAnimation(anim2);
            }
        });
        target.startAnimation(anim1);
    }

    /**
     * Picks the toggle face from the flag and the list index. With showCover, index 0 shows the
     * cover label and index 2 shows "2". Without it and with indexOffset 1, index 0 shows "1".
     */
    private void updateSelectedToggle(TextView selectToggleText, MultiMediaItem multiMediaItem) {
        if (multiMediaItem.isSelected()) {
            int index = selectedItems.indexOf(multiMediaItem);
            if (index == 0 && showCover) {
                selectToggleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textCoverSize);
                selectToggleText.setBackgroundResource(R.drawable.album_toggle_cover);
                selectToggleText.setText(R.string.cover);
            } else {
                selectToggleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textNumSize);
                selectToggleText.setBackgroundResource(R.drawable.album_toggle_selected);
                selectToggleText.setText(String.valueOf(showCover ? index : index + indexOffset));
            }
        } else if (multiMediaItem.isVideo() && multiMediaItem.toVideoItem().getDuration() / 1000 > 120) {
            selectToggleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textNumSize);
            selectToggleText.setText(null);
            selectToggleText.setBackgroundResource(R.drawable.album_video_trim);
        } else {
            selectToggleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textNumSize);
            selectToggleText.setBackgroundResource(R.drawable.album_toggle_unselected);
            selectToggleText.setText(null);
        }
    }

    /**
     * Adds first-row or other-row padding, and also adds last-row padding on the final row. With
     * spanCount 3 and 7 items there are 3 rows, so position 6 gets other plus last padding. A
     * single row gets both first and last padding.
     */
    private int getRowOffset(int position) {
        int offset = 0;
        if (position < spanCount) {
            offset += firstRowPadding;
        } else {
            offset += otherRowPadding;
        }

        int count = getItemCount();
        int rows = count / spanCount + (count % spanCount == 0 ? 0 : 1);
        int currentRow = position / spanCount;
        if (rows - 1 == currentRow) {
            offset += lastRowPadding;
        }

        return offset;
    }

    /**
     * The confirm view is enabled only while at least one item is selected.
     */
    private void updateSelectedCount() {
        int count = selectedItems.size();
        selectedCountView.setText(String.format(context.getResources().getString(R.string.picture_selected), count));
        confirmView.setEnabled(count > 0);
    }

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.view_item_alubm, parent, false);
        return new AlbumViewHolder(root);
    }

    /**
     * A null list becomes an empty one. The selection list is reset, but the items' own flags are
     * left as they are, and no notify call is made here.
     */
    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
        if (this.mediaItems == null) {
            this.mediaItems = new ArrayList<>();
        }
        this.selectedItems = new ArrayList<>();
    }

    /**
     * Rebuilds selectedItems in the order of the given paths. It fills one null slot per path,
     * puts each flagged item at its path's index, unflags flagged items whose path is absent, and
     * then drops slots left null. For paths [a,b,c] with only a and c flagged, [a,null,c] becomes
     * [a,c].
     */
    public void setItemsWithSelection(ArrayList<MediaItem> mediaItems, ArrayList<String> selectedItems) {
        this.mediaItems = mediaItems;
        this.selectedItems = new ArrayList<>();

        // With no path list, the selection stays empty and item flags are not changed.
        if (selectedItems == null) {
            return;
        }

        for (int i = 0; i < selectedItems.size(); ++i) {
            this.selectedItems.add(null);
        }

        for (MediaItem item : this.mediaItems) {
            MultiMediaItem multiMediaItem = item.toMultiMediaItem();
            if (multiMediaItem.isSelected()) {
                int index = selectedItems.indexOf(multiMediaItem.getSrcPath());
                if (index >= 0) {
                    this.selectedItems.set(index, multiMediaItem);
                } else {
                    multiMediaItem.setIsSelected(false);
                }
            }
        }
        this.selectedItems.removeAll(Collections.singleton(null));
    }

    /**
     * Does nothing when the selection is full or the item is already selected, and skips the
     * duration and trim checks used by the toggle.
     */
    public void selectItem(int position) {
        if (selectedItems.size() < maxCount) {
            MultiMediaItem item = mediaItems.get(position).toMultiMediaItem();
            if (!item.isSelected()) {
                item.setIsSelected(true);
                selectedItems.add(item);
                updateSelectedCount();
                notifyDataSetChanged();
            }
        }
    }

    public void deselectItem(int position) {
        MultiMediaItem item = mediaItems.get(position).toMultiMediaItem();
        if (item.isSelected()) {
            item.setIsSelected(false);
            selectedItems.remove(item);
            updateSelectedCount();
            notifyDataSetChanged();
        }
    }

    /**
     * Inserting at 0 shifts every later position by one, so the whole grid is refreshed.
     */
    public void addItemFirst(MultiMediaItem item) {
        mediaItems.add(0, item);
        if (item.isSelected()) {
            this.selectedItems.add(item);
            updateSelectedCount();
        }
        notifyDataSetChanged();
    }

    /**
     * Neither reads nor changes the item's flag, and does not add it to selectedItems.
     */
    public void addUnselectedItemFirst(MultiMediaItem item) {
        mediaItems.add(0, item);
        updateSelectedCount();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers' changes affect the adapter's selection.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public void onBindItem(AlbumViewHolder holder, int position) {
        holder.loadThumbnail(false);
    }

    /**
     * The position is set before bindItem so that its lookups work. bindItem then overwrites it
     * with the layout position.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder thisHolder = (AlbumViewHolder) holder;
        thisHolder.setPosition(position);
        thisHolder.bindItem();

        ViewGroup.LayoutParams params = thisHolder.itemView.getLayoutParams();
        // Example: itemHeight 200 with first padding 10 gives a first-row cell height of 210.
        params.height = itemHeight + getRowOffset(position);
        thisHolder.itemView.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        super.onViewRecycled(viewHolder);
        // Clearing the drawable stops a recycled cell from briefly showing its previous item's
        // image.
        viewHolder.thumbnail.setImageDrawable(null);
    }
}
