/*
 * Supplies a RecyclerView of up to nine picked comment images, with a leading add cell while fewer
 * than nine are picked. Holders bind to a list index shifted by that cell. Clicks open a preview,
 * open the album under request code 1437, or delete an image and tell the listener. The adapter
 * shares the image list by reference and mutates it on delete.
 */
package cn.welsadex.course.control.input;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.sendcomment.album.CommentAlbumActivity;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.domain.entity.comment.DBCommentParse;
import cn.welsadex.course.domain.entity.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class InputImageAdapter extends RecyclerView.Adapter {

    protected class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View imageLayout;
        private ImageView imageView;
        private View addLayout;
        private View deleteView;
        /**
         * Null marks the add cell; setImage must be followed by updateView, as bindItem does.
         */
        private DBCommentImage image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(R.id.inputimageview_item_image_layout);
            imageView = (ImageView) itemView.findViewById(R.id.inputimageview_item_image);
            addLayout = itemView.findViewById(R.id.inputimageview_item_add_layout);
            deleteView = itemView.findViewById(R.id.inputimageview_item_delete_view);
            imageLayout.setOnClickListener(this);
            addLayout.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        void updateView() {
            if (image == null) {
                imageLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
                // The image is loaded from its source path into the cell.
                imageLoader.displayWithFlags(image.getSrcPath(), imageView, false, false, null);
            }
        }

        void setImage(DBCommentImage image) {
            this.image = image;
        }

        @Override
        public void onClick(View v) {
            if (v == imageLayout) {
                ArrayList<MediaItem> items = new ArrayList<>();
                // Every image is converted, so the preview can page through all of them and start
                // at this image's index.
                for (DBCommentImage image : images) {
                    MediaItem item = DBCommentParse.dbCommentImageToPublishItem(image);
                    items.add(item);
                }
                int position = images.indexOf(image);
                MediaPreviewActivity.startPreview(v.getContext(), items, null, position, false, 2);
            } else if (v == addLayout) {
                // Reopens the album with the current selection and a limit of 9; the cast requires
                // the list to be an ArrayList.
                CommentAlbumActivity.start((Activity) v.getContext(), 9, 1437, (ArrayList<DBCommentImage>) images);
            } else if (v == deleteView) {
                // At nine images there is no add cell, and removing one brings it back at position
                // 0, which shifts every row, so the whole set is refreshed.
                if (images.size() >= 9) {
                    images.remove(image);
                    notifyDataSetChanged();
                } else {
                    int position = images.indexOf(image);
                    images.remove(image);
                    // With the add cell at position 0, a list index maps to adapter position index
                    // + 1, e.g. index 2 removed means row 3.
                    notifyItemRemoved(position + 1);
                }
                if (listener != null) {
                    listener.onImagesChanged(images);
                }
            }
        }
    }

    public interface OnImagesChangedListener {
        void onImagesChanged(List<DBCommentImage> images);
    }

    private ImageLoader imageLoader;
    private List<DBCommentImage> images;
    private OnImagesChangedListener listener;

    public InputImageAdapter(Context context) {
        this.imageLoader = ImageLoader.with(context);
        this.images = new ArrayList<>();
    }

    public List<DBCommentImage> getImages() {
        return images;
    }

    public ImageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_input_image_item, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void setListener(OnImagesChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 3 images give 4 rows, add cell included; 9 or more give exactly 9 rows, so
        // images past the ninth are not shown.
        return images.size() >= 9 ? 9 : images.size() + 1;
    }

    public void bindItem(ImageViewHolder holder, int position) {
        // Position 0 is the add cell only below nine images. Otherwise the list index is position
        // - 1, so with 3 images position 2 shows images[1]; at nine the position maps directly.
        if (position == 0 && images.size() < 9) {
            holder.setImage(null);
        } else {
            int index = images.size() < 9 ? position - 1 : position;
            holder.setImage(images.get(index));
        }

        holder.updateView();
    }

    public void setImages(List<DBCommentImage> images) {
        // The list is kept, not copied, and null becomes an empty list; no notify call is made
        // here, so the caller must refresh the view.
        this.images = images;
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((ImageViewHolder) holder);
    }

    public void recycleHolder(ImageViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the drawable stops a recycled row from holding or briefly showing its previous
        // image.
        holder.imageView.setImageDrawable(null);
    }
}
