/*
 * Feeds the horizontal new-user strip from the activity's shared newUsers list, with the same
 * name, verify badge and avatar rendering as the member list. RecyclerView creates a holder per
 * item view and calls bind for each position, while onViewRecycled clears the avatar before a
 * holder is reused. A click opens the user's personal page with the moment id and position unless
 * ClickUtils reports a fast click.
 */
package cn.welsadex.course.control.moment.member;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentNewUserAdapter extends RecyclerView.Adapter<MomentNewUserAdapter.NewUserHolder> {

    private int avatarWidth;
    private ImageLoader imageLoader;
    private String momentId;

    /**
     * Empty until setUsers, so getItemCount returns 0 before the activity hands over its list.
     */
    private List<BaseUser> users = new ArrayList<>();

    public MomentNewUserAdapter(Activity activity, String momentId) {
        this.momentId = momentId;
        imageLoader = ImageLoader.with(activity);
        // Uses its own avatar width dimension, separate from the member list's.
        avatarWidth = activity.getResources().getDimensionPixelSize(R.dimen.moment_member_new_user_item_avatar_width);
    }

    @Override
    public NewUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_member_activity_header_item, parent, false);
        return new NewUserHolder(itemView);
    }

    @Override
    public void onViewRecycled(NewUserHolder holder) {
        super.onViewRecycled(holder);
        // Clears the old avatar so a reused holder shows no earlier user's image while the new one
        // loads.
        holder.avatarImage.setImageDrawable(null);
    }

    @Override
    public void onBindViewHolder(NewUserHolder holder, int position) {
        holder.bind(position);
    }

    public void setUsers(List<BaseUser> users) {
        // Keeps the activity's list itself; the activity prepends new users to it and calls
        // notifyDataSetChanged.
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public final class NewUserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText;
        private ImageView avatarImage;
        private ImageView verifyImage;
        /**
         * Refreshed on each bind so a click acts on the user the holder currently shows.
         */
        private BaseUser user;
        private int position;

        public NewUserHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.username);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image);
            verifyImage = (ImageView) itemView.findViewById(R.id.verify_image);
            itemView.setOnClickListener(this);
        }

        /**
         * Stores the position and user for onClick before filling the views.
         */
        public void bind(int position) {
            this.position = position;
            user = users.get(position);
            nameText.setText(user.getName());
            BaseUser.setVerifyView(verifyImage, user.isProvider(), user.getId(), R.drawable.icon_verify);
            imageLoader.displayAtWidth(user.getAvatarUrl(), avatarImage, avatarWidth, ImageLoader.DEFAULT_OPTIONS);
        }

        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Passes 0 in the slot where the member list passes 1, along with the moment id and
            // the position.
            PersonalPageActivity.start(v.getContext(), user.getId(), 22, momentId,
                    null, 0, position);
        }
    }
}
