/*
 * Shows related subjects as RecyclerView rows, each with a cover image and a title. The
 * constructor gets the image loader and the cover pixel sizes once. onBindViewHolder stores the
 * row's position in its holder and then binds it, so the holder reads the subject from that stored
 * index and opens the same subject on tap. The caller sets source with setSource, and the value is
 * forwarded to SubjectDetailActivity.start when a row is tapped.
 */
package cn.welsadex.course.control.commodity.subject;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.commodity.SubjectDetailActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.commodity.Subject;

import java.util.List;

public class RelativeSubjectAdapter extends RecyclerView.Adapter<RelativeSubjectAdapter.SubjectViewHolder> {
    private ImageLoader imageLoader;
    private String source;
    private List<Subject> subjects;
    /**
     * Width and height are passed to the image loader so each cover is requested at the row's
     * display size, read once from dimension resources.
     */
    private int imageWidth;
    private int imageHeight;

    public RelativeSubjectAdapter(Context context, List<Subject> subjects) {
        imageLoader = ImageLoader.with(context);
        this.subjects = subjects;

        Resources res = context.getResources();
        imageWidth = res.getDimensionPixelSize(R.dimen.subject_detail_relative_recycleview_image_width);
        imageHeight = res.getDimensionPixelSize(R.dimen.subject_detail_relative_recycleview_image_height);
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_detail_relative_subject,
                parent, false);
        return new SubjectViewHolder(root);
    }

    @Override
    public void onViewRecycled(SubjectViewHolder holder) {
        super.onViewRecycled(holder);
        // Drops the old cover when a row is recycled, so a reused row does not show the previous
        // subject's image while the next one loads.
        holder.imageView.setImageDrawable(null);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        // The position must be stored before bindData runs, because bindData reads subjects at
        // that index.
        holder.setPosition(position);
        holder.bindData();
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return subjects == null ? 0: subjects.size();
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView titleView;
        private int position;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.subject_image);
            titleView = (TextView) itemView.findViewById(R.id.subject_text);
            itemView.setOnClickListener(this);
        }

        void bindData() {
            // Reads the subject at the position stored by onBindViewHolder, the same index onClick
            // uses later.
            Subject subject = subjects.get(position);
            imageLoader.displaySized(subject.getCover(), imageView, imageWidth, imageHeight, DisplayOptions.DEFAULT);
            titleView.setText(subject.getTitle());
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only taps on the whole row open a subject, and the stored position picks which one.
            if (v == itemView) {
                Subject subject = subjects.get(position);
                SubjectDetailActivity.start(v.getContext(), subject.getID(), 2, source, position);
            }
        }
    }
}
