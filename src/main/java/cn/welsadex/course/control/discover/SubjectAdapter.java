/*
 * Feeds a RecyclerView with Subject cards, each showing a cover image loaded at a fixed size from
 * dimension resources and a bold title. The RecyclerView overrides at the bottom cast to
 * SubjectViewHolder and delegate to createSubjectViewHolder, bindViewHolder and recycleViewHolder.
 * Each holder keeps the position it was bound at and uses it both to render the card and to route
 * clicks, either to a web page or to the subject detail screen.
 */
package cn.welsadex.course.control.discover;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.CommonWebViewActivity;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.commodity.SubjectDetailActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.commodity.Subject;

import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter {

    private ImageLoader imageLoader;
    /**
     * May be null, which getItemCount reports as zero; setSubjects swaps the list without
     * notifying, so the view changes only after a notify call.
     */
    private List<Subject> subjects;
    /**
     * Both image sizes are read once from dimension resources in the constructor.
     */
    private int imageWidth;
    private int imageHeight;

    public SubjectAdapter(Context context, List<Subject> subjects) {
        this.imageLoader = ImageLoader.with(context);
        this.subjects = subjects;

        Resources res = context.getResources();
        imageWidth = res.getDimensionPixelSize(R.dimen.discover_subject_recycle_view_image_width);
        imageHeight = res.getDimensionPixelSize(R.dimen.discover_subject_recycle_view_image_height);
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView title;
        /**
         * Set by bindViewHolder just before bindSubject. It is the position at bind time and also
         * the index used when the card is clicked.
         */
        private int position;

        public SubjectViewHolder(View itemView) {
            super(itemView);

            image = (ImageView)itemView.findViewById(R.id.subject_image);
            title = (TextView)itemView.findViewById(R.id.subject_text);
            // Fake bold thickens the drawn text without needing a bold typeface.
            title.getPaint().setFakeBoldText(true);

            itemView.setOnClickListener(this);
        }

        void bindSubject() {
            Subject subject = subjects.get(position);
            imageLoader.displaySized(subject.getCover(), image, imageWidth, imageHeight, DisplayOptions.DEFAULT);
            title.setText(subject.getTitle());
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (view == itemView) {
                Subject subject = subjects.get(position);
                // An sType of 1 opens the subject's link URL in the in-app web view; any other
                // value opens the detail screen with the subject's id, the number 3 and the card
                // position.
                if (subject.getSType() == 1) {
                    // Web，启动Web
                    CommonWebViewActivity.start(view.getContext(), subject.getLinkUrl());
                } else {
                    // 内部Subject
                    SubjectDetailActivity.start(view.getContext(), subject.getID(), 3, position);
                }
            }
        }

    }

    public SubjectViewHolder createSubjectViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.discover_item_subject_bean, parent, false);
        return new SubjectViewHolder(itemView);
    }

    public void recycleViewHolder(SubjectViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the image on recycle so a reused card does not show the previous cover while the
        // next one loads.
        holder.image.setImageDrawable(null);
    }

    public void bindViewHolder(SubjectViewHolder holder, int position) {
        // The position must be set first because bindSubject reads it.
        holder.setPosition(position);
        holder.bindSubject();
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    @Override
    public int getItemCount() {
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SubjectViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSubjectViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((SubjectViewHolder)holder);
    }

}
