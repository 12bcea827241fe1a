// Stand-in for the RongCloud IM kit's ConversationFragment: the chat of one conversation. No IM
// server here: it lists the messages sent in this conversation during the run (kept in memory by
// target id) and sends what is typed, unless the host screen says the user is blocked (1) or may not
// send (0); a line says when the host could not reach the message service.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment {

    private static final Map<String, List<String>> SENT = new HashMap<String, List<String>>();

    private int imPermission = -1;
    private int block = -1;
    private boolean showServiceErrorTips;

    private TextView tipsView;
    private EditText inputView;
    private ArrayAdapter<String> adapter;

    public void setIMPermisssion(int permission) {
        this.imPermission = permission;
    }

    public void setIsBlock(int block) {
        this.block = block;
    }

    public void setShowServiceErrorTips(boolean show) {
        this.showServiceErrorTips = show;
        if (tipsView != null) {
            tipsView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        tipsView = new TextView(getActivity());
        tipsView.setText("消息服务暂不可用");
        tipsView.setVisibility(showServiceErrorTips ? View.VISIBLE : View.GONE);
        root.addView(tipsView);

        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, messages());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        inputView = new EditText(getActivity());
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        return root;
    }

    /** Sends the typed text; false when nothing was typed or the user is blocked or may not send. */
    private boolean send() {
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text) || block == 1 || imPermission == 0) {
            return false;
        }
        messages().add(text);
        adapter.notifyDataSetChanged();
        inputView.setText(null);
        return true;
    }

    private List<String> messages() {
        Uri data = getActivity().getIntent().getData();
        String targetId = data == null ? null : data.getQueryParameter("targetId");
        synchronized (SENT) {
            List<String> list = SENT.get(targetId);
            if (list == null) {
                list = new ArrayList<String>();
                SENT.put(targetId, list);
            }
            return list;
        }
    }
}
