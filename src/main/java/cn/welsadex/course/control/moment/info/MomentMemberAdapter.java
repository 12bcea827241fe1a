/*
 * Adapts a list of BaseUser members to grid cells showing name, verify badge and avatar, each
 * opening that member's personal page when tapped. getView reuses a recycled view together with
 * its MemberViewHolder through the view tag, and the holder rebinds to the current position each
 * time. The list starts empty and is replaced wholesale by setMembers, which MomentInfoActivity
 * follows with notifyDataSetChanged.
 */
package cn.welsadex.course.control.moment.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentMemberAdapter extends BaseAdapter {

    private List<BaseUser> members = new ArrayList<BaseUser>();
    private int avatarSize;
    private ImageLoader imageLoader;

    private String momentId;

    /**
     * The avatar width is read once here and reused for every cell.
     */
    public MomentMemberAdapter(Activity activity, String momentId) {
        imageLoader = ImageLoader.with(activity);
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.moment_member_new_user_item_avatar_width);
        this.momentId = momentId;
    }

    /**
     * Replaces the list reference rather than copying its items; the grid redraws only after
     * notifyDataSetChanged.
     */
    public void setMembers(List<BaseUser> members) {
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder viewHolder;

        // A new view gets a holder stored as its tag, and a recycled view brings its holder back.
        // View lookups and the click listener are therefore set up once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_member_activity_header_item,
                    parent, false);
            viewHolder = new MemberViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) convertView.getTag();
        }

        viewHolder.bind(position);

        return convertView;
    }

    public final class MemberViewHolder implements View.OnClickListener {

        private BaseUser user;
        private TextView nameText;
        private ImageView avatarImage;
        private ImageView verifyImage;
        private int position;

        public MemberViewHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.username);
            avatarImage = (ImageView) convertView.findViewById(R.id.avatar_image);
            verifyImage = (ImageView) convertView.findViewById(R.id.verify_image);
            convertView.setOnClickListener(this);
        }

        /**
         * Storing the position and user here keeps the click target in step with whatever row the
         * recycled view now shows.
         */
        public void bind(int pos) {
            position = pos;
            user = members.get(pos);
            nameText.setText(user.getName());
            BaseUser.setVerifyView(verifyImage, user.isProvider(), user.getId(), R.drawable.icon_verify);
            imageLoader.displayAtWidth(user.getAvatarUrl(), avatarImage, avatarSize, ImageLoader.DEFAULT_OPTIONS);
        }

        @Override
        public void onClick(View v) {
            // Taps flagged by ClickUtils.isFastClick are ignored. Others open the bound member's
            // page, passing its position.
            if (!ClickUtils.isFastClick()) {
                PersonalPageActivity.start(v.getContext(), user.getId(), 21,
                        momentId, null, 1, position);
            }
        }
    }
}
