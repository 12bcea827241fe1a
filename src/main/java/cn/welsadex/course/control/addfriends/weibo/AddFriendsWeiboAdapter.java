/*
 * Backs a list of people to follow. The list has one fixed invite row, then a paged slice of
 * strangers, then all friends, and the strangers and friends come from the AddFriends model held
 * in addFriends. getCount, getItem and getItemViewType map a flat position onto these three
 * sections through getVisibleStrangerCount, which also sets and clamps the paging limit
 * displayLimit on first use. Each stranger or friend row is driven by a reusable WeiboItemHolder
 * that binds a position, draws the section header, follow button and load-more view, and handles
 * clicks. Follow changes are applied to the model first and then sent through FriendApi; callbacks
 * revert the flag on failure and post SyncEvent, and handleFriendEvent moves users between the two
 * lists when such events arrive.
 */
package cn.welsadex.course.control.addfriends.weibo;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.addfriends.AddFriends;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 推荐关注Adapter
 */
public class AddFriendsWeiboAdapter extends BaseAdapter {
    //每页刷新的条数20条
    private final static int DEFAULT_PAGE_SIZE = 20;

    /**
     * The model whose strangers and friends lists every count and lookup reads; follow actions and
     * handleFriendEvent change those list objects in place.
     */
    private AddFriends addFriends;
    private ImageLoader imageLoader;
    private int avatarWidth;
    /**
     * Number of strangers currently shown. The start value -1 is below DEFAULT_PAGE_SIZE, so the
     * first call to getVisibleStrangerCount replaces it with the smaller of the stranger count and
     * 20. Each load-more click on a stranger row adds 20, and later calls clamp the result to the
     * list size.
     */
    private int displayLimit = -1;
    private int fromSource;


    /**
     * Starts with an empty AddFriends so the adapter can report counts before setAddFriends
     * supplies data. The avatar width is read once from the dimension resource and reused for
     * every image load.
     */
    public AddFriendsWeiboAdapter(Context context, int from) {
        addFriends = new AddFriends();
        this.fromSource = from;
        imageLoader = ImageLoader.with(context);
        Resources resources = context.getResources();
        avatarWidth = resources.getDimensionPixelSize(R.dimen.add_friends_weibo_item_avatar_width);
    }

    /**
     * Holds the views of one stranger or friend row and is stored as the row's tag, so ListView
     * reuses it when it recycles the row; bind therefore reassigns position, type and user before
     * every updateView. It is also the single click listener for the row, its header button, its
     * follow button and its load-more view.
     */
    private final class WeiboItemHolder implements View.OnClickListener {

        // 第几项Item
        private int position;
        // Item 类型：0陌生人，1朋友
        private int type;
        private View itemView;
        private View headerView;
        private TextView headerText;
        private TextView headerButton;
        private ImageView avatar;
        ImageView verifyIcon;
        private TextView nameText;
        private TextView thirdPartyText;
        private View followButtonLayout;
        private ImageView followIcon;
        private TextView followText;
        private View moreView;
        private User user;

        /**
         * 取消关注回调接口
         */
        private BaseApi.ApiCallback<JSONObject> unfollowCallback = new BaseApi.ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json, Object obj) {
                handleSuccess(json, obj);
            }

            @Override
            public void onError(Exception e, Object obj) {
                // The follow flag was cleared before the request was sent, so a failure restores
                // it with addAttent, redraws and shows a toast. obj is the user that toggleFollow
                // passed as the tag to unfollowUser.
                e.printStackTrace();
                BaseUser us = (BaseUser) obj;
                if (us != null) {
                    us.addAttent();
                    AddFriendsWeiboAdapter.this.notifyDataSetChanged();
                    ToastUtil.showLongToast(itemView.getContext(), R.string.del_attent_failed);
                }
            }

            // On success the stored follow count is decremented and a DELETE SyncEvent with the
            // user id is posted, the action handleFriendEvent uses to move a friend back to
            // strangers.
            private void handleSuccess(JSONObject json, Object obj) {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "取消关注成功了");
                BaseUser us = (BaseUser) obj;
                if (us != null) {
                    AccountManager.getInstance().decrementFollowNum(itemView.getContext());
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.DELETE, us.getId()));
                }
            }
        };

        /**
         * 添加关注回调接口
         */
        private BaseApi.ApiCallback<JSONObject> followCallback = new BaseApi.ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json, Object obj) {
                handleSuccess(json, obj);
            }

            @Override
            public void onError(Exception e, Object obj) {
                // Mirrors the unfollow failure path: the addAttent that toggleFollow applied up
                // front is undone with delAttent before redrawing and showing the add-failed
                // toast.
                e.printStackTrace();
                BaseUser us = (BaseUser) obj;
                if (us != null) {
                    us.delAttent();
                    AddFriendsWeiboAdapter.this.notifyDataSetChanged();
                    ToastUtil.showLongToast(itemView.getContext(), R.string.add_attent_failed);
                }
            }

            // Increments the stored follow count by one and posts an ADD event with the user id,
            // which handleFriendEvent uses to move that stranger into friends.
            private void handleSuccess(JSONObject json, Object obj) {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "加关注成功了");
                BaseUser us = (BaseUser) obj;
                if (us != null) {
                    AccountManager.getInstance().incrementFollowNum(itemView.getContext());
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.ADD, us.getId()));
                }
            }
        };

        /**
         * 添加批量添加关注回调接口
         */
        private BaseApi.ApiCallback<List<String>> batchFollowCallback = new BaseApi.ApiCallback<List<String>>() {

            @Override
            public void onSuccess(List<String> list, Object obj) {
                handleSuccess(list, obj);
            }

            @Override
            public void onError(Exception e, Object obj) {
                // obj is the comma-joined id string built by batchFollow. The whole batch is
                // treated as failed, so every stranger whose id appears in it loses the follow
                // flag that was set up front.
                e.printStackTrace();
                String strId = (String) obj;
                String[] ids = strId.split(",");
                Set<String> myids = new HashSet<String>();
                myids.addAll(Arrays.asList(ids));
                for (User us : addFriends.getStrangers()) {
                    if (myids.contains(us.getId())) {
                        us.delAttent();
                    }
                }
                notifyDataSetChanged();
            }

            // The server reports failures as a list of ids. Failed strangers are reverted and
            // dropped from requestIds, and only the ids that remain are added to the follow count.
            // For example, a request of "a,b,c" with failures ["b"] clears b's flag, adds 2 to the
            // follow count and posts BATCH_ADD for a and c. A failed id leaves requestIds only
            // when it matches a stranger still in the list.
            private void handleSuccess(List<String> list, Object obj) {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "批量关注成功了");
                // ids为请求的用户ID, list为请求失败的用户ID
                String ids = (String) obj;
                String[] idsStrings = ids.split(",");
                Set<String> requestIds = new HashSet<String>();
                requestIds.addAll(Arrays.asList(idsStrings));

                Set<String> failedIds = new HashSet<String>();
                failedIds.addAll(list);

                if (!failedIds.isEmpty()) {
                    for (User us : addFriends.getStrangers()) {
                        if (failedIds.contains(us.getId())) {
                            us.delAttent();
                            requestIds.remove(us.getId());
                        }
                    }
                    notifyDataSetChanged();
                }

                // 增加本地显示的关注数量
                int size = AccountManager.getInstance().getCurrentUser().getFollowNum() + requestIds.size();
                AccountManager.getInstance().updateFollowNum(itemView.getContext(), size);

                if (!requestIds.isEmpty()) {
                    // Rejoins the set into a comma-separated tag and trims the trailing comma.
                    // HashSet iteration order is not defined, so the ids may come out in a
                    // different order than they were requested.
                    String strResult = "";
                    for (String item : requestIds) {
                        strResult += item + ",";
                    }
                    if (strResult.length() > 0) {
                        strResult = strResult.substring(0, strResult.length() - 1);
                    }
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.BATCH_ADD, strResult));
                }
            }
        };

        /**
         * UI布局
         */
        private void updateFollowButton() {
            // Sets one of three looks: mutual follow, followed, or not followed. isAttentEach is
            // tested first, so it wins when both it and isMyAttent hold. Only the not-followed
            // state shows the follow icon and the add background.
            followButtonLayout.setVisibility(View.VISIBLE);
            final Resources resources = followButtonLayout.getResources();
            if (user.isAttentEach()) {//已经互相关注
                followButtonLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.attent_each);
                followText.setTextColor(resources.getColor(R.color.followed_each_other_text_color));
                followIcon.setVisibility(View.GONE);
                followIcon.setImageResource(R.drawable.followed_each_other);
                followButtonLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
            } else if (user.isMyAttent()) {//已经关注
                followButtonLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.attent_already);
                followText.setTextColor(resources.getColor(R.color.followed_text_color));
                followIcon.setVisibility(View.GONE);
                followIcon.setImageResource(R.drawable.followed);
                followButtonLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
            } else {//都木有关注
                followButtonLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.title_attent);
                followText.setTextColor(resources.getColor(R.color.theme_complementary_colour));
                followIcon.setVisibility(View.VISIBLE);
                followIcon.setImageResource(R.drawable.follow);
                followButtonLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
            }
        }

        /**
         * 加关注，取消关注
         */
        private void toggleFollow() {
            // The user's flag is flipped and the list redrawn before the request goes out. The
            // user is passed as the callback tag, so onError can find the same object and undo the
            // change.
            if (user.isMyAttent()) {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "取消关注");
                user.delAttent();

                notifyDataSetChanged();
                FriendApi.getInstance().unfollowUser(AccountManager.getInstance().getUserId(),
                        user.getId(), AccountManager.getInstance().getToken(),
                        unfollowCallback, user);
            } else {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "加关注");
                AnalyticsHelper.onEvent(itemView.getContext(), "eventID_click_followbutton");
                user.addAttent();
                notifyDataSetChanged();
                FriendApi.getInstance().followUserWithSource(AccountManager.getInstance().getUserId(),
                        user.getId(), AccountManager.getInstance().getToken(), 10, position,
                        followCallback, user);
            }
        }

        /**
         * 一键关注，批量关注
         */
        private void batchFollow() {
            // Collects only strangers not yet followed and marks each one followed at once. If
            // every stranger is already followed the string stays empty and no request is sent.
            // The joined id string is also the callback tag, which is how both batch callbacks
            // learn which ids were requested.
            if (!addFriends.isStrangersEmpty()) {
                String ids = "";
                for (User item : addFriends.getStrangers()) {
                    if (!item.isMyAttent()) {
                        ids += item.getId() + ",";
                        item.addAttent();
                    }
                }
                if (ids.length() > 0) {
                    ids = ids.substring(0, ids.length() - 1);
                    notifyDataSetChanged();
                    FriendApi.getInstance().followUsersBatch(AccountManager.getInstance().getUserId(),
                            ids, AccountManager.getInstance().getToken(),
                            10,
                            batchFollowCallback, ids);
                }
            }
        }

        public void updateView() {
            int headerCount = getHeaderCount();
            int strangerCount = getVisibleStrangerCount();
            // The section header sits inside the first row of each section, not in a row of its
            // own. Position headerCount is the first stranger and headerCount + strangerCount is
            // the first friend, so with 20 visible strangers positions 1 and 21 show it. When no
            // strangers are visible, both tests match the first friend.
            if (position == headerCount || position == headerCount + strangerCount) {
                // 是头部View，就显示它
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }

            final int strangerSize = addFriends.getStrangers().size();
            // The load-more view can appear on the last visible stranger or on the last row
            // overall. On a stranger row it stays hidden once displayLimit covers every stranger.
            // With 35 strangers and a limit of 20 it shows at position 20; one click makes the
            // limit 40, the next count clamps it to 35, and the view hides at position 35.
            if ((position == headerCount + strangerCount - 1) || (position == getCount() - 1)) {
                // 如果是Stranger Section的最后一个item，动态显示‘加载更多’

                // 推荐关注区域
                if (type == 0 && displayLimit >= strangerSize) {
                    // 如果为Stranger内容，而且显示范围已经达到了最大值，就不再显示更多了
                    moreView.setVisibility(View.GONE);
                } else {
                    moreView.setVisibility(View.VISIBLE);
                }
            } else {
                moreView.setVisibility(View.GONE);
            }

            // 朋友区域不显示更多
            if (type == 1) {
                moreView.setVisibility(View.GONE);
            }

            Resources resources = headerView.getResources();
            // Both sections use the same header, avatar and name views. Stranger rows show the
            // one-key follow header button and the follow button; friend rows hide both.
            switch (type) {
                case 0:
                    headerText.setText(R.string.add_friends_phone_who_in_welsadex);
                    headerButton.setVisibility(View.VISIBLE);
                    headerButton.setText(R.string.add_friends_one_key_follow);
                    imageLoader.displayAtWidth(user.getAvatarUrl(), avatar, avatarWidth, ImageLoader.DEFAULT_OPTIONS);
                    BaseUser.setVerifyView(verifyIcon, user.isProvider(), user.getId(), R.drawable.icon_verify);
                    nameText.setText(user.getName());
                    thirdPartyText.setText(resources.getString(R.string.add_friends_phone_third_part_name, user.getThirdPartyName()));
                    updateFollowButton();
                    break;
                case 1:
                    headerText.setText(R.string.add_friends_phone_friends);
                    headerButton.setVisibility(View.GONE);
                    BaseUser.setVerifyView(verifyIcon, user.isProvider(), user.getId(), R.drawable.icon_verify);
                    imageLoader.displayAtWidth(user.getAvatarUrl(), avatar, avatarWidth, ImageLoader.DEFAULT_OPTIONS);
                    nameText.setText(user.getName());
                    thirdPartyText.setText(resources.getString(R.string.add_friends_phone_third_part_name, user.getThirdPartyName()));
                    thirdPartyText.setVisibility(View.VISIBLE);
                    followButtonLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Must run before updateView each time the holder is reused. type comes from
         * getItemViewType and is 0 or 1 here, and getItem supplies the user from the matching
         * section.
         */
        public void bind(int position) {
            this.position = position;
            this.type = getItemViewType(position);
            this.user = (User) getItem(position);
        }

        /**
         * Runs once per inflated row. The holder is registered as the click listener on four
         * views, and onClick tells them apart by identity.
         */
        public void bindViews(View parentView) {
            itemView = parentView;
            headerView = itemView.findViewById(R.id.add_friends_header);
            headerText = (TextView) itemView.findViewById(R.id.add_friends_header_text);
            headerButton = (TextView) itemView.findViewById(R.id.add_friends_header_button);
            avatar = (ImageView) itemView.findViewById(R.id.add_friends_avatar);
            verifyIcon = (ImageView) itemView.findViewById(R.id.add_friends_verify);
            nameText = (TextView) itemView.findViewById(R.id.add_friends_username);
            thirdPartyText = (TextView) itemView.findViewById(R.id.add_friends_thirdpart_name);
            followButtonLayout = itemView.findViewById(R.id.follow_btn_layout);
            followIcon = (ImageView) itemView.findViewById(R.id.follow_image);
            followText = (TextView) itemView.findViewById(R.id.follow_text);
            moreView = itemView.findViewById(R.id.add_friends_more);
            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            headerButton.setOnClickListener(this);
            followButtonLayout.setOnClickListener(this);
        }

        /**
         * A row click opens the user's profile page. The header button and the follow button send
         * a logged-out user to login, and they act only on stranger rows, so a friend row's follow
         * button does nothing. The more view grows the stranger page by 20 and redraws; the next
         * count clamps displayLimit.
         */
        @Override
        public void onClick(View v) {
            if (v == itemView) {
                PersonalPageActivity.start(v.getContext(), user.getId(), 17, position);
            } else if (v == headerButton && type == 0) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    batchFollow();
                } else {
                    LoginActivity.start(v.getContext());
                }
            } else if (v == followButtonLayout) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginActivity.start(v.getContext());
                } else if (type == 0) {
                    toggleFollow();
                }
            } else if (v == moreView) {
                if (type == 0) {
                    // 推荐关注区域，点击更多的时候，才递增
                    displayLimit += DEFAULT_PAGE_SIZE;
                }
                notifyDataSetChanged();
            }
        }

    }

    /**
     * 获得可见但是不是好友的人数
     */
    private int getVisibleStrangerCount() {
        // Besides returning the count, this getter updates displayLimit, and getCount, getItem,
        // getItemViewType and updateView all call it. A limit below 20 is recomputed on every
        // call, so 5 strangers show 5 and the limit follows the list as it grows up to 20. A limit
        // above the current size, such as 40 with 35 strangers, drops to 35.
        int strangerSize = addFriends.getStrangers().size();
        if (displayLimit < DEFAULT_PAGE_SIZE) {
            // 如果还未初始化，就进行初始化
            // 进行初始化，如果人数小于20人，就显示所有的人即可
            displayLimit = strangerSize <= DEFAULT_PAGE_SIZE ? strangerSize : DEFAULT_PAGE_SIZE;
        } else if (displayLimit > strangerSize) {
            // 人数有所改变，说明被关注过
            displayLimit = strangerSize;
        }
        return displayLimit;
    }

    /**
     * Inflates the invite row only when there is no view to reuse. The click listener that opens
     * the invite screen is attached only then, so a recycled view keeps the listener it already
     * has.
     */
    private View createInviteHeader(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.add_friend_weibo_item_head_invite, parent, false);
            View btn = view.findViewById(R.id.add_friends_invite_now);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddFriendsWeiboInviteActivity.start(v.getContext());
                }
            });
        }
        return view;
    }

    /**
     * 头部固定1个View
     */
    private int getHeaderCount() {
        return 1;
    }

    /**
     * 获得好友的个数
     */
    private int getFriendCount() {
        return addFriends.getFriends().size();
    }

    /**
     * Matches the three values getItemViewType returns (0 stranger, 1 friend, 2 invite header).
     * ListView therefore passes createItemView only a convertView whose tag is a WeiboItemHolder.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Takes the holder from a recycled row's tag, or inflates a new row and wires a new holder,
     * then rebinds and redraws it for the given position.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        WeiboItemHolder item;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.add_friend_weibo_item, parent, false);
            item = new WeiboItemHolder();
            item.bindViews(view);
            view.setTag(item);
        } else {
            item = (WeiboItemHolder) view.getTag();
        }
        item.bind(position);
        item.updateView();
        return view;
    }

    /**
     * Keeps the two lists in step with follow changes carried by SyncEvent, whose tag holds one id
     * or a comma-joined list of ids. Nothing changes when the model is empty.
     */
    public void handleFriendEvent(SyncEvent event) {
        if (addFriends.isEmpty()) {
            return;
        }
        if (event.getAction() == SyncEvent.SyncAction.BATCH_ADD) {
            String ids = event.getTag();
            String[] idsStrings = ids.split(",");
            Set<String> myids = new HashSet<String>();
            myids.addAll(Arrays.asList(idsStrings));
            if (!addFriends.isStrangersEmpty()) {
                List<User> userList = addFriends.getStrangers();
                // Walks backward so removing a stranger does not shift the indices still to be
                // visited. Each match is marked followed, inserted at the front of friends and
                // removed from strangers, and the lists are sorted once after the loop.
                for (int i = userList.size() - 1; i >= 0; i--) {
                    User us = userList.get(i);
                    if (myids.contains(us.getId())) {
                        us.addAttent();
                        addFriends.getFriends().add(0, us);
                        userList.remove(us);
                    }
                }
                addFriends.sort();
                notifyDataSetChanged();
            }
        } else if (event.getAction() == SyncEvent.SyncAction.ADD || event.getAction() == SyncEvent.SyncAction.INGORE_ADD) {
            // For a single add, the loop breaks right after changing the list it iterates, so the
            // for-each never advances over the modified list. The list is redrawn only if a user
            // moved.
            boolean changed = false;
            for (User us : addFriends.getStrangers()) {
                if (us.getId().equals(event.getTag())) {
                    us.addAttent();
                    addFriends.getFriends().add(0, us);
                    addFriends.getStrangers().remove(us);
                    addFriends.sort();
                    changed = true;
                    break;
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
        } else if (event.getAction() == SyncEvent.SyncAction.DELETE || event.getAction() == SyncEvent.SyncAction.INGORE_DELETE) {
            // Reverses the add case: the friend with the tagged id loses the follow flag and moves
            // to the front of strangers.
            boolean changed = false;
            for (User us : addFriends.getFriends()) {
                if (us.getId().equals(event.getTag())) {
                    us.delAttent();
                    addFriends.getStrangers().add(0, us);
                    addFriends.getFriends().remove(us);
                    addFriends.sort();
                    changed = true;
                    break;
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the model without calling notifyDataSetChanged and without resetting displayLimit.
     */
    public void setAddFriends(AddFriends addFriends) {
        this.addFriends = addFriends;
    }

    @Override
    public int getCount() {
        // For example, 1 header, 20 visible strangers out of 35 and 4 friends give 25 rows.
        return getHeaderCount() + getVisibleStrangerCount() + getFriendCount();
    }

    @Override
    public Object getItem(int position) {
        // Positions map in order. Position 0 is the header and returns null, the positions up to
        // headerCount + strangerCount - 1 index into strangers, and the rest index into friends
        // after subtracting the visible strangers. With 20 visible strangers, position 21 is
        // friend 0, and strangers beyond the limit are skipped.
        Object item = null;
        int headerCount = getHeaderCount();
        int strangerCount = getVisibleStrangerCount();
        if (position < headerCount) {
            // 头部
            item = null;
        } else if (position < headerCount + strangerCount) {
            // 陌生人
            item = addFriends.getStrangers().get(position - headerCount);
        } else {
            // 朋友
            item = addFriends.getFriends().get(position - headerCount - strangerCount);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        int strangerCount = getVisibleStrangerCount();
        if (position < headerCount) {
            // 头部
            return 2;
        } else if (position < headerCount + strangerCount) {
            // 陌生人
            return 0;
        } else {
            // 朋友
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows go to createInviteHeader and all other rows to the holder-based item view.
        if (getItemViewType(position) == 2) {
            return createInviteHeader(position, convertView, parent);
        } else {
            return createItemView(position, convertView, parent);
        }
    }
}
