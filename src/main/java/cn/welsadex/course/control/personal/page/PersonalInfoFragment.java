/*
 * Shows a user's area, horoscope and signature as header views of a pull-to-refresh list, or a
 * forbidden hint when the profile isn't allowed. The user id and user travel in the argument
 * bundle: newInstance writes them, readFindTag copies them into fields on attach, and updateUser
 * rewrites them later. onCreateView builds the list and both headers before refreshProfile fills
 * them, so refreshProfile needs the views to exist first. A pull-to-refresh calls loadUser, whose
 * callback stores the fetched user, saves it through UserDao, redraws the profile and posts it on
 * the EventBus.
 */
package cn.welsadex.course.control.personal.page;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.picker.BirthdayPicker;
import cn.welsadex.course.common.widget.picker.RegionPicker;
import cn.welsadex.course.common.widget.textview.ExpandableTextView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.domain.dao.user.UserDao;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import de.greenrobot.event.EventBus;
import java.util.Calendar;

public class PersonalInfoFragment extends BaseFragment implements XListView.OnXListViewListener{

	private XListView listView;
	private View noContentHintView;
	private ImageView noContentHintImage;
	private TextView noContentHintText;

	private View infoLayout;
	private TextView areaText;
	private TextView ageText;
	private ExpandableTextView signatureText;

	/**
	 * Read back from the arguments by readFindTag and sent as the target id when the profile is
	 * reloaded.
	 */
	private String userId;
	/**
	 * May be null until the arguments carry a user or a load succeeds; refreshProfile then leaves
	 * the headers untouched.
	 */
	private BaseUser user;

	/**
	 * The keys "userid" and "user" must match the ones readFindTag and updateUser use.
	 */
	public static PersonalInfoFragment newInstance(String userId, BaseUser user) {
		PersonalInfoFragment personalPageFragment = new PersonalInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userid", userId);
		bundle.putParcelable("user", user);
		personalPageFragment.setArguments(bundle);
		return personalPageFragment;
	}

	private void readFindTag() {
		// Assumes arguments were set, as newInstance does; with none, getArguments returns null
		// and getString throws a NullPointerException.
		Bundle arguments = getArguments();
		userId = arguments.getString("userid");
		user = arguments.getParcelable("user");
	}

	/**
	 * Inflates with listView as parent but without attaching, so the layout params suit the list
	 * while addHeaderView does the adding. Because this runs before addPersonalInfoHeader, the
	 * hint sits above the info block. It starts hidden.
	 */
	private void addNoContentHeader() {
		View container = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_homepage_no_content_hint, listView, false);
		noContentHintView = container.findViewById(R.id.no_content_hint_view);
		noContentHintImage = (ImageView) container
				.findViewById(R.id.no_content_hint_imageview);
		noContentHintText = (TextView) container
				.findViewById(R.id.no_content_hint_textview);

		noContentHintImage.setImageResource(R.drawable.homepage_forbidden);
		noContentHintText.setText(R.string.homepage_forbidden_hint);
		ViewMarginUtils.setMargins(noContentHintView, 0,
				getResources().getDimensionPixelSize(R.dimen.personal_page_no_content_margin_top), 0,0);
		listView.addHeaderView(container);

		noContentHintView.setVisibility(View.GONE);
	}

	/**
	 * showNoContentHint and showPersonalInfo flip the two headers in opposite ways, so after
	 * either call exactly one of them is visible.
	 */
	private void showNoContentHint() {
		noContentHintView.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.GONE);
	}

	private void showPersonalInfo() {
		noContentHintView.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
	}

	private boolean isLoggedIn(){
		return AccountManager.getInstance().isLoggedIn();
	}

	private void addPersonalInfoHeader() {
		View container = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_personal_page_info, listView, false);
		infoLayout = container.findViewById(R.id.personal_page_info_layout);
		areaText = (TextView) container
				.findViewById(R.id.personal_page_info_area_text);
		ageText = (TextView) container.findViewById(R.id.personal_page_info_age_text);
		signatureText = (ExpandableTextView) container.findViewById(R.id.expand_text_view);

		listView.addHeaderView(container);
	}

	/**
	 * Does nothing when user is null. A user whose profile isn't allowed gets the hint; otherwise
	 * area, horoscope and signature are bound.
	 */
	private void refreshProfile(){
		if(user!=null){
			if(!user.isProfileAllowed()){
				showNoContentHint();
			} else {
				showPersonalInfo();
				bindArea();
				bindBirthDate();
				// An empty signature shows no_sign when the viewer is logged in and looking at
				// their own id, and default_signature when logged out or viewing someone else.
				if(TextUtils.isEmpty(user.getSignature())){
					if(this.isLoggedIn() && user.getId().equals(AccountManager.getInstance().getUserId())){
						signatureText.setText(getString(R.string.no_sign));
					} else {
						signatureText.setText(getString(R.string.default_signature));
					}
				} else {
					signatureText.setText(user.getSignature());
				}
			}
		}
	}

	private void bindArea(){
		// Country, state and city are all needed; if any is empty the area reads donot_know. Each
		// is parsed as an int code, so a non-numeric value throws NumberFormatException.
		if(!TextUtils.isEmpty(user.getCountry()) && !TextUtils.isEmpty(user.getState()) && !TextUtils.isEmpty(user.getCity())){
			int countryCode = Integer.parseInt(user.getCountry());
			int stateCode = Integer.parseInt(user.getState());
			int city = Integer.parseInt(user.getCity());
			String region = RegionPicker.getRegionText(getActivity(), countryCode, stateCode, city);
			areaText.setText(region);
		} else {
			areaText.setText(R.string.donot_know);
		}
	}

	private void bindBirthDate(){
		// A birth date of 0 counts as unknown, so an instant exactly at the epoch also shows
		// donot_know.
		if(user.getBirthDate() != 0){
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(user.getBirthDate());
	        int year = calendar.get(Calendar.YEAR);
	        // Calendar.MONTH is zero-based, so a March date gives 2 here and is passed on as 3.
	        int month = calendar.get(Calendar.MONTH)+1;
	        int day = calendar.get(Calendar.DAY_OF_MONTH);
	        String birth = BirthdayPicker.getHoroscope(getActivity(), year, month, day);
	        ageText.setText(birth);
		} else {
			ageText.setText(R.string.donot_know);
		}
	}

	/**
	 * With no argument bundle nothing changes. Otherwise the bundle is rewritten first so a later
	 * onAttach reads the new values; the profile is redrawn only once the inherited viewCreated
	 * flag is set, because the header views don't exist before that.
	 */
	public void updateUser(String userId, BaseUser user) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.putString("userid", userId);
			bundle.putParcelable("user", user);
			if (this.viewCreated) {
				this.readFindTag();
				this.refreshProfile();
			}
		}
	}

	// 请求用户信息
	private void loadUser() {
		// Logged-out viewers send a null viewer id.
		String loginedUserId = this.isLoggedIn()?AccountManager.getInstance().getUserId():null;
		FriendApi.getInstance().loadHomepageDefault(loginedUserId, this.userId, userCallback, 0.2f);
	}

	private BaseApi.ApiCallback<BaseUser> userCallback = new BaseApi.ApiCallback<BaseUser>() {
		@Override
		public void onSuccess(BaseUser result, Object id) {
			// The reply can arrive after the fragment is detached; without an activity there is no
			// context to save or draw with, so it is dropped.
			if (getActivity() == null) {
				return;
			}
			listView.stopRefresh();

			user = result;
			UserDao.saveUser(getActivity(), user);
			refreshProfile();
			// Other EventBus subscribers receive the fetched user wrapped in Events.UserHolder.
			EventBus.getDefault().post(new Events.UserHolder(user));
		}

		@Override
		public void onError(Exception exception, final Object id) {
			exception.printStackTrace();
			listView.stopRefresh();
		}
	};

	@Override
	public String getPageName() {
		return "PersonalInfoFragment";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.readFindTag();
		Logger.debug("FeedFragment", " onAttach to activity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without an activity no headers are built and the superclass view is returned as is.
		if (getActivity() == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		// The superclass view is discarded; the fragment returns its own inflated layout.
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.debug("FeedFragment", " onCreate view ");

		View rootView = inflater.inflate(R.layout.fragment_personal_page_info, container, false);

		listView = (XListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
		this.addNoContentHeader();
		this.addPersonalInfoHeader();
		// The adapter has no rows, so the list shows only its two headers.
		listView.setAdapter(new EmptyAdapter());
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

        // Fills the headers from the user read on attach, before any refresh has run.
        refreshProfile();

		return rootView;
	}

	private class EmptyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

	@Override
	public void onRefresh() {
		// Each pull-to-refresh requests the user again; the callback calls stopRefresh on both
		// success and error.
		this.loadUser();
	}

	/**
	 * Kept empty; pull-to-load is switched off in onCreateView.
	 */
	@Override
	public void onLoadMore() {
	}
}
