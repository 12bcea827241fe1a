/*
 * Binds recommended users into list rows with avatar, verify badge, name, signature,
 * recommendation reason and a follow button styled by login and follow state. A tap on the button
 * changes the user at once, redraws, then calls FriendApi. The ViewHolder callbacks undo the
 * change and toast on failure, or adjust the follow count and post a SyncEvent on success.
 * onFriendEvent applies SyncEvents, handed on by the owning fragment, to the held users so rows
 * stay in step with follows made elsewhere.
 */
package cn.welsadex.course.control.addfriends.recommend;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.imageview.CircularImage;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.RecommendUser;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RecommendUserAdapter extends BaseAdapter {
    private int fromPage = -1;
    private int avatarSize;
    /**
     * Shown in place of an empty or null signature.
     */
    private String defaultSignature;

    /**
     * setUsers replaces this with the caller's list itself, not a copy, so the adapter reads and
     * changes the caller's objects.
     */
    private List<RecommendUser> users = new ArrayList<RecommendUser>();

    public RecommendUserAdapter(Context context) {
        Resources res = context.getResources();
        defaultSignature = res.getString(R.string.default_signature);
        avatarSize = res.getDimensionPixelSize(R.dimen.userlist_avatar_size);
    }

    public RecommendUserAdapter(Context context, int fromPage) {
        this(context);
        this.fromPage = fromPage;
    }


    /**
     * Updates follow state by user id. For BATCH_ADD the tag holds ids joined by commas: "12,34"
     * becomes the set {12, 34}, each matching user is marked followed, and the list redraws once.
     * ADD and INGORE_ADD mark, DELETE and INGORE_DELETE unmark, only the first user whose id
     * equals the tag, then redraw. Other actions change nothing.
     */
    public void onFriendEvent(SyncEvent event) {
        if (users.isEmpty()) {
            return;
        }
        if (event.getAction() == SyncEvent.SyncAction.BATCH_ADD) {
            String ids = event.getTag();
            String[] idArray = ids.split(",");
            Set<String> set = new HashSet<String>();
            set.addAll(Arrays.asList(idArray));
            for (BaseUser user : users) {
                if (set.contains(user.getId())) {
                    user.addAttent();
                }
            }
            notifyDataSetChanged();
            return;
        }
        if (event.getAction() == SyncEvent.SyncAction.ADD || event.getAction() == SyncEvent.SyncAction.INGORE_ADD) {
            for (BaseUser user : users) {
                if (user.getId().equals(event.getTag())) {
                    user.addAttent();
                    notifyDataSetChanged();
                    break;
                }
            }
        } else if (event.getAction() == SyncEvent.SyncAction.DELETE || event.getAction() == SyncEvent.SyncAction.INGORE_DELETE) {
            for (BaseUser user : users) {
                if (user.getId().equals(event.getTag())) {
                    user.delAttent();
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Only swaps the list; a notifyDataSetChanged call must follow for rows to redraw.
     */
    public void setUsers(List<RecommendUser> users) {
        this.users = users;
    }

    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as id, so ids do not follow a user when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and recycled; the holder stored as the view's tag is rebound to
        // the new position on every call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.add_friend_recommend_user_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    /**
     * Holds one row's views and the user last bound to it, listens to both the row and its follow
     * button, and owns the follow callbacks.
     */
    private final class ViewHolder implements View.OnClickListener {

        private View itemView;
        private CircularImage avatarView;
        private ImageView verifyView;
        private TextView nameView;
        private TextView infoView;
        private View followLayout;
        private ImageView followImage;
        private TextView followText;
        private View dividerView;
        private RecommendUser user;

        private TextView reasonView;// 推荐理由
        private int position;


        public ViewHolder(View itemView) {
            this.itemView = itemView;

            avatarView = (CircularImage) this.itemView.findViewById(R.id.userlist_item_head_image);
            verifyView = (ImageView) this.itemView.findViewById(R.id.userlist_item_head_verify_image);
            nameView = (TextView) this.itemView.findViewById(R.id.userlist_item_name_text);
            infoView = (TextView) this.itemView.findViewById(R.id.userlist_item_info_text);

            followLayout = this.itemView.findViewById(R.id.follow_btn_layout);
            followImage = (ImageView) this.itemView.findViewById(R.id.follow_image);
            followText = (TextView) this.itemView.findViewById(R.id.follow_text);
            dividerView = this.itemView.findViewById(R.id.userlist_item_divider_layout);

            reasonView = (TextView) this.itemView.findViewById(R.id.userlist_item_reason_text);


            followLayout.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            // user changes on every rebind, which is why the API calls pass the user as tag rather
            // than relying on this field.
            user = users.get(position);
            ImageLoader.getInstance().displayAtWidth(user.getAvatarUrl(), avatarView, avatarSize, ImageLoader.DEFAULT_OPTIONS);

            BaseUser.setVerifyView(verifyView, user.isProvider(), user.getId(), R.drawable.icon_verify);
            nameView.setText(user.getName());
            infoView.setText(TextUtils.isEmpty(user.getSignature()) ? defaultSignature : user.getSignature());

            reasonView.setText(user.getRecomReason());

            // Logged-out users see the plain follow style, and tapping it leads to login; the own
            // account hides the button. The mutual check comes before isMyAttent, so a user for
            // whom both hold shows the mutual label.
            if (!AccountManager.getInstance().isLoggedIn()) {/*未登录*/
                followLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.title_attent);
                followText.setTextColor(followText.getResources().getColor(R.color.theme_complementary_colour));
                followImage.setVisibility(View.VISIBLE);
                followImage.setImageResource(R.drawable.follow);
                followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
            } else if (user.getId().equals(AccountManager.getInstance().getUserId())) {/*自己*/
                followLayout.setVisibility(View.GONE);
            } else if (user.isAttentEach()) {/*已互相关注*/
                followLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.attent_each);
                followText.setTextColor(followText.getResources().getColor(R.color.followed_each_other_text_color));
                followImage.setVisibility(View.GONE);
                followImage.setImageResource(R.drawable.followed_each_other);
                followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
            } else if (user.isMyAttent()) {/*已关注*/
                followLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.attent_already);
                followText.setTextColor(followText.getResources().getColor(R.color.followed_text_color));
                followImage.setVisibility(View.GONE);
                followImage.setImageResource(R.drawable.followed);
                followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
            } else {/* 还没关注 */
                followLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.title_attent);
                followText.setTextColor(followText.getResources().getColor(R.color.theme_complementary_colour));
                followImage.setVisibility(View.VISIBLE);
                followImage.setImageResource(R.drawable.follow);
                followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
            }

            // Only the last row hides its divider: with 3 users, position 2 hides it while 0 and 1
            // show it.
            if (position == getCount() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // A click whose view id is R.id.rootview opens the personal page with this row's
            // position; follow_btn_layout toggles the follow.
            switch (v.getId()) {
                case R.id.rootview:
                    PersonalPageActivity.start(context, user.getId(), 3, this.position);
                    break;
                case R.id.follow_btn_layout:
                    if (!AccountManager.getInstance().isLoggedIn()) {/*未登录*/
                         AnalyticsHelper.onEvent(context,"eventID_click_followbutton");
                        LoginActivity.start(context);
                        return;
                    }
                    // The state flips and redraws before the request returns; the callbacks below
                    // undo it on error.
                    if (user.isMyAttent()) {/*已关注*/
                        Logger.info("AddFriendsRecommendUserListAdapter", "取消关注");
                        user.delAttent();
                        notifyDataSetChanged();
                        FriendApi.getInstance().unfollowUser(AccountManager.getInstance().getUserId(),
                                user.getId(), AccountManager.getInstance().getToken(),
                                cancelAttentCallback, user);
                    } else {/* 还没关注 */
                        Logger.info("AddFriendsRecommendUserListAdapter", "加关注");
                        //统计
                         AnalyticsHelper.onEvent(context,"eventID_click_followbutton");
                        user.addAttent();
                        notifyDataSetChanged();
                        // position goes along with the follow request, and user is the tag handed
                        // back to addAttentCallback.
                        FriendApi.getInstance().followUserWithSource(AccountManager.getInstance().getUserId(),
                                user.getId(), AccountManager.getInstance().getToken(),
                                2, position, addAttentCallback, user);

                    }
                    break;
            }
        }

        /**
         * On success the account's follow count drops and a DELETE SyncEvent is posted, which
         * reaches every registered page, this adapter included. On error the follow is restored,
         * the list redraws and a toast is shown.
         */
        private BaseApi.ApiCallback<JSONObject> cancelAttentCallback = new BaseApi.ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data, Object tag) {
                Logger.info("AddFriendsRecommendUserListAdapter", "取消关注成功了");
                BaseUser user = (BaseUser) tag;
                if (user != null) {
                    AccountManager.getInstance().decrementFollowNum(itemView.getContext());
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.DELETE, user.getId()));
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                e.printStackTrace();
                BaseUser user = (BaseUser) tag;
                if (user != null) {
                    user.addAttent();
                    RecommendUserAdapter.this.notifyDataSetChanged();
                    ToastUtil.showToast(itemView.getContext(), R.string.del_attent_failed);
                }
            }
        };

        /**
         * On success the follow count rises and an ADD SyncEvent is posted; on error the user is
         * unmarked, the list redraws and a toast is shown.
         */
        private BaseApi.ApiCallback<JSONObject> addAttentCallback = new BaseApi.ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data, Object tag) {
                Logger.info("AddFriendsRecommendUserListAdapter", "加关注成功了");
                BaseUser user = (BaseUser) tag;
                AccountManager.getInstance().incrementFollowNum(itemView.getContext());
                EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.ADD, user.getId()));
            }

            @Override
            public void onError(Exception e, Object tag) {
                e.printStackTrace();
                BaseUser user = (BaseUser) tag;
                user.delAttent();
                RecommendUserAdapter.this.notifyDataSetChanged();
                ToastUtil.showToast(itemView.getContext(), R.string.add_attent_failed);
            }
        };
    }
}
