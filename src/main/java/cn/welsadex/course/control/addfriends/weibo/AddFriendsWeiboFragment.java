/*
 * Shows the logged-in user's Weibo contacts in a pull-to-refresh list and runs the Weibo
 * authorization and account-binding flow around it. Every load goes through loadFriends with a
 * float stage tag: 0.1F is a full load that switches state views, and 0.2F is a pull-to-refresh
 * that only ends the refresh animation. friendsCallback stores, sorts and displays the result, or
 * passes failures to handleLoadError, which may show a bind prompt or start re-authorization.
 * WeiboAuthCallback then either reloads with the new token or binds the account, and a successful
 * bind triggers another load. EventBus events restart a load, switch to the logged-out hint, or
 * update the adapter.
 */
package cn.welsadex.course.control.addfriends.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi3;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.domain.entity.addfriends.AddFriends;
import cn.welsadex.course.utils.FriendListManager;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

import de.greenrobot.event.EventBus;
import org.json.JSONObject;

/**
 * @description 从微博添加好友
 */
public class AddFriendsWeiboFragment extends StateViewFragment implements XListView.OnXListViewListener {

	private View rootView;
	private XListView listView;
	private AddFriendsWeiboAdapter adapter;
	private AddFriends friends;
	private com.sina.weibo.sdk.auth.sso.SsoHandler ssoHandler;
	private FriendListManager friendManager;
	/**
	 * Counts automatic re-authorizations after a 2205 load error; authorizeWeibo allows two of
	 * them, and onReload resets the count to 0.
	 */
	private int retryCount = 0;
	/**
	 * Set on the first onShow, so the initial load runs once per fragment instance rather than on
	 * every show.
	 */
	private boolean hasLoaded = false;
	
    private View hintBindView;
    private TextView hintText;
    private ImageView hintImage;

	/**
	 * Both loadFriends and WeiboAuthCallback use this callback; the stage tag comes back unchanged
	 * and must be a Float because both methods cast it.
	 */
	private BaseApi.ApiCallback<AddFriends> friendsCallback = new BaseApi.ApiCallback<AddFriends>() {

		public void onFriendsLoaded(AddFriends response, Object newStage) {
			// The response can arrive after the fragment has left its activity, and then no view
			// or adapter is touched.
			if(getActivity() != null){
				friends = response;
				friendManager.save(friends.getFriends());
				friendManager.save(friends.getStrangers());
				friendManager.save(friends.getUnregister());
				// Only a pull-to-refresh (stage 0.2F) calls listView.stopRefresh() here.
				if ((Float) newStage == 0.2F) {
					listView.stopRefresh();
				}
				friends.sort();//排序只能放在最后
				refreshList();
			}			
		}

		@Override
		public void onError(Exception error, Object stage) {
			error.printStackTrace();
			if(getActivity() != null){
				// The stage is cast back to Float, so every caller of loadFriends must pass a
				// float stage.
				handleLoadError(BaseApi.getErrorCode(error), (Float) stage);
			}
		}

		@Override
		public void onSuccess(AddFriends response, Object stage) {
			onFriendsLoaded(response, stage);
		}

	};

	private BaseApi.ApiCallback<JSONObject> bindCallback = new BaseApi.ApiCallback<JSONObject>() {

		// After a successful bind, a full 0.1F load runs so the newly linked contacts replace the
		// bind hint.
		public void onBound(JSONObject response, Object newStage) {
			loadFriends(0.1F);
		}

		@Override
		public void onError(Exception error, Object stage) {
			error.printStackTrace();
			// Each known bind error code gets its own tip; any other code gets the generic bind
			// failure tip, and the current state view is left as it is.
			switch (BaseApi.getErrorCode(error)) {
			case 1007:
				showTipsHeaderRes(R.string.add_friends_hint_bind_fail_wrong_platform, null);
				break;
			case 1008:
				showTipsHeaderRes(R.string.add_friends_hint_bind_fail_auth_fail, null);
				break;
			case 1015:
				showTipsHeaderRes(R.string.add_friends_hint_bind_fail_has_binded, null);
				break;
			default:
				showTipsHeaderRes(R.string.add_friends_hint_bind_fail, null);
				break;
			}
		}

		@Override
		public void onSuccess(JSONObject response, Object stage) {
			onBound(response, stage);
		}

	};

	@Override
	protected void onReload() {
		super.onReload();
		retryCount = 0;
		showLoading();
		loadFriends(0.1F);
	}

	/**
	 * Mode 1 comes from taps on the bind or API-error hint and always authorizes. Mode 2 is the
	 * automatic retry and is capped: the first two 2205 errors each start authorization, and a
	 * third only shows the failed state.
	 */
	private void authorizeWeibo(int modeType) {
		if (modeType == 1) {
			ssoHandler.authorize(new WeiboAuthCallback(modeType));
		} else if (modeType == 2 && retryCount < 2) {
			++retryCount;
			ssoHandler.authorize(new WeiboAuthCallback(modeType));
		} else {
			showFailed();
		}
	}

	private void handleLoadError(int errorCode, float stage) {
		// A failed pull-to-refresh keeps the current list and only ends the animation. A 0.1F
		// failure picks a state view by error code, and any other stage falls through to the
		// no-friends hint.
		if (stage == 0.2F) {
			listView.stopRefresh();
		} else if (stage == 0.1F) {
			switch (errorCode) {
			case 2202:
				showBindHint();
				break;

			case 2203:
			case 2204:
				showApiError();
				break;

			case 2205: // 重新获取微博token
				// The failed state is shown before the retry, so it stays on screen if
				// authorization is cancelled or the budget is spent.
				showFailed();
				authorizeWeibo(2);
				break;

			default:
				showFailed();
				listView.stopRefresh();
				break;
			}
		} else {
			showNoFriends();
		}

	}

	private void setupViews() {
		// 列表
		listView = (XListView) rootView.findViewById(R.id.listview);
        adapter = new AddFriendsWeiboAdapter(getActivity(), 5);
        listView.setAdapter(adapter);
        // Only pull-to-refresh is enabled, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // 加载状态
        initViews(rootView);
        
        // 绑定微博
        hintBindView = rootView.findViewById(R.id.content_hint_bind);
        hintImage = (ImageView) rootView.findViewById(R.id.content_hint_image);
        hintText = (TextView) rootView.findViewById(R.id.content_hint_text);
        // This is the default hint action. The show* methods below replace it with their own
        // listener.
        hintView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (AccountManager.getInstance().isLoggedIn()) {
					loadFriends(0.1F);
				} else {
					LoginActivity.start(view.getContext());
				}
			}
		});
        
        setContentView(listView);
	}

	private void loadFriends(float stage) {
		// When no one is logged in, no request is made.
		if(AccountManager.getInstance().isLoggedIn()) {
			// The network check only shows a toast; the request is sent anyway.
			NetworkUtil.checkNetworkAndShowToast(getActivity());
			// No token is passed here; WeiboAuthCallback calls this same method with a freshly
			// issued token.
			UserApi3.getInstance().loadWeiboFriends(null, friendsCallback, stage);
		} else {
			showNotLogin();
		}
	}

	private void refreshList() {
		showContent();
		adapter.setAddFriends(friends);
		adapter.notifyDataSetChanged();
	}

	private void showApiError() {
		// Unlike the not-logged-in and no-friends hints, this shows the bind view, and a tap
		// starts a mode 1 authorization that ends in binding.
		hintBindView.setVisibility(View.VISIBLE);
		hintText.setText(R.string.add_friends_hint_weibo_api_error);
		hintImage.setImageResource(R.drawable.add_friends_weibo_icon);
		hintView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				authorizeWeibo(1);
			}
		});
        
		showHint();
	}


	private void showBindHint() {
		hintBindView.setVisibility(View.VISIBLE);
		hintText.setText(R.string.add_friends_hint_bind_weibo);
		hintImage.setImageResource(R.drawable.add_friends_weibo_icon);
		hintView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				authorizeWeibo(1);
			}
		});
        
		showHint();
	}


	private void showNotLogin() {
		hintBindView.setVisibility(View.GONE);
		hintText.setText(R.string.not_login_tip);
		hintImage.setImageResource(R.drawable.loadfailed_icon);
		hintView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				LoginActivity.start(view.getContext());
			}
		});
		showHint();
	}


    private void showNoFriends() {
    	hintBindView.setVisibility(View.GONE);
    	hintText.setText(R.string.add_friends_hint_no_weibo_friends);
    	hintImage.setImageResource(R.drawable.add_friends_weibo_icon);
    	// Clearing the listener gives this hint no tap action.
    	hintView.setOnClickListener(null);
    	
    	showHint();
	}

    @Override
    public void onShow() {
    	super.onShow();
    	if(!hasLoaded){
    		hasLoaded = true;
    		showLoading();
    		loadFriends(0.1F);
    	}
    }
    
	@Override
	public void onRefresh() {
		loadFriends(0.2F);
	}

	@Override
	public void onLoadMore() {}
	
	@Override
	public String getPageName() {
		return "AddFriendsFromWeiboFragment";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the SSO activity result to the handler so WeiboAuthCallback can be called.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(getActivity(), new com.sina.weibo.sdk.auth.AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY",
				"http://www.baidu.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write"));
		// Registration lasts from onCreate to onDestroy, which spans the fragment's whole life
		// rather than just its view's.
		EventBus.getDefault().register(this);
		friendManager = FriendListManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.add_friend_weibo_fragment, container, false);
		setupViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

	public void onEvent(SyncEvent event) {
		// The adapter is null until onCreateView, but events can arrive from onCreate onwards.
		if (adapter != null) {
			adapter.handleFriendEvent(event);
		}
	}
	public void onEvent(UserEvent event){
		// 自动重新刷新
		showLoading();
		loadFriends(0.1F);
	}
	public void onEvent(UserChangeEvent event) {
		showNotLogin();
	}

	private final class WeiboAuthCallback implements com.sina.weibo.sdk.auth.WeiboAuthListener {
		/**
		 * The mode comes from authorizeWeibo. With 2 the new token reloads friends, and with 1 it
		 * binds the account; the constructor always overwrites the default.
		 */
		private int authType = 2;

		
		public WeiboAuthCallback(int modeType) {
			authType = modeType;
		}

		public void onCancel() {
			Logger.debug("AddFriendsFromWeiboFragment", "weibo login cancel");
			showTipsHeaderRes(R.string.auth_cancel, null);
		}

		public void onComplete(Bundle resultBundle) {
			com.sina.weibo.sdk.auth.Oauth2AccessToken token = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(resultBundle);
			// An invalid session logs the bundle's code and shows the auth error tip, and no retry
			// follows.
			if (token.isSessionValid()) {
				if (authType == 2) {
					// Stage 0.1F sends any error back through the full-load branch of
					// handleLoadError, where another 2205 uses up more of the retry budget.
					UserApi3.getInstance().loadWeiboFriends(token.getToken(), friendsCallback, 0.1F);
				} else if (authType == 1) {
					// The tag 1 is an Integer, which is fine because bindCallback never casts its
					// stage.
					UserApi.getInstance().bindThirdParty("weibo", token.getToken(), token.getUid(), bindCallback, 1);
				}
			} else {
				Logger.debug("AddFriendsFromWeiboFragment", "get weibo token fail " + resultBundle.getString("code"));
				showTipsHeaderRes(R.string.auth_error, null);
			}
		}

		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException exception) {
			exception.printStackTrace();
			Logger.debug("AddFriendsFromWeiboFragment", "weibo login excepton ");
			showTipsHeaderRes(R.string.auth_error, null);
		}

	}

}
