/*
 * Feeds the member ListView from the activity's shared members list, showing each user's name,
 * verify badge and avatar. getView reuses a row holder stored in the view's tag, and bind records
 * the user and position shown. A click opens that user's personal page with the moment id and row
 * position, unless ClickUtils reports a fast click.
 */
package cn.welsadex.course.control.moment.member;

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

    /**
     * Read once in the constructor and passed to displayAtWidth for every avatar.
     */
    private int avatarWidth;
    private ImageLoader imageLoader;
    private String momentId;

    /**
     * Starts empty so getCount returns 0 before setMembers; afterwards it is the activity's own
     * list, whose changes show after notifyDataSetChanged.
     */
    private List<BaseUser> members = new ArrayList<>();

    public MomentMemberAdapter(Activity activity, String momentId) {
        avatarWidth = activity.getResources().getDimensionPixelSize(R.dimen.moment_member_item_avatar_width);
        this.momentId = momentId;
        imageLoader = ImageLoader.with(activity);
    }

    public void setMembers(List<BaseUser> members) {
        // Keeps the given list itself, so later clear and addAll calls on it change what this
        // adapter shows.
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
        // Ids are row positions, so a refresh that reorders members gives the same id to a
        // different user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberItemHolder holder;
        // A new row gets a holder in its tag; a recycled row reuses it and is rebound to the new
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_member_activity_item, parent, false);
            holder = new MemberItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MemberItemHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    private final class MemberItemHolder implements View.OnClickListener {

        private TextView nameText;
        private ImageView avatarImage;
        private ImageView verifyImage;
        /**
         * Set on each bind, so a click on a recycled row uses the user it shows now.
         */
        private BaseUser user;
        private int position;

        public MemberItemHolder(View itemView) {
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image);
            verifyImage = (ImageView) itemView.findViewById(R.id.verify_image);
            nameText = (TextView) itemView.findViewById(R.id.username);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            user = members.get(position);
            nameText.setText(user.getName());
            BaseUser.setVerifyView(verifyImage, user.isProvider(), user.getId(), R.drawable.icon_verify);
            imageLoader.displayAtWidth(user.getAvatarUrl(), avatarImage, avatarWidth, ImageLoader.DEFAULT_OPTIONS);
        }

        @Override
        public void onClick(View view) {
            // Ignores clicks that ClickUtils treats as too quick, so repeated taps do not open
            // several pages.
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Arguments are passed as they stand; this list passes 1 where the new-user adapter
            // passes 0 in the same slot.
            PersonalPageActivity.start(view.getContext(), user.getId(), 22, momentId,
                    null, 1, position);
        }
    }
}
