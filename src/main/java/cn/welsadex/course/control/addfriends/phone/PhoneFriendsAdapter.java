/*
 * Feeds a list of phone-contact matches from one AddFriends model, laid out as three consecutive
 * sections. First come strangers who can be followed, then unregistered contacts who can be
 * invited by SMS, then users already followed. The first two sections are paged: each starts at up
 * to 20 rows and grows by 20 when its More view is tapped. A row's view holder works out its
 * section from the position and flips the follow flag before calling FriendApi. It rolls the flag
 * back on error and posts a SyncEvent on success. onFollowEvent takes such events and moves users
 * between the stranger and followed lists.
 */
package cn.welsadex.course.control.addfriends.phone;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * 通过同步通讯录进行添加好友的适配器.
 */
public class PhoneFriendsAdapter extends BaseAdapter {

    private int type;

    //显示几个陌生人
    private int strangerShown = -1;

    //显示几个邀请好友
    private int unregisterShown = -1;

    //imageLoader
    private ImageLoader imageLoader;

    /**
     * setAddFriends replaces this model wholesale. The adapter reads and changes its lists
     * directly, including the callbacks moving users between lists.
     */
    private AddFriends addFriends = new AddFriends();

    //头像宽度
    private int avatarWidth;

    /**
     * The avatar width is read once from a dimension resource. Every row's image request then
     * decodes at the same pixel width.
     */
    public PhoneFriendsAdapter(Context context, int type) {
        this.type = type;
        imageLoader = ImageLoader.with(context);
        avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.add_friends_phone_item_avatar_width);
    }

    /**
     * 显示几个陌生人.
     * @return 根据需求返回显示的陌生人的数量.刚开始是20个,然后不够没关系.
     */
    private int getStrangerCount() {
        // Clamps strangerShown on every call, even from getCount. While it is below 20 (including
        // the initial -1) it becomes the total, capped at 20. Once paged past 20 it can only
        // shrink down to the total. Example with 45 strangers: 20, then 40 after one More tap,
        // then 60 after another, which is clamped to 45.
        int strangersCount = addFriends.getStrangers().size();
        if (strangerShown < 20) {
            strangerShown = strangersCount > 20 ? 20 : strangersCount;
        } else if (strangerShown > strangersCount) {
            strangerShown = strangersCount;
        }
        return strangerShown;
    }

    /**
     * Maps a position to its section using the current cutoffs. With 20 strangers shown and 5
     * unregistered contacts shown, positions 0 to 19 give 0, 20 to 24 give 2, and 25 and above
     * give 1.
     */
    private int getItemType(int position) {
        //顺序: 陌生人 = 0 ; 未注册 = 2 ; 已关注 = 1.
        int strangerCount = getStrangerCount();
        int unregisterCount = getUnregisterCount();
        if (position < strangerCount) {
            return 0;
        } else if (position < strangerCount + unregisterCount) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 显示几个邀请好友
     * @return 根据需求返回显示的邀请好友数量,刚开始是20个,然后不够没关系.
     */
    private int getUnregisterCount() {
        // Same clamping rule as getStrangerCount, applied to unregisterShown and the unregistered
        // list.
        int unregisterCount = addFriends.getUnregister().size();
        if (unregisterShown < 20) {
            unregisterShown = unregisterCount > 20 ? 20 : unregisterCount;
        } else if (unregisterShown > unregisterCount) {
            unregisterShown = unregisterCount;
        }
        return unregisterShown;
    }

    /**
     * 显示几个好友.
     * @return 根据需求返回你所有的好友数量.
     */
    private int getFriendCount() {
        // The followed section is never paged; every entry in the list is counted.
        return addFriends.getFriends().size();
    }

    /**
     * Keeps the sections in step with follow changes by flipping each moved user's flag and moving
     * the user between lists. sort() is then called on the model and the list is redrawn. The
     * whole method does nothing while the model reports itself empty.
     */
    public void onFollowEvent(SyncEvent event) {
        if (!addFriends.isEmpty()) {
            if (event.getAction() == SyncEvent.SyncAction.BATCH_ADD) {//批量关注成功,将被关注的陌生人移到好友中去.
                // The tag is a comma-joined id list; for example "7,9" becomes the set {"7","9"},
                // so each stranger costs one set lookup.
                String[] ids = event.getTag().split(",");
                Set<String> set = new HashSet<>();
                set.addAll(Arrays.asList(ids));
                if (!addFriends.isStrangersEmpty()) {
                    List<User> strangers = addFriends.getStrangers();
                    // Walks backwards so that removing the current stranger does not shift any
                    // index still to be visited.
                    for (int i = strangers.size() - 1; i >= 0; i--) {
                        User user = strangers.get(i);
                        String id = user.getId();
                        //如果此人在批量关注的列表中.
                        if (set.contains(id)) {
                            user.addAttent();
                            addFriends.getFriends().add(0, user);
                            addFriends.getStrangers().remove(user);
                        }
                    }
                    // Sorts and redraws once after the whole batch, and only when there were
                    // strangers to scan.
                    addFriends.sort();
                    notifyDataSetChanged();
                }
            } else if (event.getAction() == SyncEvent.SyncAction.ADD ||
                    event.getAction() == SyncEvent.SyncAction.INGORE_ADD) {
                //此时需要找到被加关注的陌生人.
                for (User user : addFriends.getStrangers()) {
                    if (user.getId().equals(event.getTag())) {
                        user.addAttent();
                        addFriends.getFriends().add(0, user);
                        addFriends.getStrangers().remove(user);
                        addFriends.sort();
                        notifyDataSetChanged();
                        break;
                    }
                }
            } else if (event.getAction() == SyncEvent.SyncAction.DELETE ||
                    event.getAction() == SyncEvent.SyncAction.INGORE_DELETE) {
                //事件tag存的是被取消关注的用户的ID.
                for (User user : addFriends.getFriends()) {
                    if (user.getId().equals(event.getTag())) {
                        user.delAttent();
                        addFriends.getStrangers().add(0, user);
                        addFriends.getFriends().remove(user);
                        addFriends.sort();
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does not redraw the list by itself. The shown counts are re-clamped against the new lists on
     * the next count call.
     */
    public void setAddFriends(AddFriends addFriends) {
        this.addFriends = addFriends;
    }

    /**
     * Calls the clamping methods, so computing the count also updates strangerShown and
     * unregisterShown.
     */
    @Override
    public int getCount() {
        return getStrangerCount() + getUnregisterCount() + getFriendCount();
    }

    /**
     * Uses the same cutoffs as getItemType. The friend index subtracts both earlier sections: with
     * 20 and 5, position 27 is friends[2].
     */
    @Override
    public Object getItem(int position) {
        int strangerCount = getStrangerCount();
        int unregisterCount = getUnregisterCount();
        if (position < strangerCount) {
            return addFriends.getStrangers().get(position);
        } else if (position < strangerCount + unregisterCount) {
            return addFriends.getUnregister().get(position - strangerCount);
        } else {
            return addFriends.getFriends().get(position - unregisterCount - strangerCount);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Standard holder reuse. Each row carries its own section header and More view, which refresh
     * shows only on section boundaries.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneFriendViewHolder holder;
        if (convertView == null) {
            Context context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_friend_phone_item, parent, false);
            holder = new PhoneFriendViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhoneFriendViewHolder) convertView.getTag();
        }
        // bind must come first, because refresh reads the position, type and user it sets.
        holder.bind(position);
        holder.refresh();
        return convertView;
    }

    /**
     * Holds one row's views and handles every click on them. Since convertView reuse hands the
     * holder to new positions, bind replaces position, type and user before each refresh. The
     * click handlers and callbacks act on the last bound values.
     */
    final private class PhoneFriendViewHolder implements View.OnClickListener {

        //头布局,描述当前按钮
        private View headerView;

        //headerView里的一句话关于此条的一些文字描述
        private TextView headerText;

        //headerView里的按钮,批量添加的按钮.
        private TextView headerButton;

        //头像
        private ImageView avatarImage;

        //v认证
        private ImageView verifyImage;

        //用户名
        private TextView usernameText;

        //第三方用户名
        private TextView thirdPartyNameText;

        //整个按钮 + 控件
        private View followLayout;

        //按钮中的图片
        private ImageView followImage;

        //按钮中的文字
        private TextView followText;

        //更多按钮
        private View moreView;

        //整个ITEM.
        private View itemView;

        //当前类型
        private int type;

        //绑定位置
        private int position;

        //处理关注
        private User user;

        /**
         * Strangers get one of three looks in priority order: mutual follow, already followed, or
         * not followed (the only look that shows the follow icon). Any other type gets the invite
         * look. The layout is made visible first because a recycled view may come from a followed
         * row, where refresh hides it.
         */
        private void updateFollowButton() {
            //关注按钮
            followLayout.setVisibility(View.VISIBLE);
            Resources resources = followLayout.getResources();
            if (type == 0) {//展示的是陌生人.
                if (user.isAttentEach()) {
                    followLayout.setVisibility(View.VISIBLE);
                    followText.setText(R.string.attent_each);
                    followText.setTextColor(resources.getColor(R.color.followed_each_other_text_color));
                    followImage.setVisibility(View.GONE);
                    followImage.setImageResource(R.drawable.followed_each_other);
                    followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);

                } else if (user.isMyAttent()) {
                    followLayout.setVisibility(View.VISIBLE);
                    followText.setText(R.string.attent_already);
                    followText.setTextColor(resources.getColor(R.color.followed_text_color));
                    followImage.setVisibility(View.GONE);
                    followImage.setImageResource(R.drawable.followed);
                    followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
                } else {
                    followLayout.setVisibility(View.VISIBLE);
                    followText.setText(R.string.title_attent);
                    followText.setTextColor(resources.getColor(R.color.theme_complementary_colour));
                    followImage.setVisibility(View.VISIBLE);
                    followImage.setImageResource(R.drawable.follow);
                    followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
                }
            } else {//展示的是未注册
                followLayout.setVisibility(View.VISIBLE);
                followText.setText(R.string.add_friends_invite);
                followText.setTextColor(resources.getColor(R.color.theme_complementary_colour));
                followImage.setVisibility(View.GONE);
                followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
            }
        }

        /**
         * On success, decrements the account's follow count and posts a DELETE SyncEvent with the
         * user id, which moves the user back to strangers. On error, restores the flag that
         * toggleFollow cleared beforehand and shows a toast. It is declared with the raw
         * ApiCallback type, so onSuccess receives Object and casts before delegating.
         */
        private BaseApi.ApiCallback<JSONObject> unfollowCallback = new BaseApi.ApiCallback() {
            public void onUnfollowSuccess(JSONObject result, Object tag) {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "取消关注成功了");
                BaseUser user = (BaseUser) tag;
                if (null != user) {
                    AccountManager.getInstance().decrementFollowNum(itemView.getContext());
                    EventBus.getDefault().post(new SyncEvent(
                            SyncEvent.SyncAction.DELETE, user.getId()));
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                e.printStackTrace();
                BaseUser user = (BaseUser) tag;
                if (null != user) {
                    user.addAttent();
                    notifyDataSetChanged();
                    ToastUtil.showLongToast(itemView.getContext(), R.string.del_attent_failed);
                }
            }

            @Override
            public void onSuccess(Object result, Object tag) {
                onUnfollowSuccess((JSONObject) result, tag);
            }
        };

        /**
         * Mirror of unfollowCallback: success increments the follow count and posts ADD, while an
         * error clears the follow flag set in advance and shows a toast.
         */
        private BaseApi.ApiCallback<JSONObject> followCallback = new BaseApi.ApiCallback() {

            // tag is the user passed to followUserWithSource.
            public void onFollowSuccess(JSONObject result, Object tag) {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "加关注成功了");
                BaseUser user = (BaseUser) tag;
                if (null != user) {
                    AccountManager.getInstance().incrementFollowNum(itemView.getContext());
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.ADD, user.getId()));
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                e.printStackTrace();
                BaseUser user = (BaseUser) tag;
                if (null != user) {
                    user.delAttent();
                    notifyDataSetChanged();
                    ToastUtil.showLongToast(itemView.getContext(), R.string.add_attent_failed);
                }
            }

            @Override
            public void onSuccess(Object result, Object tag) {
                onFollowSuccess((JSONObject) result, tag);
            }
        };

        /**
         * tag is the same comma-joined id string that was sent in the request.
         */
        private BaseApi.ApiCallback<List<String>> batchFollowCallback = new BaseApi.ApiCallback() {

            // result holds the ids the server failed to follow. Those strangers have their flag
            // cleared and are dropped from the sent set. The rest are added to the stored follow
            // count and re-joined into a BATCH_ADD event. Example: sent "3,5,8", result ["5"]:
            // stranger 5 is reset, the count rises by 2, and the event tag holds 3 and 8 in
            // HashSet order.
            public void onBatchFollowSuccess(List<String> result, Object tag) {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "批量关注成功了");
                String ids = (String) tag;
                String[] attentIds = ids.split(",");
                Set<String> attentsSet = new HashSet<>();
                attentsSet.addAll(Arrays.asList(attentIds));

                //这个结果会返回失败的关注.
                Set<String> failIds = new HashSet<>();
                failIds.addAll(result);
                // An empty result means every sent id succeeded, so nothing needs rolling back.
                if (!result.isEmpty()) {
                    //如果有失败结果,扫陌生人列表,将改变过关注的返回原值.
                    for (User user : addFriends.getStrangers()) {
                        if (failIds.contains(user.getId())) {
                            user.delAttent();
                            attentsSet.remove(user.getId());
                        }
                    }
                    notifyDataSetChanged();
                }
                // Adds all successful follows to the stored number in a single update rather than
                // once per id.
                int oldNum = AccountManager.getInstance().getCurrentUser().getFollowNum();
                AccountManager.getInstance().updateFollowNum(itemView.getContext(), oldNum + attentsSet.size());
                //处理非好友.
                if (!attentsSet.isEmpty()) {
                    // Joins the remaining ids with commas and strips the final comma, in the set's
                    // iteration order.
                    String text = "";
                    for (String id : attentsSet) {
                        text += id + ",";
                    }
                    if (text.length() > 0) {
                        text = text.substring(0, text.length() - 1);
                    }
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.BATCH_ADD, text));
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                e.printStackTrace();
                // The tag is the same comma-joined id string. It is split back into a set to find
                // the strangers that followAllStrangers marked. No toast is shown here.
                String ids = (String) tag;
                String[] returnIds = ids.split(",");
                Set<String> returnSet = new HashSet<>();
                returnSet.addAll(Arrays.asList(returnIds));
                for (User user : addFriends.getStrangers()) {
                    if (returnSet.contains(user.getId())) {
                        //所有点过加关注的都是没关注上的,将原值全部还回去就好了.
                        user.delAttent();
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Object result, Object tag) {
                onBatchFollowSuccess((List) result, tag);
            }
        };

        /**
         * Flips the flag and redraws before the request, so the button changes at once; the
         * callbacks undo the flip on error. The follow request passes 11 and the row position
         * along with the ids, and the user as the callback tag.
         */
        private void toggleFollow() {
            if (user.isMyAttent()) {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "取消关注");
                user.delAttent();
                notifyDataSetChanged();
                FriendApi.getInstance().unfollowUser(AccountManager.getInstance().getUserId(),
                        user.getId(), AccountManager.getInstance().getToken(), unfollowCallback,
                        user);
            } else {
                Logger.debug("AddFriendsFromPhoneNumberAdapter", "加关注");
                AnalyticsHelper.onEvent(
                        itemView.getContext(), "eventID_click_followbutton");
                user.addAttent();
                notifyDataSetChanged();
                FriendApi.getInstance().followUserWithSource(
                        AccountManager.getInstance().getUserId(), user.getId(),
                        AccountManager.getInstance().getToken(), 11, position,
                        followCallback, user);
            }
        }

        /**
         * Scans all strangers, not only the shown ones, and skips those already followed, marking
         * each chosen one as followed up front. Example: strangers 3 (followed), 5 and 8 give
         * "5,8". Nothing is sent when every stranger is already followed. The same string serves
         * as both request ids and callback tag.
         */
        private void followAllStrangers() {
            if (!addFriends.isStrangersEmpty()) {
                String followIds = "";
                for (User stranger : addFriends.getStrangers()) {
                    //只关注还没有关注的陌生人.
                    if (!stranger.isMyAttent()) {
                        followIds += stranger.getId() + ",";
                        stranger.addAttent();
                    }
                }
                if (followIds.length() > 0) {
                    followIds = followIds.substring(0, followIds.length() - 1);
                    notifyDataSetChanged();
                    FriendApi.getInstance().followUsersBatch(AccountManager.getInstance().getUserId(),
                            followIds, AccountManager.getInstance().getToken(), 11,
                            batchFollowCallback, followIds);
                }
            }
        }

        /**
         * Picks one invite text at random, appends the invite link string, and opens an smsto:
         * ACTION_SENDTO intent addressed to the contact's phone. The catch keeps a device with no
         * SMS handler (ActivityNotFoundException) from crashing.
         */
        private void inviteBySms() {
            String[] messages = itemView.getResources().getStringArray(R.array.add_friends_invite_messages);
            String message = messages[new Random(System.currentTimeMillis()).nextInt(messages.length)];
            message += itemView.getResources().getString(R.string.add_friends_invite_url);
            try {
                Uri uri = Uri.parse("smsto:" + user.getPhone());
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", message);
                itemView.getContext().startActivity(smsIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Dispatches on which view was clicked and on the row's section. Tapping the row opens the
         * personal page for strangers and followed users, but not for unregistered contacts. The
         * header button follows all strangers. The follow button toggles the follow or sends an
         * invite. Every follow action and invite first sends a logged-out user to LoginActivity.
         */
        @Override
        public void onClick(View v) {
            if (v == itemView && (type == 1 || type == 0)) {
                //可以看关注用户的个人主页.
                PersonalPageActivity.start(v.getContext(), user.getId(),
                        18, position);
            } else if (v == headerButton && type == 0) {//如果是我需要关注的列表,点击一键加关注.
                //加个判断,如果没登陆跳转登陆界面
                if (AccountManager.getInstance().isLoggedIn()) {
                    followAllStrangers();
                } else {
                    LoginActivity.start(v.getContext());
                }
            } else if (v == followLayout) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginActivity.start(v.getContext());
                } else if (type == 0) {//如果是加关注.
                    toggleFollow();
                } else if (type == 2) {//如果是邀请
                    inviteBySms();
                }
            } else if (v == moreView) {
                if (type == 2) {//如果是邀请好友,则需要显示更多的邀请好友.
                    // Raises the section's shown limit by 20; the count methods clamp it to the
                    // list size on their next call.
                    unregisterShown += 20;
                } else if (type == 0) {//如果是陌生人.
                    strangerShown += 20;
                }
                notifyDataSetChanged();
            }
        }

        public void refresh() {

            // Shows the header only on the first row of each section: 0, strangerCount and
            // strangerCount plus unregisterCount. With 20 and 5 those are rows 0, 20 and 25. An
            // empty section shares its start with the next section, so that row shows the next
            // section's header.
            int position = this.position;
            int strangerCount = getStrangerCount();
            int unregisterCount = getUnregisterCount();

            //构建头布局.
            if (position == 0 || position == strangerCount ||
                    position == strangerCount + unregisterCount) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }

            //更多按钮
            //最后一个陌生人 || 最后一个邀请好友 || 最后一个老朋友.
            if (position == strangerCount - 1 || position == strangerCount + unregisterCount - 1
                    || position == getCount() - 1) {
                //更多按钮.
                int mStrangerCount = addFriends.getStrangers().size();
                int mUnregisterCount = addFriends.getUnregister().size();

                // More stays on the last row of a section unless that section already shows its
                // whole list. For example, 20 shown of 45 strangers keeps it visible, while 45 of
                // 45 hides it. The followed section's last row is forced hidden just below.
                boolean showMore = true;

                //当前显示的陌生人数量已经 >= 陌生人的总数量 && 显示的是陌生人列表
                if (type == 0 && strangerShown >= mStrangerCount) {
                    showMore = false;
                    //当前显示的邀请好友数量已经 >= 邀请好友的总数量 && 显示的是邀请好友列表
                } else if (type == 2 && unregisterShown >= mUnregisterCount) {
                    showMore = false;
                }
                moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);

            } else {
                moreView.setVisibility(View.GONE);
            }

            //老朋友,老朋友中是没有查看更多按钮的.
            if (type == 1) {
                moreView.setVisibility(View.GONE);
            }

            Resources resources = headerView.getResources();
            // Each section fills the row differently. Strangers show the follow-all header button
            // and the follow button. Followed users hide the follow button. Unregistered contacts
            // show their phone where the third-party name goes, fall back to the default avatar
            // when the URL is empty, and get a blank verify image.
            switch (type) {
                case 0://加关注列表.
                    headerText.setText(R.string.add_friends_phone_who_in_welsadex);
                    headerButton.setVisibility(View.VISIBLE);
                    headerButton.setText(R.string.add_friends_one_key_follow);
                    imageLoader.displayAtWidth(user.getAvatarUrl(), avatarImage,
                            avatarWidth, ImageLoader.DEFAULT_OPTIONS);
                    BaseUser.setVerifyView(verifyImage, user.isProvider(), user.getId(),
                            R.drawable.icon_verify);
                    usernameText.setText(user.getName());
                    thirdPartyNameText.setText(resources.getString(R.string.add_friends_phone_third_part_name, user.getThirdPartyName()));
                    updateFollowButton();
                    break;
                case 1://老朋友.
                    headerText.setText(R.string.add_friends_phone_friends);
                    headerButton.setVisibility(View.GONE);
                    BaseUser.setVerifyView(verifyImage, user.isProvider(), user.getId(),
                            R.drawable.icon_verify);
                    imageLoader.displayAtWidth(user.getAvatarUrl(), avatarImage,
                            avatarWidth, ImageLoader.DEFAULT_OPTIONS);
                    usernameText.setText(user.getName());
                    thirdPartyNameText.setText(resources.getString(R.string.add_friends_phone_third_part_name, user.getThirdPartyName()));
                    thirdPartyNameText.setVisibility(View.VISIBLE);
                    followLayout.setVisibility(View.GONE);
                    break;
                case 2://未注册
                    headerText.setText(R.string.add_friends_phone_invite_to_welsadex);
                    headerButton.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(user.getAvatarUrl())) {
                        avatarImage.setImageResource(R.drawable.default_avatar);
                    } else {
                        imageLoader.displayAtWidth(user.getAvatarUrl(), avatarImage,
                                avatarWidth, ImageLoader.DEFAULT_OPTIONS);
                    }
                    verifyImage.setImageResource(R.drawable.transprent);
                    usernameText.setText(user.getName());
                    thirdPartyNameText.setText(resources.getString(R.string.add_friends_phone_third_part_name, user.getPhone()));
                    updateFollowButton();
                    break;
            }

        }

        /**
         * The type is derived from the same clamped counts that getItem uses, so the section and
         * the fetched entry always agree for this position.
         */
        public void bind(int position) {
            this.position = position;
            this.type = getItemType(position);
            this.user = (User) getItem(position);
        }

        /**
         * Called once per inflated row. The holder is the single listener for the row, More, the
         * header button and the follow button, and onClick tells them apart by identity.
         */
        public void initViews(View view) {

            itemView = view;
            headerView = itemView.findViewById(R.id.add_friends_header);
            headerText = (TextView) itemView.findViewById(R.id.add_friends_header_text);
            headerButton = (TextView) itemView.findViewById(R.id.add_friends_header_button);
            avatarImage = (ImageView) itemView.findViewById(R.id.add_friends_avatar);
            verifyImage = (ImageView) itemView.findViewById(R.id.add_friends_verify);
            usernameText = (TextView) itemView.findViewById(R.id.add_friends_username);
            thirdPartyNameText = (TextView) itemView.findViewById(R.id.add_friends_thirdpart_name);
            followLayout = itemView.findViewById(R.id.follow_btn_layout);
            followImage = (ImageView) itemView.findViewById(R.id.follow_image);
            followText = (TextView) itemView.findViewById(R.id.follow_text);
            moreView = itemView.findViewById(R.id.add_friends_more);

            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            headerButton.setOnClickListener(this);
            followLayout.setOnClickListener(this);
        }

    }

}
