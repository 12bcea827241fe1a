/*
 * Builds and maintains the profile tab: a header with the current user's avatar, name, signature
 * and four counters, a set of entry rows that open other screens, and badges for unread messages,
 * drafts and downloads. onCreateView inflates the layout, wires every row to onClick through
 * initViews, then requests the server-side feature list and the user's profile and fills the
 * badges. After that, the fragment is driven by EventBus events, registered in onCreate and
 * unregistered in onDestroy, and by onResume. Each event either re-reads stored counts through the
 * refresh helpers or edits the shared current User held by AccountManager and mirrors the change
 * into a TextView. onClick routes most rows to LoginActivity while nobody is logged in.
 */
package cn.welsadex.course.control.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.badge.BadgeView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.DynamicFuncSettings;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.account.credit.CreditMallActivity;
import cn.welsadex.course.control.account.credit.InviteFriendsActivity;
import cn.welsadex.course.control.account.credit.SignActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.DynamicFuncApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.events.CourseItemEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.PagingEvent;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.control.c.params.DownloadStateEvent;
import cn.welsadex.course.control.c.drafts.DraftItemEvent;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.control.im.IMHelper;
import cn.welsadex.course.control.me.collectionandpurchase.MyFavoriteActivity;
import cn.welsadex.course.control.me.collectionandpurchase.MyPurchaseActivity;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.me.publish.MyPublishActivity;
import cn.welsadex.course.control.me.repost.MyRepostActivity;
import cn.welsadex.course.control.message.MessageCenterActivity;
import cn.welsadex.course.control.newdonwload.DownloadStats;
import cn.welsadex.course.control.newdonwload.ui.DownloadManagerActivity;
import cn.welsadex.course.control.personal.attention.AttentionActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.push.UnreadCountStorage;
import cn.welsadex.course.control.settings.SettingsActivity;
import cn.welsadex.course.control.wallet.WalletActivity;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.user.UserDao;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.DynamicFunc;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.Logger;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Set to the host activity in onCreateView before any helper runs, because the network
	 * callbacks, DynamicFuncSettings writes and activity launches all use it.
	 */
	private Context context;
	
	/**
	 * Inflated in onCreateView and nulled in onDestroyView, so a null value tells late callbacks
	 * that the views are gone.
	 */
	private View rootView;
	
	private ImageView avatarView;
	/**
	 * Pixel size read from a dimension resource and passed as both width and height whenever the
	 * avatar image is loaded.
	 */
	private int avatarSize;
	
	private TextView nickNameView;
	private TextView signatureView;
	
	/**
	 * loginView and unloginView are always toggled as a pair, one VISIBLE and the other INVISIBLE,
	 * so the header keeps its height in both states.
	 */
	private View loginView;
	private View unloginView;
	
	private TextView postCountView;
	private TextView repostCountView;
	private TextView followCountView;
	private TextView fansCountView;
	
	/**
	 * Each credit and invite row has a divider line that is shown or hidden together with it, from
	 * both the stored settings and the server response.
	 */
	private View creditLayout;
	private View creditLine;
	private View inviteLayout;
	private View inviteLine;
	
	/**
	 * The dot and the count next to the messenger row are never shown at the same time;
	 * refreshMessengerBadge decides which one appears.
	 */
	private View messengerDotView;
	private View fansUpdateView;
	
	private TextView messengerCountView;
	private BadgeView draftsBadge;
	private BadgeView downloadsBadge;
	/**
	 * Shown instead of downloadsBadge when downloads have failed; onClick also reads its
	 * visibility to choose how the download screen opens.
	 */
	private View downloadsFailedView;
	
	/**
	 * Receives the profile requested by readFindTag: it merges the result into the account, stores
	 * the merged user in the local user table, and redraws the header. Caching runs after
	 * updateUser so the stored row holds the merged values rather than the raw response. Errors
	 * are only printed, and the header keeps whatever it showed before.
	 */
	private BaseApi.ApiCallback<User> userCallback = new BaseApi.ApiCallback<User>(){

		@Override
		public void onSuccess(User result, Object caller) {
			AccountManager.getInstance().updateUser(null, result);
			cacheUser(AccountManager.getInstance().getCurrentUser());
			refreshUserInfo();
		}

		@Override
		public void onError(Exception e, Object caller) {
			e.printStackTrace();
		}
		
	};
	
	@Override
	public String getPageName() {
		return "MeFragment";
	}
	
	/**
	 * Linear search that returns the first entry whose type matches, or null when there is none.
	 * An empty list also returns null. Example: for types [0, 2] and funcType 1, the loop checks
	 * both and returns null, which hides the invite row.
	 */
	private DynamicFunc findFuncByType(List<DynamicFunc> funcList, int funcType) {
		for (int i = 0; i < funcList.size(); i++) {
			DynamicFunc func = funcList.get(i);
			if (func.getFuncType() == funcType) {
				return func;
			}
		}
		return null;
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden row takes no space in the list.
	 */
	private void setViewShown(View view, boolean shown) {
	    if(shown) {
	    	view.setVisibility(View.VISIBLE);
	    } else {
	    	view.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Copies only id, name, avatar URL and the provider flag into a BaseUser before saving it, so
	 * other fields such as counts and signature are not stored by this path.
	 */
	private void cacheUser(User user) {
		BaseUser baseUser = new BaseUser(user.getId(), user.getName(), user.getAvatarUrl(), user.getmIsProvider());
		UserDao.saveUser(context, baseUser);
	}
	
	/**
	 * The number shown is the sum of comment, like/collection and IM unread counts. System
	 * notifications never add to it and can only light the dot. Example: 3 comments + 1 like + 0
	 * IM = 4, so the count reads from clampPercent(4) and the dot is hidden. With a sum of 0 and 2
	 * system notices, the count is hidden and the dot shown.
	 */
	private void refreshMessengerBadge() {
		if (getActivity() == null) {
			return;
		}
		if (!AccountManager.getInstance().isLoggedIn()) {
			messengerCountView.setVisibility(View.GONE);
			messengerDotView.setVisibility(View.GONE);
			return;
		}
		String accountId = AccountManager.getInstance().getUserId();
		int commentCount = UnreadCountStorage.getCommentCount(getActivity(), accountId);
		int likeCollectionCount = UnreadCountStorage.getLikeCollectionCount(getActivity(), accountId);
		int imMsgCount = 0;
		// The IM unread count is read only when the IM client instance exists and IMHelper reports
		// a connection; otherwise it counts as 0.
		if (RongIM.getInstance() != null && IMHelper.getInstance(getActivity()).isConnected()) {
			imMsgCount = RongIM.getInstance().getTotalUnreadCount();
		}
		int totalUnreadCount = commentCount + likeCollectionCount + imMsgCount;
		int systemMsgCount = UnreadCountStorage.getNotifyCount(getActivity(), accountId);
		if (totalUnreadCount > 0) {
			messengerDotView.setVisibility(View.GONE);
			messengerCountView.setVisibility(View.VISIBLE);
			messengerCountView.setText(FileSizeUtil.clampPercent(totalUnreadCount));
		} else {
			messengerCountView.setVisibility(View.GONE);
			if (systemMsgCount > 0) {
				messengerDotView.setVisibility(View.VISIBLE);
			} else {
				messengerDotView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Counts every row in the draft table that matches the login state. Logged-in users use the
	 * account database's draft table, and anonymous users use the local draft table. The badge is
	 * hidden at 0 and otherwise shows clampPercent of the count. Unlike the other badges, it can
	 * therefore show while logged out.
	 */
	private void refreshDraftsBadge() {
		if (getActivity() == null) {
			return;
		}
		long totalUnreadCount = 0;
		if (AccountManager.getInstance().isLoggedIn()) {
			totalUnreadCount = CourseDatabase.getInstance(getActivity()).getDaoSession().getDraftDao().count();
		} else {
			totalUnreadCount = CourseDatabaseManager.getInstance(getActivity()).getDaoSession().getLocalDraftDao().count();
		}
		// The count is read first and the badge null-checked afterwards, so a missing badge view
		// only skips the display step.
		if (draftsBadge == null) {
			return;
		}
		if (totalUnreadCount <= 0) {
			draftsBadge.setVisibility(View.GONE);
		} else {
			draftsBadge.setVisibility(View.VISIBLE);
			String unreadCount = FileSizeUtil.clampPercent(totalUnreadCount);
			draftsBadge.setText(unreadCount);
		}
	}
	
	/**
	 * Failed downloads take priority over finished ones. Example: 2 failed and 5 finished shows
	 * only the failed icon, while 0 failed and 5 finished shows the plain badge with no number set
	 * here. Logged-out users see neither.
	 */
	private void refreshDownloadsBadge() {
		if (getActivity() == null) {
			return;
		}
		if (!AccountManager.getInstance().isLoggedIn()) {
			downloadsBadge.setVisibility(View.GONE);
			downloadsFailedView.setVisibility(View.GONE);
			return;
		}
		String userId = AccountManager.getInstance().getUserId();
		int finishedCount = DownloadStats.getSuccessCount(getActivity(), userId);
		int failedCount = DownloadStats.getFailedCount(getActivity(), userId);
		if (failedCount > 0) {
			downloadsBadge.setVisibility(View.GONE);
			downloadsFailedView.setVisibility(View.VISIBLE);
		} else if (finishedCount > 0) {
			downloadsBadge.setVisibility(View.VISIBLE);
			downloadsFailedView.setVisibility(View.GONE);
		} else {
			downloadsBadge.setVisibility(View.GONE);
			downloadsFailedView.setVisibility(View.GONE);
		}
	}
	
    /**
     * Must run after rootView is inflated, since every lookup goes through it. Optional rows start
     * from the flags DynamicFuncSettings saved on an earlier run, and loadDynamicFuncs later
     * corrects them from the server.
     */
    private void initViews() {
    	AccountManager accountManager = AccountManager.getInstance();
    	
    	rootView.findViewById(R.id.title_next_image).setOnClickListener(this);
    	
        avatarView = (ImageView) rootView.findViewById(R.id.my_avatar);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.me_tab_avatar_size);
        avatarView.setOnClickListener(this);
        
        loginView = rootView.findViewById(R.id.my_login_view);
        unloginView = rootView.findViewById(R.id.my_unlogin_text);
        
        nickNameView = (TextView) rootView.findViewById(R.id.my_nickName);
        signatureView = (TextView) rootView.findViewById(R.id.my_signature);
        
        postCountView = (TextView) rootView.findViewById(R.id.my_post);
        rootView.findViewById(R.id.my_post_layout).setOnClickListener(this);
        
        repostCountView = (TextView) rootView.findViewById(R.id.my_repost);
        rootView.findViewById(R.id.my_repost_layout).setOnClickListener(this);
        
        followCountView = (TextView) rootView.findViewById(R.id.my_follow);
        rootView.findViewById(R.id.my_follow_layout).setOnClickListener(this);
        
        fansCountView = (TextView) rootView.findViewById(R.id.my_fans);
        fansUpdateView = rootView.findViewById(R.id.my_fans_messenger_update);
        fansUpdateView.setVisibility(View.GONE);
        rootView.findViewById(R.id.my_fans_layout).setOnClickListener(this);
        
        draftsBadge = (BadgeView) rootView.findViewById(R.id.my_drafts_num);
        // Only the drafts badge gets a fixed background colour here; the downloads badge keeps
        // whatever the layout or BadgeView defines.
        draftsBadge.setBadgeBackgroundColor(Color.parseColor("#dddddd"));
        downloadsBadge = (BadgeView) rootView.findViewById(R.id.my_downloads_num);
        downloadsFailedView = rootView.findViewById(R.id.my_downloads_failed_image);
        
        messengerCountView = (TextView) rootView.findViewById(R.id.my_messenger_num);
        messengerDotView = rootView.findViewById(R.id.my_messenger_red_point_view);
        
        rootView.findViewById(R.id.my_head_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_messenger_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_collection_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_drafts_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_downloads_layout).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout).setOnClickListener(this);
        
        creditLine = rootView.findViewById(R.id.line_credit_mall);
        creditLayout = rootView.findViewById(R.id.my_credit_layout);
        creditLayout.setOnClickListener(this);
        
        rootView.findViewById(R.id.my_purchase_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_wallet_layout).setOnClickListener(this);
        
        inviteLine = rootView.findViewById(R.id.line_invite);
        inviteLayout = rootView.findViewById(R.id.my_invite_layout);
        inviteLayout.setOnClickListener(this);

		
		FragmentActivity activity = getActivity();
        setViewShown(rootView.findViewById(R.id.title_next_image), DynamicFuncSettings.getInstance().isSupportSign(activity));
        setViewShown(creditLayout, DynamicFuncSettings.getInstance().isSupportMarket(activity));
        setViewShown(creditLine, DynamicFuncSettings.getInstance().isSupportMarket(activity));
        setViewShown(inviteLine, DynamicFuncSettings.getInstance().isSupportInvite(activity));
        setViewShown(inviteLayout, DynamicFuncSettings.getInstance().isSupportInvite(activity));
        
        // Only the logged-in branch fills the header; when logged out, the name, signature and
        // counters keep their layout defaults.
        if (accountManager.isLoggedIn()) {
            loginView.setVisibility(View.VISIBLE);
        	unloginView.setVisibility(View.INVISIBLE);
        	
        	refreshUserInfo();
        } else {
        	unloginView.setVisibility(View.VISIBLE);
        	loginView.setVisibility(View.INVISIBLE);
        }
        
        
    }
    
    /**
     * Does nothing when there is no current user. An empty avatar URL falls back to the default
     * drawable, and an empty name or signature falls back to placeholder strings. The fans marker
     * follows the user's unread follow-message count, so it is shown for any value above 0.
     */
    private void refreshUserInfo() {
    	User user = AccountManager.getInstance().getCurrentUser();
    	if (user != null) {
    		String avatarUrl;

			if(!TextUtils.isEmpty(user.getAvatarUrl())) {
				avatarUrl = user.getAvatarUrl();
				ImageLoader.getInstance().displaySized(avatarUrl, avatarView, avatarSize, avatarSize, ImageLoader.DEFAULT_OPTIONS);
			} else {
				avatarView.setImageResource(R.drawable.default_avatar);
			}

    		nickNameView.setText(TextUtils.isEmpty(user.getName()) ? getText(R.string.donot_know) : user.getName());
    		signatureView.setText(TextUtils.isEmpty(user.getSignature()) ? getText(R.string.no_sign) : user.getSignature());
    		postCountView.setText(String.valueOf(user.getPublishNum()));
    		repostCountView.setText(String.valueOf(user.getRepostNum()));
    		followCountView.setText(String.valueOf(user.getFollowNum()));
     		fansCountView.setText(String.valueOf(user.getFansNum()));
     		if (user.getUnReadFollowMsg() > 0) {
        		fansUpdateView.setVisibility(View.VISIBLE);
        	} else {
        		fansUpdateView.setVisibility(View.GONE);
        	}
    	}
    }
    
    /**
     * Sends the app version code and channel, and tags the request with the page name as caller.
     * The callback both updates the visible rows and stores each flag, plus the descriptions of
     * the credit and invite entries, in DynamicFuncSettings. initViews can then restore the same
     * state on the next launch before the request returns.
     */
    private void loadDynamicFuncs() {
    	DynamicFuncApi dynamicFuncApi = DynamicFuncApi.getInstance();
    	dynamicFuncApi.fetchDynamicFuncs(AppUtils.getVersionCode(context), AppUtils.getChannel(context), new BaseApi.ApiCallback<List<DynamicFunc>>() {

			@Override
			public void onSuccess(List<DynamicFunc> result, Object caller) {
				// The response can arrive after onDestroyView or after detaching, so both checks
				// guard the view lookups below.
				if (rootView == null) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				// func type 2: sign-in entry, 0: credit mall, 1: invite friends
				DynamicFunc homeScanFunc = findFuncByType(result, 2);
		        // The local name is homeScanFunc, but it holds type 2, which controls the
		        // title-bar button that onClick opens as the sign-in screen.
		        if (homeScanFunc != null) {
		            rootView.findViewById(R.id.title_next_image).setVisibility(View.VISIBLE);
		            DynamicFuncSettings.getInstance().setSupportSign(context, true);
		        } else {
		            rootView.findViewById(R.id.title_next_image).setVisibility(View.GONE);
		            DynamicFuncSettings.getInstance().setSupportSign(context, false);
		        }
		        DynamicFunc creditFunc = findFuncByType(result, 0);
		        if (creditFunc != null) {
		        	creditLine.setVisibility(View.VISIBLE);
		            creditLayout.setVisibility(View.VISIBLE);
		            DynamicFuncSettings.getInstance().setSupportMarket(context, true);
		            DynamicFuncSettings.getInstance().setMarketDesc(context, creditFunc.getDescription());
		        } else {
		        	creditLine.setVisibility(View.GONE);
		            creditLayout.setVisibility(View.GONE);
		            DynamicFuncSettings.getInstance().setSupportMarket(context, false);
		        }
		        DynamicFunc inviteFunc = findFuncByType(result, 1);
		        if (inviteFunc != null) {
		            inviteLayout.setVisibility(View.VISIBLE);
		            inviteLine.setVisibility(View.VISIBLE);
		            DynamicFuncSettings.getInstance().setSupportInvite(context, true);
		            DynamicFuncSettings.getInstance().setInviteDesc(context, inviteFunc.getDescription());
		        } else {
		            inviteLayout.setVisibility(View.GONE);
		            inviteLine.setVisibility(View.GONE);
		            DynamicFuncSettings.getInstance().setSupportInvite(context, false);
		        }
			}

			@Override
			public void onError(Exception e, Object caller) {
				e.printStackTrace();
			}
			
		}, "MeFragment");
    }

	/**
	 * Requests a fresh profile only while logged in; the result goes through userCallback, which
	 * updates the account, the cache and the header.
	 */
	public void readFindTag() {
		if (AccountManager.getInstance().isLoggedIn()) {
			FriendApi.getInstance().loadProfile(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken(), userCallback, null);
		}
	}

    @Override
	public void onClick(View view) {
		
        // The login state is read once per click, so every branch below sees the same value.
        AccountManager accountManager = AccountManager.getInstance();
        boolean accountIsOn = accountManager.isLoggedIn();
        switch (view.getId()) {
        case R.id.my_head_layout:
        	if(accountIsOn) {
        		// The numeric arguments are passed through unchanged to PersonalPageActivity.
        		PersonalPageActivity.start(context, accountManager.getUserId(), 8, -1);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_avatar:
        	if(accountIsOn) {
        		ModifyPersonalInfoActivity.start(getActivity());
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_post_layout:
        	if(accountIsOn) {
        		MyPublishActivity.start(context);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_repost_layout:
        	if(accountIsOn) {
        		MyRepostActivity.start(context);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_follow_layout:
        	if(accountIsOn) {
        		// getCurrentUser is assigned to a BaseUser variable here; only id and name are
        		// needed to open the following list.
        		BaseUser user = AccountManager.getInstance().getCurrentUser();
        		AttentionActivity.start(context, user.getId(), user.getName(), 0);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_fans_layout:
        	if (accountIsOn) {
        		// The follow-message request runs asynchronously, and the following list opens at
        		// once without waiting for it. Success posts a ScrollEvent, which this fragment
        		// handles by clearing the unread follow count and hiding the fans marker.
        		FriendApi.getInstance().sendFollowMessage(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken(), new BaseApi.ApiCallback<Boolean>(){

					@Override
					public void onSuccess(Boolean result, Object caller) {
						EventBus.getDefault().post(new Events.ScrollEvent());
					}

					@Override
					public void onError(Exception e, Object caller) {
						e.printStackTrace();
					}
        			
        		}, "MeFragment");
        		AttentionActivity.start(context, AccountManager.getInstance().getUserId(), AccountManager.getInstance().getCurrentUser().getName(), 1);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_messenger_layout:
        	if (accountIsOn) {
        		MessageCenterActivity.start(context);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_collection_layout:
        	if(accountIsOn) {
        		Intent intent = new Intent(context, MyFavoriteActivity.class);
        		startActivity(intent);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_drafts_layout:
        	// Drafts open without a login check, matching refreshDraftsBadge, which also counts
        	// local drafts for anonymous users.
        	DraftActivity.start(getActivity());
        	break;
        case R.id.my_credit_layout:
        	if (accountIsOn) {
        		CreditMallActivity.start(context, 0, 3);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_downloads_layout:
        	if (accountIsOn) {
        		// Counts are reset before the screen opens, but downloadsFailedView still shows
        		// the state from the last refresh. The first argument therefore reflects the badge
        		// the user just saw, and refreshDownloadsBadge afterwards redraws from the reset
        		// counts.
        		String userId = AccountManager.getInstance().getUserId();
        		DownloadStats.resetCounts(getActivity(), userId);
        		// 1 is added when the credit mall is enabled
        		int downloadFlag = 0;
        		if (DynamicFuncSettings.getInstance().isSupportMarket(getActivity())) {
        			downloadFlag = 1;
        		}
        		// Example: with the credit mall enabled the flag is 1 + 3 = 4, otherwise 0 + 3 =
        		// 3.
        		downloadFlag += 3;
        		if (downloadsFailedView.getVisibility() == View.VISIBLE) {
        			DownloadManagerActivity.start(getActivity(), 0, 0, downloadFlag);
        		} else {
        			DownloadManagerActivity.start(getActivity(), 1, 0, downloadFlag);
        		}
        		refreshDownloadsBadge();
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_purchase_layout:
        	if(accountIsOn) {
        		Intent intent = new Intent(context, MyPurchaseActivity.class);
        		startActivity(intent);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_wallet_layout:
        	if (accountIsOn) {
        		AnalyticsHelper.onEvent(context, "event_drawer_click_my_wallet");
                WalletActivity.start(context);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.my_invite_layout:
        	if (accountIsOn) {
        		AnalyticsHelper.onEvent(context, "event_drawer_click_invite_friends");
        		Intent intent = new Intent(context, InviteFriendsActivity.class);
        		startActivity(intent);
        	} else {
        		LoginActivity.start(context);
        	}
        	break;
        case R.id.settings_layout:
            // Settings is the only row besides drafts that opens without checking login.
            Intent intent = new Intent(context, SettingsActivity.class);
            startActivity(intent);
            break;
        case R.id.title_next_image:
        	if (accountIsOn) {
        		SignActivity.start(context, 0);
        	} else {
        		LoginActivity.start((Context) getActivity());
        	}
        	break;
        default:
            break;
        }
    }

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		rootView = inflater.inflate(R.layout.fragment_tab_me, container, false);
		
		initViews();
        loadDynamicFuncs();
		readFindTag();

		refreshMessengerBadge();
		refreshDraftsBadge();
		refreshDownloadsBadge();
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// rootView is cleared while the fragment stays registered for events until onDestroy;
		// loadDynamicFuncs' callback checks it for this window.
		super.onDestroyView();
		rootView = null;
	}
	
	/**
	 * Handled on the posting thread because it is onEvent, not onEventMainThread. It only redraws
	 * the follow count, from the shared current user.
	 */
	public void onEvent(SyncEvent syncEvent) {
		if (viewCreated && postCountView != null) {
			int followNum = AccountManager.getInstance().getCurrentUser().getFollowNum();
			followCountView.setText(String.valueOf(followNum));
		}
	}

	/**
	 * Posted on login or user refresh. It redraws all three badges, then, when logged in, fetches
	 * the profile again, reloads the avatar and switches the header to its logged-in view. Name
	 * and counters are filled later by userCallback.
	 */
	public void onEvent(UserEvent userEvent) {
		if (userEvent == null) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		refreshMessengerBadge();
		refreshDraftsBadge();
		refreshDownloadsBadge();
		if (AccountManager.getInstance().isLoggedIn()) {
			readFindTag();
			String avatarUrl = AccountManager.getInstance().getCurrentUser().getAvatarUrl();
			ImageLoader.getInstance().displaySized(avatarUrl, avatarView, avatarSize, avatarSize, ImageLoader.DEFAULT_OPTIONS);
			unloginView.setVisibility(View.INVISIBLE);
			loginView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resets the header to logged-out defaults, with zeros and placeholder texts. The badge
	 * refreshes that follow then hide the messenger and download badges, while the drafts badge
	 * switches to local drafts.
	 */
	public void onEvent(UserChangeEvent userChangeEvent) {
		if (userChangeEvent == null) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		Logger.debug("MeFragment", "收到用户下线的通知");
		loginView.setVisibility(View.INVISIBLE);
		unloginView.setVisibility(View.VISIBLE);
		avatarView.setImageResource(R.drawable.default_avatar);
		fansUpdateView.setVisibility(View.GONE);
		messengerDotView.setVisibility(View.GONE);
		nickNameView.setText(R.string.donot_know);
		signatureView.setText(R.string.no_sign);
		postCountView.setText("0");
		repostCountView.setText("0");
		followCountView.setText("0");
		fansCountView.setText("0");

		refreshMessengerBadge();
		refreshDraftsBadge();
		refreshDownloadsBadge();
	}
	
	/**
	 * Redraws only the follow and fans counts from the shared user, and only while views exist and
	 * someone is logged in.
	 */
	public void onEvent(PagingEvent pagingEvent) {
		if (viewCreated && postCountView != null && AccountManager.getInstance().isLoggedIn()) {
			User user = AccountManager.getInstance().getCurrentUser();
			followCountView.setText(String.valueOf(user.getFollowNum()));
			fansCountView.setText(String.valueOf(user.getFansNum()));
		}
	}
	
	/**
	 * Redraws the whole header from the current user, guarded by the inherited viewCreated flag
	 * and a bound view.
	 */
	public void onEvent(UserInfoUpdateEvent userInfoUpdateEvent) {
		if (userInfoUpdateEvent != null) {
			if (viewCreated && postCountView != null) {
				refreshUserInfo();
			}
		}
	}
	
	/**
	 * Delivered on the main thread because of the onEventMainThread name, so it may touch views
	 * directly. Events are ignored while logged out.
	 */
	public void onEventMainThread(DownloadStateEvent downloadStateEvent) {
		if (downloadStateEvent == null || getActivity() == null) {
			return;
		}
		AccountManager accountManager = AccountManager.getInstance();
		if (!accountManager.isLoggedIn()) {
			return;
		}
		// Only types 1 and 2 (finished, failed) change the badge. Progress events are ignored.
		if (downloadStateEvent.getType() == 1 ||
				downloadStateEvent.getType() == 2) {
			refreshDownloadsBadge();	
		}
	}
	
	public void onEventMainThread(DraftUpdate draftUpdate) {
		if (draftUpdate == null || getActivity() == null) {
			return;
		}
		
		refreshDraftsBadge();
	}
	
	/**
	 * For type 1 events there are two paths. When no reload is required, the badge is refreshed
	 * and the publish count is raised locally by one on both the shared user and the view, for
	 * example 5 becomes 6. Otherwise the whole profile is fetched again from the server.
	 */
	public void onEventMainThread(DraftItemEvent draftItemEvent) {
		if (draftItemEvent == null || getActivity() == null) {
			return;
		}
		if (draftItemEvent.getType() == 1) {
			if (!draftItemEvent.isReloadRequired()) {
				refreshDraftsBadge();
				AccountManager accountManager = AccountManager.getInstance();
				int publishNum = accountManager.getCurrentUser().getPublishNum();
				accountManager.getCurrentUser().setPublishNum(publishNum + 1);
				postCountView.setText(String.valueOf(publishNum + 1));
			} else {
				readFindTag();
			}
		}
	}
	
	/**
	 * Lowers the publish count by one on the shared user and the view, but never below zero.
	 * Example: 3 becomes 2, and 0 stays 0.
	 */
	public void onEventMainThread(CourseEvent courseEvent) {
		if (courseEvent == null || getActivity() == null) {
			return;
		}
		if (viewCreated && repostCountView != null && AccountManager.getInstance().isLoggedIn()) {
			AccountManager accountManager = AccountManager.getInstance();
			int publishNum = accountManager.getCurrentUser().getPublishNum();
			if(publishNum > 0) {
				accountManager.getCurrentUser().setPublishNum(publishNum - 1);
				postCountView.setText(String.valueOf(publishNum-1));
			}
		}
	}
	
	/**
	 * Same pattern as the CourseEvent handler, applied to the repost count: 1 becomes 0, and 0 is
	 * left unchanged.
	 */
	public void onEventMainThread(CourseItemEvent courseItemEvent) {
		if (courseItemEvent == null || getActivity() == null) {
			return;
		}
		if (viewCreated && repostCountView != null && AccountManager.getInstance().isLoggedIn()) {
			AccountManager accountManager = AccountManager.getInstance();
			int repostNum = accountManager.getCurrentUser().getRepostNum();
			if(repostNum > 0) {
				accountManager.getCurrentUser().setRepostNum(repostNum - 1);
				repostCountView.setText(String.valueOf(repostNum-1));
			}
		}
	}
	
	/**
	 * Redraws the repost count from the shared user without changing it.
	 */
	public void onEventMainThread(Events.TitleHolder titleHolder) {
		if (titleHolder == null || getActivity() == null) {
			return;
		}
		
		if (viewCreated && repostCountView != null && AccountManager.getInstance().isLoggedIn()) {
			AccountManager accountManager = AccountManager.getInstance();
			int repostNum = accountManager.getCurrentUser().getRepostNum();
			repostCountView.setText(String.valueOf(repostNum));
		}
	}

	/**
	 * This handler and the two below all just re-read the unread counts for the messenger row.
	 */
	public void onEventMainThread(Events.StartEvent event) {
		if (event == null || getActivity() == null) {
			return;
		}
		
		refreshMessengerBadge();
	}
	
	public void onEventMainThread(Events.FailureEvent event) {
		if (event == null || getActivity() == null) {
			return;
		}
		
		refreshMessengerBadge();
	}
	
	public void onEventMainThread(Events.ClickEvent event) {
		if (event == null || getActivity() == null) {
			return;
		}
		
		refreshMessengerBadge();
	}
	
	/**
	 * Posted after the follow message succeeds. It clears the unread follow count on the shared
	 * user so later refreshUserInfo calls keep the marker hidden, and hides the marker right away
	 * even when logged out.
	 */
	public void onEventMainThread(Events.ScrollEvent event) {
		if(event == null || getActivity() == null) {
			return;
		}
		
		if (AccountManager.getInstance().isLoggedIn()) {
			AccountManager.getInstance().getCurrentUser().setUnReadFollowMsg(0);
		}
		
		fansUpdateView.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		refreshDraftsBadge();
		refreshDownloadsBadge();
		refreshMessengerBadge();
		
		if(AccountManager.getInstance().isLoggedIn()) {
			String avatarUrl = AccountManager.getInstance().getCurrentUser().getAvatarUrl();
			ImageLoader.getInstance().displaySized(avatarUrl, avatarView, avatarSize, avatarSize, ImageLoader.DEFAULT_OPTIONS);
		}
	}
}
