/*
 * Adapter for the drag grid that leaves mediaItems in its given order and reorders only a parallel
 * positions list of indices into it. Display position i shows mediaItems.get(positions.get(i)).
 * Item ids are those original indices, so getPositionForId finds where an item now sits, and
 * moveItem only shifts an index inside positions. getSortedItems and a tap on a cell rebuild the
 * list in the current order. Each bound cell gets height itemHeight plus a row offset, and the
 * dragged item's cell is hidden.
 */
package cn.welsadex.course.control.publish.editor;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.recycler.drag.BaseRecyclerAdapter;
import cn.welsadex.course.common.widget.recycler.drag.ItemDragShadowBuilder;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.media.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseRecyclerAdapter {

    /**
     * Holds a permutation of 0..size-1 and starts as the identity. Its size is the item count.
     */
    private final List<Integer>    positions   = new ArrayList<Integer>();
    /**
     * Also used as the square target size when loading network images.
     */
    private int                    itemHeight  = -1;
    private Context                context;
    private LayoutInflater         inflater;
    private ArrayList<MediaItem>   mediaItems;
    private int                    firstRowOffset;
    private int                    otherRowOffset;
    private int                    lastRowExtra;
    private int                    columnCount;

    public SortAdapter(RecyclerView recyclerView, Context context, ArrayList<MediaItem> items, int itemHeight,
            int firstRowOffset, int lastRowExtra, int otherRowOffset, int columnCount) {
        super(recyclerView);

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
        this.firstRowOffset = firstRowOffset;
        this.lastRowExtra = lastRowExtra;
        this.otherRowOffset = otherRowOffset;
        this.columnCount = columnCount;
        this.mediaItems = items;

        int size = this.mediaItems.size();
        for (int i = 0; i < size; i++) {
            this.positions.add(i);
        }
    }

    // Extra height for an item: first row or other rows, plus the last row's extra.
    private int getItemOffset(int position) {
        // For example, with 3 columns and 7 items there are 3 rows. Position 1 gets
        // firstRowOffset, and position 6 gets otherRowOffset plus lastRowExtra. With only 2 items,
        // position 0 gets both firstRowOffset and lastRowExtra.
        int offset = 0;

        if (position < columnCount) {
            offset += firstRowOffset;
        }else{
            offset += otherRowOffset;
        }

        int totalCount = getItemCount();
        int totalRowCount = totalCount / columnCount;
        // Rounds the row count up when the last row is partly filled.
        if (totalCount % columnCount != 0) {
            totalRowCount++;
        }
        int itemRowCount = position / columnCount;
        if (totalRowCount - 1 == itemRowCount) {
            offset += lastRowExtra;
        }
        return offset;
    }

    @Override
    public int getPositionForId(long id) {
        // Ids are original indices, so indexOf gives the current display position, or -1 when
        // absent.
        return positions.indexOf((int) id);
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // Removes the index and reinserts it. For example, moving 0 to 2 in [0,1,2,3] gives
        // [1,2,0,3]. Only the from and to cells are then notified as changed.
        positions.add(toPosition, positions.remove(fromPosition));

        if (fromPosition != toPosition) {
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        } else {
            notifyItemChanged(fromPosition);
        }
        return true;
    }

    /**
     * Returns a new list in display order and leaves mediaItems untouched.
     */
    public ArrayList<MediaItem> getSortedItems() {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        int size = positions.size();
        for (int i = 0; i < size; i++) {
            items.add(mediaItems.get(positions.get(i)));
        }
        return items;
    }

    public class SortItemHolder extends BaseViewHolder implements View.OnLongClickListener, View.OnClickListener {

        /**
         * position1 is the index into mediaItems, and position2 is the display position.
         */
        private int         position1;
        private int         position2;
        private ImageView   image;
        private ImageView   videoImage;
        private TextView    orderText;
        private TextView    titleText;

        public SortItemHolder(BaseRecyclerAdapter adapter, View itemView) {
            super(adapter, itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public View.DragShadowBuilder createDragShadowBuilder(View itemView, Point touchPoint) {
            return new ItemDragShadowBuilder(itemView, touchPoint);
        }

        void setPosition(int position1, int position2) {
            this.position1 = position1;
            this.position2 = position2;
        }

        void bindViews(View itemView) {
            image = (ImageView) itemView.findViewById(R.id.item_sort_image);
            videoImage = (ImageView) itemView.findViewById(R.id.item_sort_video_image);
            orderText = (TextView) itemView.findViewById(R.id.item_sort_order_text);
            titleText = (TextView) itemView.findViewById(R.id.item_sort_text);
        }

        void renderItem() {
            MediaItem item = mediaItems.get(position1);
            // Shows the 1-based display position, not the original index.
            orderText.setText(String.valueOf(position2 + 1));

            // Text items show a background drawable and their text. Videos show the video mark and
            // images hide it. Network media load at an itemHeight square: the cover path for
            // videos and the used path for images. Local media load from their used path.
            if (item.isText()) {
                TextItem textItem = item.toTextItem();
                videoImage.setVisibility(View.GONE);
                image.setImageResource(R.drawable.bg_sort_item);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(textItem.getText());
            } else {
                if (item.isVideo()) {
                    VideoItem videoItem = item.toVideoItem();
                    videoImage.setVisibility(View.VISIBLE);
                    if (videoItem.isUsedNet()) {
                        ImageLoader.with(context).displaySized(videoItem.getCoverPath(), image, itemHeight, itemHeight,
                                DisplayOptions.NETWORK);
                    } else {
                        ImageLoader.with(context).displayWithFlags(videoItem.getUsedPath(), image, false, false, DisplayOptions.LOCAL);
                    }
                } else {
                    ImageItem imageItem = item.toImageItem();
                    videoImage.setVisibility(View.GONE);
                    if (imageItem.isUsedNet()) {
                        ImageLoader.with(context).displaySized(imageItem.getUsedPath(), image, itemHeight, itemHeight,
                                DisplayOptions.NETWORK);
                    } else {
                        ImageLoader.with(context).displayWithFlags(imageItem.getUsedPath(), image, false, false, DisplayOptions.LOCAL);
                    }
                }
                titleText.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Long press starts the drag through the base adapter and consumes the event.
            startDrag();
            return true;
        }

        @Override
        public void onClick(View view) {
            // Builds the same ordered list as getSortedItems, so the preview opens at this cell's
            // display position.
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            int size = positions.size();
            for (int i = 0; i < size; i++) {
                items.add(mediaItems.get(positions.get(i)));
            }
            MediaPreviewActivity.startPreview(context, items, null, position2, false, 2);
        }
    }

    public SortItemHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sort, parent, false);
        return new SortItemHolder(this, view);
    }

    /**
     * Clears the image so a reused cell doesn't briefly show the old picture.
     */
    public void recycleHolder(SortItemHolder holder) {
        super.onViewRecycled(holder);
        holder.image.setImageDrawable(null);
    }

    public void bindHolder(SortItemHolder holder, int position) {
        // Maps the display position to the original index before rendering.
        int recordPosition = positions.get(position);
        holder.setPosition(recordPosition, position);
        holder.renderItem();
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Height is set on every bind because a cell's row, and so its offset, changes as items
        // move or views are reused.
        params.height = itemHeight + getItemOffset(position);
        holder.itemView.setLayoutParams(params);
        // The item being dragged is made invisible and every other cell visible, so a reused view
        // never stays hidden.
        holder.itemView.setVisibility(recordPosition == getDraggingItemId() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.postInvalidate();
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are stable across moves because they are the original indices.
        return positions.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast always matches.
        bindHolder((SortItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((SortItemHolder) holder);
    }
}
