/*
 * Renders balance-history rows, each with a type label, a signed amount and a formatted time. The
 * list is held by reference from setEntities, so callers must call notifyDataSetChanged after
 * changing it. getCount and getItem treat a null list as empty.
 */
package cn.welsadex.course.control.wallet.balance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.welsadex.pay.util.MoneyUtils;
import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.BalanceEntity;
import cn.welsadex.course.utils.TimeUtils2;

import java.util.List;

public class BalanceAdapter extends BaseAdapter {

	private List<BalanceEntity> entities;
	private Context context;

	public BalanceAdapter(Context context) {
		this.context = context;
	}

	public void setEntities(List<BalanceEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities == null ? null : entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent but without attaching keeps the row's layout params. The
			// holder goes into the view tag so recycled rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.balance_history_list_item, parent, false);
			holder = new ViewHolder();
			holder.payTypeText = (TextView) convertView.findViewById(R.id.balance_pay_type);
			holder.payAmountText = (TextView) convertView.findViewById(R.id.balance_pay_amount);
			holder.payTimeText = (TextView) convertView.findViewById(R.id.balance_pay_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String amount;

		// getView only runs for positions below getCount, so entities is non-null here.
		BalanceEntity entity = entities.get(position);

		// Amounts are stored in hundredths and divided by 100 at scale 4 before formatting; for
		// example, a payAmount of 1250 becomes 12.5 before MoneyUtils.format renders it.
		amount = MoneyUtils.format(MoneyUtils.divide(entity.getPayAmount(), 100.0, 4));

		// recharge and rollback get a plus sign and course gets a minus; any other type shows the
		// unsupported label with the amount unsigned. getPayType must be non-null here.
		if (entity.getPayType().equals("recharge")) {
			holder.payTypeText.setText(context.getString(R.string.recharge));
			amount = "+" + amount;
		} else if (entity.getPayType().equals("course")) {
			holder.payTypeText.setText(context.getString(R.string.pay));
			amount = "-" + amount;
		} else if (entity.getPayType().equals("rollback")) {
			holder.payTypeText.setText(context.getString(R.string.rollback));
			amount = "+" + amount;
		} else {
			holder.payTypeText.setText(context.getString(R.string.not_yet_support_order_type));
		}

		holder.payAmountText.setText(amount);
		holder.payTimeText.setText(TimeUtils2.formatTime(context,entity.getPayTime()));
		return convertView;
	}

	private final class ViewHolder {
		public TextView payTypeText;
		public TextView payAmountText;
		public TextView payTimeText;
	}

}
