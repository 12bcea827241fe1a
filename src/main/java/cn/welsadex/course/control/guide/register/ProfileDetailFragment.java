package cn.welsadex.course.control.guide.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountStorage;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Second page of the profile flow: an optional signature for the pending user. An empty
 * signature moves on without a request; a sent one marks the flow as at the follow page.
 */
public class ProfileDetailFragment extends RegisterStepFragment {

    private EditText signatureInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_register_profile_detail, container, false);
        signatureInput = (EditText) rootView.findViewById(R.id.profile_detail_signature);
        return rootView;
    }

    @Override
    public String getPageName() {
        return "ProfileDetailFragment";
    }

    /**
     * Back on the page the flow started at leaves the flow.
     */
    @Override
    public void readFindTag() {
        getActivity().finish();
    }

    @Override
    public void onNextRequested() {
        final User user = AccountManager.getInstance().getPendingUser();
        final String signature = signatureInput.getText().toString().trim();
        if (user == null || TextUtils.isEmpty(signature)) {
            ((PerfectUserProfileActivity) getActivity()).goNext();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", user.getId());
        params.put("signature", signature);
        UserApi.getInstance().updateProfile(user.getToken(), params, null, new BaseApi.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, Object tag) {
                user.setSignature(signature);
                if (getActivity() == null || ((PerfectUserProfileActivity) getActivity()).hasDestroyed()) {
                    return;
                }
                AccountStorage.getInstance().saveRegisterProgress(getActivity(), user.getId(), 2);
                ((PerfectUserProfileActivity) getActivity()).goNext();
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (getActivity() == null || ((PerfectUserProfileActivity) getActivity()).hasDestroyed()) {
                    return;
                }
                ToastUtil.showToast(getActivity(), R.string.modify_failed);
            }
        }, null);
    }
}
