/*
 * Backs a list of recommended users in which each row shows an avatar, a verification mark, a name
 * and a signature, plus a follow toggle. Follow state lives in a map keyed by list position.
 * Missing entries read as true, so every row starts as followed until it is tapped, and the owning
 * screen reads the result through getCheckedCount and getCheckedIds. Rows reuse their views
 * through a holder that is moved to a new position on every getView call, and a tap on the follow
 * button flips that position's flag and redraws the list. Without a pending user, rows show the
 * plain follow style and a tap opens login instead.
 */
package cn.welsadex.course.control.guide.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.imageview.CircularImage;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import java.util.List;

public class FollowProvidersAdapter extends BaseAdapter {

    private List<BaseUser> users;

    /**
     * Flags are per list position, not per user id. An entry is absent until its row is bound or
     * toggled, and every read passes true as the default, so an absent position counts as
     * followed. setUsers replaces the list but leaves these flags in place.
     */
    protected SparseBooleanArray checkedStates = new SparseBooleanArray();

    private LayoutInflater inflater;

    /**
     * Pixel width at which avatars are requested from the image loader, read once from resources.
     */
    private int avatarSize;

    private Context context;

    /**
     * Shown in place of a null or empty signature.
     */
    private String defaultSignature;

    public FollowProvidersAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        Resources r = context.getResources();
        defaultSignature = r.getString(R.string.default_signature);
        avatarSize = r.getDimensionPixelSize(R.dimen.userlist_avatar_size);
    }

    /**
     * The presence of a pending user in the account manager counts as being logged in, and both
     * the follow button's look and its click behaviour branch on this.
     */
    private boolean isLoggedIn() {
        return AccountManager.getInstance().getPendingUser() != null;
    }

    private void goToLogin() {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        context.startActivity(loginIntent);
    }

    /**
     * Counts the positions whose flag reads true, where absent entries count as true. Example:
     * five users with only position 3 toggled off gives 4. Returns 0 when no list is set.
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        if (getCount() > 0) {
            for (int i = 0; i < users.size(); i++) {
                checkedCount += checkedStates.get(i, true) ? 1 : 0;
            }
        }
        return checkedCount;
    }

    public void setUsers(List<BaseUser> users) {
        this.users = users;
    }

    /**
     * Joins the ids of followed rows by putting a comma before each one and then dropping the
     * first character. Example: rows with ids 7 and 9 followed build ",7,9", which is returned as
     * "7,9". Returns an empty string when the list is null or empty, or when every row is toggled
     * off.
     */
    public String getCheckedIds() {
        String checkedIds = "";
        if (users != null && !users.isEmpty()) {
            for (int i = 0; i < users.size(); i++) {
                if (checkedStates.get(i, true)) {
                    checkedIds = checkedIds + "," + users.get(i).getId();
                }
            }
            if (!TextUtils.isEmpty(checkedIds)) {
                checkedIds = checkedIds.substring(1);
            }
        }
        return checkedIds;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProviderViewHolder holder;
        // A new row inflates its views and stores the holder as the view's tag, while a recycled
        // row takes its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.userlist_item_content, parent, false);
            holder = new ProviderViewHolder();
            holder.initViews(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ProviderViewHolder) convertView.getTag();
        }
        // A recycled holder still has the position of the row it last showed, so the position is
        // reset here before binding and before the click listener reads it.
        holder.position = position;
        holder.bind();
        holder.bindListener();

        // Hides the soft keyboard on any touch of a row. Returning false leaves the event
        // unconsumed, so clicks still reach the child views.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideSoftInput(context, v);
                return false;
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views and its current position, and acts as the click listener of the
     * row's follow button.
     */
    private class ProviderViewHolder implements View.OnClickListener {

        int position;
        View itemView;
        CircularImage avatarImage;
        ImageView verifyImage;
        TextView nameText;
        TextView infoText;
        View dividerView;
        private View followLayout;
        private ImageView followImage;
        private TextView followText;

        void bind() {
            // Reads from the adapter's list, so position must be inside the list given to
            // setUsers.
            BaseUser user = users.get(position);
            ImageLoader.with(context).displayAtWidth(user.getAvatarUrl(),
                    avatarImage, avatarSize, ImageLoader.DEFAULT_OPTIONS);
            BaseUser.setVerifyView(verifyImage, user.isProvider(), user.getId(), R.drawable.icon_verify);
            nameText.setText(user.getName());
            infoText.setText(TextUtils.isEmpty(user.getSignature()) ? defaultSignature : user.getSignature());

            // Without a pending user the flag is ignored and the row always shows the plain follow
            // style.
            if (!isLoggedIn()) {
                followLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.title_attent);
                followText.setTextColor(context.getResources().getColor(R.color.theme_complementary_colour));
                followImage.setVisibility(View.VISIBLE);
                followImage.setImageResource(R.drawable.follow);
                followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
            } else {
                // An absent entry reads as true and is then stored explicitly, so the first bind
                // of each row records it as followed.
                if (checkedStates.get(position, true)) {
                    checkedStates.put(position, true);
                    followLayout.setVisibility(View.VISIBLE);
                    followText.setText(R.string.attent_already);
                    followText.setTextColor(context.getResources().getColor(R.color.followed_text_color));
                    followImage.setVisibility(View.GONE);
                    followImage.setImageResource(R.drawable.followed);
                    followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
                } else {
                    followLayout.setVisibility(View.VISIBLE);
                    followText.setText(R.string.title_attent);
                    followText.setTextColor(context.getResources().getColor(R.color.theme_complementary_colour));
                    followImage.setVisibility(View.VISIBLE);
                    followImage.setImageResource(R.drawable.follow);
                    followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
                }
            }

            //最后一项不显示分割线
            if (position == FollowProvidersAdapter.this.getCount() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks up the child views once per inflated row. getView overwrites the position stored
         * here before each bind.
         */
        void initViews(View view, int position) {
            this.position = position;
            itemView = view;
            avatarImage = (CircularImage) itemView.findViewById(R.id.userlist_item_head_image);
            verifyImage = (ImageView) itemView.findViewById(R.id.userlist_item_head_verify_image);
            nameText = (TextView) itemView.findViewById(R.id.userlist_item_name_text);
            infoText = (TextView) itemView.findViewById(R.id.userlist_item_info_text);
            followLayout = itemView.findViewById(R.id.follow_btn_layout);
            followImage = (ImageView) itemView.findViewById(R.id.follow_image);
            followText = (TextView) itemView.findViewById(R.id.follow_text);
            dividerView = itemView.findViewById(R.id.userlist_item_divider_layout);
        }

        /**
         * Attaches the holder as the follow button's click listener again on every bind, and
         * disables the row view itself.
         */
        void bindListener() {
            followLayout.setOnClickListener(this);
            itemView.setEnabled(false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rootview:
                    BaseUser user = users.get(position);
                    PersonalPageActivity.start(context, user.getId(), 5, position);
                    break;
                // Without a pending user a tap opens the login screen and no flag changes.
                // Otherwise the flag for this position flips, and notifyDataSetChanged rebinds the
                // rows so the button redraws in its new style.
                case R.id.follow_btn_layout:
                    if (!isLoggedIn()) {
                        goToLogin();
                    } else {
                        if (checkedStates.get(position, true)) {
                            Logger.debug("FollowProvidersAdapter", "取消关注");
                            checkedStates.put(position, false);
                            FollowProvidersAdapter.this.notifyDataSetChanged();
                        } else {
                            Logger.debug("FollowProvidersAdapter", "加关注");
                            checkedStates.put(position, true);
                            FollowProvidersAdapter.this.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }
}
