package cn.welsadex.course.control.account.wallet.redenvelope;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.control.events.RedEnvelopeEvent;
import cn.welsadex.course.domain.entity.RedEnvelopeEntity;
import cn.welsadex.course.domain.entity.RedEnvelopePage;
import cn.welsadex.pay.util.MoneyUtils;

/**
 * The red-envelope tab of the old wallet: the envelopes redeemed while it is open (each
 * RedEnvelopeEvent) with their summed balance, in yuan.
 */
public class RedEnvelopeFragment extends BaseFragment {

    private final RedEnvelopePage page = new RedEnvelopePage();
    private TextView balanceText;
    private ArrayAdapter<String> adapter;

    @Override
    public String getPageName() {
        return "RedEnvelopeFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_red_envelope, container, false);
        balanceText = (TextView) view.findViewById(R.id.red_envelope_balance);
        ListView listView = (ListView) view.findViewById(R.id.red_envelope_list);
        listView.setEmptyView(view.findViewById(R.id.red_envelope_empty));
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        showPage();
        return view;
    }

    public void onEventMainThread(RedEnvelopeEvent event) {
        RedEnvelopeEntity envelope = event.getEnvelope();
        if (envelope == null) {
            return;
        }
        page.getRedEnvelopeList().add(envelope);
        page.setRedEnvelopeBalance(page.getRedEnvelopeBalance() + envelope.getBalance());
        showPage();
    }

    private void showPage() {
        if (!viewCreated) {
            return;
        }
        balanceText.setText(MoneyUtils.format(MoneyUtils.divide(page.getRedEnvelopeBalance(), 100.0, 4)));
        adapter.clear();
        for (RedEnvelopeEntity envelope : page.getRedEnvelopeList()) {
            adapter.add(getString(R.string.red_envelope_item, envelope.getTitle(),
                    MoneyUtils.format(MoneyUtils.divide(envelope.getAmount(), 100.0, 4))));
        }
    }
}
