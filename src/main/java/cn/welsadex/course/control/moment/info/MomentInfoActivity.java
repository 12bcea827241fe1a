/*
 * Shows a moment's introduction: its title and description, the creator's profile, a grid of
 * members and a count of newcomers. onCreate reads the intent and any cached MomentInfo from
 * MomentCache. Each onResume then binds the cached copy and refreshes it with state 0.2f; with
 * nothing cached, it shows the loading view and loads with 0.1f. loadCallback saves every response
 * back to MomentCache, parses it with Gson into the moment field and rebinds the views. The state
 * float travels as the callback argument and decides which view or toast a success or failure
 * produces.
 */
package cn.welsadex.course.control.moment.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.moment.MomentCache;
import cn.welsadex.course.control.moment.member.MomentMemberActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.moment.MomentInfo;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Description: 项目详情介绍页
 */
public class MomentInfoActivity extends LoadSwipeBackActivity implements View.OnClickListener {

    private TextView infoText;
    private TextView detailText;
    private MomentMemberAdapter memberAdapter;
    private MomentInfo moment;
    private String momentId;
    private TextView nameText;
    private TextView signText;
    private ImageView avatarImage;
    private ImageView verifyImage;
    private GridView memberGrid;
    private TextView totalMemberText;
    private TextView newUserNumText;
    private View allMemberView;
    private int avatarSize;

    private BaseApi.ApiCallback<JSONObject> loadCallback = new BaseApi.ApiCallback<JSONObject>() {

        @Override
        public void onSuccess(JSONObject response, Object arg) {
            if (response != null) {
                float state = (Float) arg;
                // Caching the raw response before parsing lets the next visit bind it at once.
                MomentCache.saveMomentInfo(getApplication(), momentId, response.toString());
                Gson gson = new Gson();
                moment = gson.fromJson(response.toString(), MomentInfo.class);
                if (0.1f == state) {
                    showDataView();
                }
                bindMoment();
            }
        }

        @Override
        public void onError(Exception e, Object arg) {
            // Failures arriving after the activity is destroyed are ignored.
            if (!mIsDestroyed) {
                e.printStackTrace();
                // Error code 3015 closes the screen with a toast in any state. Other failures only
                // toast on a refresh, where data is already showing, and show the failed view on a
                // first load.
                if (BaseApi.getErrorCode(e) == 3015) {
                    // 项目已删除
                    ToastUtil.showToast(getApplication(), R.string.moment_deleted);
                    finish();
                } else {
                    float state = (Float) arg;
                    if (0.2f == state) {
                        ToastUtil.showToast(getApplication(), R.string.moment_info_refresh_fail);
                    } else if (0.1F == state) {
                        showFailedView();
                    }
                }
            }
        }
    };

    /**
     * The network toast is shown only for a first load. The request is sent in either state, with
     * the state forwarded as the callback argument.
     */
    private void loadMoment(final float state) {
        if (0.1f == state) {
            NetworkUtil.checkNetworkAndShowToast(getApplication());
        }
        MomentApi.getInstance().getIntro(momentId, loadCallback, state);
    }

    public static void start(Context context, String momentId) {
        Intent intent = new Intent(context, MomentInfoActivity.class);
        intent.putExtra("moment_id", momentId);
        context.startActivity(intent);
    }

    /**
     * Runs before initViews because the member adapter built there needs momentId; bindMoment
     * later uses avatarSize.
     */
    private void readIntent() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.moment_info_avatar_width);
        momentId = getIntent().getExtras().getString("moment_id");
    }

    private void initViews() {
        findViewById(R.id.title_back_image).setOnClickListener(this);
        infoText = (TextView) findViewById(R.id.moment_info);
        detailText = (TextView) findViewById(R.id.moment_detail);
        findViewById(R.id.creator_layout).setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.username);
        signText = (TextView) findViewById(R.id.sign);
        avatarImage = (ImageView) findViewById(R.id.avatar_image);
        verifyImage = (ImageView) findViewById(R.id.verify_image);
        totalMemberText = (TextView) findViewById(R.id.moment_total_member);
        memberGrid = (GridView) findViewById(R.id.listView);
        newUserNumText = (TextView) findViewById(R.id.moment_new_user_num);
        allMemberView = findViewById(R.id.moment_get_all_member);
        allMemberView.setOnClickListener(this);
        newUserNumText = (TextView) findViewById(R.id.moment_new_user_num);
        bindViews();
        setDataView(findViewById(R.id.data_layout));
        memberAdapter = new MomentMemberAdapter(this, momentId);
        memberGrid.setAdapter(memberAdapter);
    }

    /**
     * Runs on every onResume with a cached moment and after each response. Each visibility below
     * is therefore set in both directions, not only hidden.
     */
    private void bindMoment() {
        if (moment != null) {
            infoText.setText(moment.getTitle());
            detailText.setText(moment.getDescription());
            BaseUser user = moment.getUser();
            ImageLoader.getInstance().displayAtWidth(user.getAvatarUrl(), avatarImage, avatarSize, ImageLoader.DEFAULT_OPTIONS);
            BaseUser.setVerifyView(verifyImage, user.isProvider(), user.getId(), R.drawable.icon_verify);
            nameText.setText(user.getName());
            String sign = TextUtils.isEmpty(user.getSignature()) ? getString(R.string.default_signature) : user
                    .getSignature();
            signText.setText(sign);
            int userNo = moment.getUserNo();
            if (userNo <= 0) {
                totalMemberText.setVisibility(View.GONE);
                memberGrid.setVisibility(View.GONE);
            } else {
                totalMemberText.setVisibility(View.VISIBLE);
                memberGrid.setVisibility(View.VISIBLE);
            }
            totalMemberText.setText(getString(R.string.moment_info_member, userNo));
            if (userNo > 0) {
                // The grid height follows the member count. For example, 3 members get the one-row
                // height and 6 get the two-row height; no larger height is ever chosen.
                ViewGroup.LayoutParams layoutParams = memberGrid.getLayoutParams();
                if (userNo > 4) {
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.moment_info_member_row2);
                } else {
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.moment_info_member_row1);
                }
                memberGrid.setLayoutParams(layoutParams);
                memberAdapter.setMembers(moment.getMomentUsers());
                memberAdapter.notifyDataSetChanged();
            }
            // The link to the full member list appears only above 8 members: 9 shows it, 8 hides
            // it.
            allMemberView.setVisibility(moment.getUserNo() > 8 ? View.VISIBLE : View.GONE);
            // Newcomer badge: 150 shows "99+", 42 shows "42", and 0 or less hides it. It is made
            // visible first so a badge hidden by an earlier bind reappears.
            String newUserNum = String.valueOf(moment.getNewlyEnterNo());
            newUserNumText.setVisibility(View.VISIBLE);
            if (moment.getNewlyEnterNo() > 99) {
                newUserNum = "99+";
            } else if (moment.getNewlyEnterNo() <= 0) {
                newUserNumText.setVisibility(View.GONE);
            }
            newUserNumText.setText(newUserNum);
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        showLoadingView();
        loadMoment(0.1f);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back_image:
                onBackPressed();
                break;
            case R.id.creator_layout:
                // 跳到个人主页
                if (moment != null && moment.getUser() != null) {
                    PersonalPageActivity.start(v.getContext(), moment.getUser().getId(),
                            21, momentId, null, 0, -1);
                }
                break;
            case R.id.moment_get_all_member:
                MomentMemberActivity.start(v.getContext(), momentId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        setContentView(R.layout.moment_info_activity);
        initViews();
        // Only reads the cache here; onResume decides between showing it and loading, so every
        // return to this screen also fetches again.
        moment = MomentCache.getMomentInfo(this, momentId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (moment != null) {
            showDataView();
            bindMoment();
            loadMoment(0.2f);
        } else {
            showLoadingView();
            loadMoment(0.1f);
        }
    }

    @Override
    protected String getStatisticTag() {
        return "MomentInfoActivity";
    }
}
