/*
 * List adapter that shows each subject as a full-width cover image with a bold title, and sends
 * taps either to a web page or to the subject detail screen. SubjectActivity passes in its list
 * through setSubjects and then calls notifyDataSetChanged. The adapter stores that same list
 * reference. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package cn.welsadex.course.control.commodity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.CommonWebViewActivity;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.commodity.Subject;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {

    private List<Subject> subjects;
    private ImageLoader imageLoader;
    private int coverWidth;
    private int coverHeight;

    SubjectAdapter(Context context) {
        this.imageLoader = ImageLoader.with(context);
        // Cover size is computed once: the width is the screen width and the height is derived
        // from it by AspectRatio.
        this.coverWidth = ScreenUtils2.getScreenWidth(context);
        this.coverHeight = AspectRatio.scaleBy8x19Alt(coverWidth);
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not subject ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Subject subject = subjects.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.commodity_subject_item, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.subject_cover);
            holder.title = (TextView) convertView.findViewById(R.id.subject_title);
            // Fake bold is set on the title's paint once, when the row is inflated.
            holder.title.getPaint().setFakeBoldText(true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (subject != null) {
            final String cover = subject.getCover();
            // Clearing first stops a recycled row from showing the previous row's cover while
            // the new one loads, or when the subject has none.
            ImageLoader.clear(holder.cover);
            if (!TextUtils.isEmpty(cover)) {
                imageLoader.displaySized(cover, holder.cover, coverWidth, coverHeight, DisplayOptions.COVER);
            }
            holder.title.setText(subject.getTitle());
        }

        // The listener is set again on every call, because a recycled row must open the subject it
        // shows now, not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Subject type 1 opens its link URL in a web view. Any other type opens the detail
                // screen with source 0 and the row position as the source position.
                if (subject.getSType() == 1) {
                    CommonWebViewActivity.start(v.getContext(), subject.getLinkUrl());
                } else {
                    SubjectDetailActivity.start(v.getContext(), subject.getID(), 0, position);
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public ImageView cover;
        public TextView title;
    }

}
