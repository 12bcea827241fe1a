/*
 * Shows the account balance and a paged history of balance changes. Two independent requests feed
 * it: BalanceTask fetches the current amount through the job manager, and UserApi.loadBalance
 * fetches history pages of 20, offset by the rows already shown. loaderReady and dataLoaded track
 * whether each has succeeded, and whichever finishes second calls showContent. A CountEvent posted
 * after a recharge refreshes the amount and prepends a local recharge row.
 */
package cn.welsadex.course.control.wallet.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import cn.welsadex.pay.util.MoneyUtils;
import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountStorage;
import cn.welsadex.course.control.api.BaseApi.ApiCallback;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.eventbus.BalanceTask;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.events.CountEvent;
import cn.welsadex.course.domain.entity.BalanceEntity;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class BalanceFragment extends StateViewFragment implements XListView.OnXListViewListener {

	/**
	 * Passed as the type of a history request, then compared with == in the callbacks against
	 * these same constants.
	 */
	private static final Integer RESET_LOAD = 0;
	private static final Integer LOAD_MORE = 1;

	private TextView amountText;
	private Button rechargeButton;
	private XListView listView;
	private BalanceAdapter adapter;
	private List<BalanceEntity> entities;

	/**
	 * Latest amount returned by the balance task, also written to AccountStorage.
	 */
	private int lastAmount;
	private boolean loaderReady = false;
	private boolean dataLoaded = false;
	private BalanceTask balanceLoader;
	private BalanceTask.Listener loaderListener;

	private void showAmount(int amount) {
		amountText.setText(MoneyUtils.format(MoneyUtils.divide(amount, 100.0, 4)));
	}

	/**
	 * Restarts only what has not yet succeeded. For example, if the balance task failed but
	 * history loaded, only the task runs again.
	 */
	private void reload(Integer type) {
		showLoading();

		if (!loaderReady)
			startLoader();

		if (!dataLoaded)
			requestBalances(type);
	}

	private void requestBalances(final Integer type) {
		// The offset is the number of rows already shown, and the range asks for the next 20;
		// after 40 rows, the request covers 40 to 60.
		int offset = 0;
		if (adapter != null)
			offset = adapter.getCount();
		// With no current user, nothing is requested and no callback runs.
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			UserApi.getInstance().loadBalance(user.getId(), user.getToken(), new ApiCallback() {

				public void loadSuccess(List<BalanceEntity> t, Object extra) {
					// The fragment may be detached by the time the response arrives.
					if (getActivity() == null)
						return;

					dataLoaded = true;

					if (entities == null)
						entities = new ArrayList<BalanceEntity>();

					if (adapter == null) {
						adapter = new BalanceAdapter(getActivity());
						listView.setAdapter(adapter);
					}

					entities.addAll(t);
					adapter.setEntities(entities);
					adapter.notifyDataSetChanged();

					// A full page of 20 means more rows may exist, so load-more stays enabled; a
					// shorter page turns it off.
					listView.setPullLoadEnable(t.size() == 20 ? true : false);

					// Only a reset load switches to content, and only once the balance task has
					// also succeeded; otherwise the balance listener makes the switch when it
					// finishes.
					if (type == RESET_LOAD && loaderReady)
						showContent();
				}

				@Override
				public void onError(Exception ex, Object extra) {
					// A failed further page leaves the history already shown in place; the footer
					// offers the retry.
					if (type == LOAD_MORE) {
						listView.showLoadMoreFailed();
						return;
					}
					// Clearing the flag makes the next reload request the history again.
					dataLoaded = false;
					showFailed();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object t, Object extra) {
					loadSuccess((List<BalanceEntity>) t, extra);
				}
			}, offset, offset + 20, "BalanceFragment");
		}
	}

	private void startLoader() {
		// The listener is created once and reused by every task that startLoader builds.
		if (loaderListener == null)
			loaderListener = new BalanceTask.Listener() {
				@Override
				public void onSuccess(int amount) {
					// The fragment may already be detached when the task finishes.
					if (getActivity() == null)
						return;

					loaderReady = true;

					// 保存余额
					lastAmount = amount;
					AccountStorage.getInstance().saveBalance(getActivity(), lastAmount);
					showAmount(amount);
					if (dataLoaded)
						showContent();
				}

				@Override
				public void onError(Throwable e) {
					e.printStackTrace();
					// Clearing the flag lets a later reload start the task again.
					loaderReady = false;
					showFailed();
				}
			};

		// Each call builds a new task. It is queued only when NetworkUtil.checkNetworkAndShowToast
		// returns true.
		balanceLoader = new BalanceTask(getActivity(), AccountManager.getInstance().getUserId());
		balanceLoader.setListener(loaderListener);
		if (NetworkUtil.checkNetworkAndShowToast(getActivity()))
			JobManagerHolder.getInstance().addJob(balanceLoader);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public String getPageName() {
		return "BalanceFragment";
	}

	@Override
	protected void onReload() {
		if (NetworkUtil.checkNetworkAndShowToast(getActivity()))
			reload(RESET_LOAD);
	}

	@Override
	public void onLoadMore() {
		// Appends the next page after the rows already shown, without switching to the loading
		// state.
		requestBalances(LOAD_MORE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with EventBus.getDefault().unregister(this) in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_balance, container, false);

		amountText = (TextView) view.findViewById(R.id.account_amount_textview);
		rechargeButton = (Button) view.findViewById(R.id.recharge_btn);
		listView = (XListView) view.findViewById(R.id.redenvelope_listview);

		initViews(view);

		setContentView(view.findViewById(R.id.balance_data_view));

		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		// The stored balance is shown until the task returns, as hundredths divided into a float;
		// for example, 1250 shows as 12.5.
		int balance = AccountStorage.getInstance().getBalance(getActivity());
		amountText.setText(Float.toString((float) balance / 100));

		rechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ReChargeActivity.class);
				getActivity().startActivity(intent);
			}
		});

		// Starts both the balance task and the first history page.
		reload(RESET_LOAD);

		Logger.info("BalanceFragment", " onCreate view");

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(CountEvent event) {
		// Shows the stored balance at once, then startLoader fetches the current amount from the
		// server.
		int balance = AccountStorage.getInstance().getBalance(getActivity());
		AccountStorage.getInstance().saveBalance(getActivity(), balance);
		showAmount(balance);

		startLoader();

		// Builds a local row from the event's count and the current time, so the new recharge
		// appears without reloading. adapter is set together with entities in loadSuccess, so it
		// is non-null whenever entities is.
		BalanceEntity entity = new BalanceEntity();
		entity.setPayAmount(event.getCount());
		entity.setPayType("recharge");
		entity.setPayTime(System.currentTimeMillis());

		if (entities != null) {
			entities.add(0, entity);
			adapter.setEntities(entities);
			adapter.notifyDataSetChanged();
		}
	}

}
