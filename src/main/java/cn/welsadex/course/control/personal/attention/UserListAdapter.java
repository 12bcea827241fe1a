/*
 * List adapter for rows of BaseUser, each showing an avatar, verify badge, name, signature and a
 * follow button whose look depends on login state and on that user's follow flags. getView reuses
 * row views through UserItemHolder, which binds the row and routes clicks either to the user's
 * personal page or to a follow toggle. A toggle flips the user's flag at once and redraws, then
 * calls FriendApi; the per-holder callbacks undo the flip on error, and on success adjust the
 * account's follow count and post a SyncEvent. onAttentionChanged applies such SyncEvents to
 * matching users in the list.
 */
package cn.welsadex.course.control.personal.attention;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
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
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class UserListAdapter extends BaseAdapter {

    private Context context;
    private List<BaseUser> users;
    private LayoutInflater inflater;
    /**
     * Stays -1 when the one-argument constructor is used; it is passed to
     * PersonalPageActivity.start and picks the follow source in onClick.
     */
    private int listType = -1;

    private String defaultSignature;
    /**
     * Pixel width passed to ImageLoader.displayAtWidth for each avatar, read once from resources.
     */
    private int avatarSize;

    public UserListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        defaultSignature = resources.getString(R.string.default_signature);
        avatarSize = resources.getDimensionPixelSize(R.dimen.userlist_avatar_size);
    }

    public UserListAdapter(Context context, int listType) {
        this(context);
        this.listType = listType;
    }
    
    private boolean isLogin(){
    	return AccountManager.getInstance().isLoggedIn();
    }
    
    private void goToLogin(){
    	 Intent intent = new Intent(context, LoginActivity.class);
         context.startActivity(intent);
    }

    /**
     * Scans for the first user whose id equals the event tag and stops there. ADD and INGORE_ADD
     * mark that user as followed, and any other action marks it as not followed.
     * notifyDataSetChanged runs only when the flag actually flips, so an event that echoes this
     * adapter's own optimistic change causes no extra redraw. A null list is ignored.
     */
    public void onAttentionChanged(SyncEvent event){
        if (users == null) {
            return;
        }
        for(BaseUser user:users){
            if(user.getId().equals(event.getTag())){

                if (event.getAction() == SyncEvent.SyncAction.ADD
						|| event.getAction() == SyncEvent.SyncAction.INGORE_ADD) {
					if (!user.isMyAttent()) {
						user.addAttent();
						notifyDataSetChanged();
					}
				} else {
					if (user.isMyAttent()) {
						user.delAttent();
						notifyDataSetChanged();
					}
				}
                return;
            }
        }
    }

    /**
     * The list is held by reference and this method does not redraw, so call notifyDataSetChanged
     * after replacing or changing it.
     */
    public void setUsers(List<BaseUser> users){
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int i) {
        return users == null ? null : users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they do not stay with a user when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        UserItemHolder itemHolder=null;
        if(view == null){
            view = inflater.inflate(R.layout.userlist_item_content,viewGroup,false);
            itemHolder = new UserItemHolder();
            itemHolder.init(view,position);
            view.setTag(itemHolder);
        }else{
            itemHolder = (UserItemHolder) view.getTag();
        }

        //此处设置的position不放进holder初始化中,这样可以跟随滑动,保存在正常的列表位置上,这样设置position时对应不同的position,可以返回相应不同的position
        itemHolder.position = position;
        // bind and setListeners run on every call because a recycled view may now show a different
        // row.
        itemHolder.bind();
        itemHolder.setListeners();

        return view;
    }


    private class UserItemHolder implements View.OnClickListener{
        int position;
        View rootView;
        CircularImage avatarView;
        ImageView verifyView;
        TextView nameView;
        TextView signatureView;
        View dividerView;

        private View followBtn;
        private ImageView followImage;
        private TextView followText;

        void bind(){
            // Reads users at the current position, so position must be set before bind is called,
            // as getView does.
            final BaseUser user = users.get(position);
            ImageLoader.with(context).displayAtWidth(
                    user.getAvatarUrl(),avatarView,avatarSize,ImageLoader.DEFAULT_OPTIONS);
            BaseUser.setVerifyView(verifyView, user.isProvider(),user.getId(),R.drawable.icon_verify);
            nameView.setText(user.getName());
            signatureView.setText(TextUtils.isEmpty(user.getSignature())?
                    defaultSignature
                    :user.getSignature());

            //尚未登录
            if(!isLogin()){

                followBtn.setVisibility(View.VISIBLE);
                followText.setText(R.string.title_attent);
                followText.setTextColor(context.getResources().getColor(R.color.theme_complementary_colour));
                followImage.setVisibility(View.VISIBLE);
                followImage.setImageResource(R.drawable.follow);
                followBtn.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);

            }else{

                // Hides the button on the logged-in account's own row. The mutual case is checked
                // before isMyAttent, so a mutual follow shows the mutual label.
                if(user.getId().equals(AccountManager.getInstance().getUserId())){

                    followBtn.setVisibility(View.GONE);
                }else{
                    //已经建立双向
                    if(user.isAttentEach()){

                        followBtn.setVisibility(View.VISIBLE);
                        followText.setText(R.string.attent_each);
                        followText.setTextColor(context.getResources().getColor(R.color.followed_each_other_text_color));
                        followImage.setVisibility(View.GONE);
                        followImage.setImageResource(R.drawable.followed_each_other);
                        followBtn.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
                    }else if(user.isMyAttent() ){
                        followBtn.setVisibility(View.VISIBLE);
                        followText.setText(R.string.attent_already);
                        followText.setTextColor(context.getResources().getColor(R.color.followed_text_color));
                        followImage.setVisibility(View.GONE);
                        followImage.setImageResource(R.drawable.followed);
                        followBtn.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
                    }else{

                        followBtn.setVisibility(View.VISIBLE);
                        followText.setText(R.string.title_attent);
                        followText.setTextColor(context.getResources().getColor(R.color.theme_complementary_colour));
                        followImage.setVisibility(View.VISIBLE);
                        followImage.setImageResource(R.drawable.follow);
                        followBtn.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
                    }
                }

            }

            // Example: with 5 users, position 4 hides the divider and positions 0 to 3 show it.
            if(position == getCount()-1){
                dividerView.setVisibility(View.GONE);
            }else{
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Finds the child views once per inflated row; the position stored here is overwritten on
         * each getView.
         */
        void init(View view,int position){
            this.position = position;
            rootView = view;
            avatarView = (CircularImage)rootView.findViewById(R.id.userlist_item_head_image);
            verifyView = (ImageView)rootView.findViewById(R.id.userlist_item_head_verify_image);

            nameView = (TextView) rootView.findViewById(R.id.userlist_item_name_text);
            signatureView = (TextView) rootView.findViewById(R.id.userlist_item_info_text);

            followBtn = rootView.findViewById(R.id.follow_btn_layout);
            followImage = (ImageView) rootView.findViewById(R.id.follow_image);
            followText = (TextView) rootView.findViewById(R.id.follow_text);
            dividerView = rootView.findViewById(R.id.userlist_item_divider_layout);
        }

        void setListeners(){

            // The holder itself handles both clicks and tells them apart by view id in onClick.
            followBtn.setOnClickListener(this);
            rootView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Any other view id matches no case and has no effect.
            switch(view.getId()){

                //跳转其个人中心
                case R.id.rootview:
                    final BaseUser jumpUser = users.get(position);
                    // listType and the row position travel with the user id to the personal page.
                    PersonalPageActivity.start(context,jumpUser.getId(),listType,position);
                    break;

                //点击关注或取消关注
                case R.id.follow_btn_layout:
                	// Without a login, the tap records an analytics event and opens the login
                	// screen; no follow flag changes.
                	if (!isLogin()) {
                        AnalyticsHelper.onEvent(context,"eventID_click_followbutton");
                		goToLogin();
                		return;
                	}
                	
                    final BaseUser user = users.get(position);
                    // Optimistic update: the flag flips and the list redraws before the request.
                    // The user goes along as the callback tag, so onError restores the right user
                    // even if this holder has since been rebound to another position.
                    if (user.isMyAttent()) {
                        Logger.debug("UserListAdapter", "取消关注");
                        user.delAttent();
                        notifyDataSetChanged();
                        FriendApi.getInstance().unfollowUser(AccountManager.getInstance().getUserId(), user.getId(),
                                AccountManager.getInstance().getToken(), unfollowCallback, user);
                    }else{
                        Logger.debug("UserListAdapter", "加关注");
                        AnalyticsHelper.onEvent(context,"eventID_click_followbutton");
                        user.addAttent();
                        notifyDataSetChanged();

                        //关注来源，按列表类型确定
                        int actionSrc = -1;
                        if (listType == 4) {
                            actionSrc = 3;
                        } else if (listType == 9) {
                            actionSrc = 7;
                        } else if (listType == 11) {
                            actionSrc = 6;
                        }
                        // The row position is sent along with the follow source.
                        FriendApi.getInstance().followUserWithSource(AccountManager.getInstance().getUserId(), user.getId(),
                                AccountManager.getInstance().getToken(), actionSrc ,position,followCallback, user);
                    }
                    break;
            }


        }

        /**
         * On success the account's follow count goes down, and a DELETE SyncEvent with the user id
         * is handed to EventBus.getDefault().post.
         */
        private BaseApi.ApiCallback<JSONObject> unfollowCallback = new BaseApi.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject,Object tag) {
                Logger.debug("UserListAdapter", "取消关注成功了");
                // A null tag skips both the count change and the event.
                BaseUser delUser = (BaseUser)tag;
                if (delUser != null) {
                    AccountManager.getInstance().decrementFollowNum(UserListAdapter.this.context);
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.DELETE,delUser.getId()));
                }
            }

            @Override
            public void onError(Exception e, Object errTag) {
                e.printStackTrace();
                // Restores the followed flag cleared in onClick, redraws, and warns with a long
                // toast.
                BaseUser errBack = (BaseUser) errTag;
                if (errBack != null) {
                    errBack.addAttent();
                    notifyDataSetChanged();
                    ToastUtil.showLongToast(UserListAdapter.this.context, R.string.del_attent_failed);
                }
            }
        };

        /**
         * On success the account's follow count goes up, and an ADD SyncEvent with the user id is
         * handed to EventBus.getDefault().post.
         */
        private BaseApi.ApiCallback<JSONObject> followCallback = new BaseApi.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject,Object tag) {
                Logger.debug("UserListAdapter", "加关注成功了");
                // A null tag skips both the count change and the event.
                BaseUser addUser = (BaseUser)tag;
                if (addUser != null) {
                    AccountManager.getInstance().incrementFollowNum(UserListAdapter.this.context);
                    EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.ADD,addUser.getId()));
                }
            }

            @Override
            public void onError(Exception e,Object errTag) {
                e.printStackTrace();
                // Reverses the flag set in onClick, then redraws and shows the add-failed toast.
                BaseUser errBack = (BaseUser) errTag;
                if (errBack != null) {
                    errBack.delAttent();
                    notifyDataSetChanged();
                    ToastUtil.showLongToast(UserListAdapter.this.context, R.string.add_attent_failed);
                }
            }
        };
    }
}
