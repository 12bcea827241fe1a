/*
 * Shows the attached images as a horizontal list with a count in the form "n/9". InputImageAdapter
 * owns the list. setData replaces it and updates the count without notifying anyone, while
 * updateImages and changes reported by the adapter also pass the adapter's current list to the
 * ImageChangeListener.
 */
package cn.welsadex.course.control.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.recycler.decoration.ItemSpaceDecoration;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;

import java.util.ArrayList;
import java.util.List;

public class InputImageView extends FrameLayout implements InputImageAdapter.OnImagesChangedListener {

    private Context context;
    private RecyclerView recyclerView;
    private InputImageAdapter adapter;
    private TextView numText;

    private ImageChangeListener imageChangeListener = null;

    public InputImageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public InputImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public InputImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_input_image, this);

        recyclerView = (RecyclerView)view.findViewById(R.id.inputimageview_recyclerview);
        numText = (TextView)view.findViewById(R.id.inputimageview_num_text);

        // Horizontal list, not reversed, so the first image is on the left.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.inputimageview_padding_left_right);
        // The same spacing from resources is used on both sides of each item.
        ItemSpaceDecoration ispace = new ItemSpaceDecoration(paddingLeftRight, paddingLeftRight, 0);
        recyclerView.addItemDecoration(ispace);

        adapter = new InputImageAdapter(context);
        // The adapter calls back into this view when its images change, which keeps the count and
        // the listener in step.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        updateNum();
    }

    private void updateNum() {
        int num = adapter.getImages().size();
        // The denominator is fixed at 9; three images show "3/9".
        numText.setText(num + "/9");
    }

    @Override
    public void onImagesChanged(List<DBCommentImage> images) {
        // The count is refreshed before the listener runs, and the listener gets the adapter's
        // list rather than the argument.
        updateNum();
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(adapter.getImages());
        }
    }

    /**
     * Unlike setData, this also notifies the listener, so a caller that receives new images
     * updates the draft through it.
     */
    public void updateImages(List<DBCommentImage> images) {
        setData(images);
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(adapter.getImages());
        }
    }

    public List<DBCommentImage> getData() {
        return adapter.getImages();
    }

    public void setData(List<DBCommentImage> data) {
        List<DBCommentImage> newData = data;
        // Null becomes an empty list, so the adapter never gets null from here.
        if (newData == null) {
            newData = new ArrayList<DBCommentImage>();
        }
        adapter.setImages(newData);
        // Refreshes the whole list, since any number of items may have changed.
        adapter.notifyDataSetChanged();
        updateNum();
    }

    public void setOnImageChangeListener(ImageChangeListener l) {
        imageChangeListener = l;
    }

    public interface ImageChangeListener {
        void onImageChanged(List<DBCommentImage> images);
    }
}
