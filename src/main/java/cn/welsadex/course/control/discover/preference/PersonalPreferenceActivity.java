/*
 * Hosts the interest-preference screen. onCreate attaches a PersonalPreferenceFragment into
 * content_frame, wires the title bar, sends users who are not logged in to LoginActivity, and
 * requests recommended categories with a callback that only logs the count. The "complete" title
 * action opens MainActivity, and the back key is routed to the fragment's readFindTag instead of
 * closing the screen.
 */
package cn.welsadex.course.control.discover.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.control.api.CourseApi;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.guide.likesetting.PersonalPreferenceFragment;
import cn.welsadex.course.control.guide.register.RegisterStepFragment;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.utils.Logger;

import java.util.List;

/**
 * 推荐类型用户页面
 */
public class PersonalPreferenceActivity extends BaseActivity {

    private TextView titleNextText;

    /**
     * Held as its RegisterStepFragment supertype; onKeyDown calls readFindTag on it.
     */
    RegisterStepFragment registerFragment;

    @Override
    protected String getStatisticTag() {
        return "PersonalPreferenceActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_interest_preference);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        registerFragment = new PersonalPreferenceFragment();
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost that it may be lost on restore.
        ft.replace(R.id.content_frame, registerFragment);
        ft.commitAllowingStateLoss();

        initViews();

        //如果未登陆跳转到登陆页面
        if(!AccountManager.getInstance().isLoggedIn()){
            // finish() only schedules closing; the statements below, including the category
            // request, still execute.
            LoginActivity.start(this);
            finish();
        }

        CourseApi.getInstance().getRecommendCategories(new PreferenceFetchListener(this), null);

    }

    private void initViews() {

        findViewById(R.id.title_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleNextText = (TextView) findViewById(R.id.title_next_text);
        titleNextText.setText(R.string.complete);
        titleNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting MainActivity does not close this screen.
                MainActivity.start(PersonalPreferenceActivity.this);
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalPreferenceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: the fragment decides what to do through readFindTag, and
        // default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (registerFragment!=null) {
                registerFragment.readFindTag();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only logs the outcome: the interest page loads and shows the categories itself.
     */
    static class PreferenceFetchListener implements BaseApi.ApiCallback<List<Category>> {

        /**
         * Reference used only to read the statistic tag for log messages.
         */
        private final PersonalPreferenceActivity activity;

        PreferenceFetchListener(PersonalPreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(List<Category> result, Object context) {
            // A null result is logged as zero categories.
            Logger.debug(activity.getStatisticTag(), "interests " + (result == null ? 0 : result.size()));
        }

        @Override
        public void onError(Exception e, Object context) {
            Logger.error(activity.getStatisticTag(), "interests not loaded");
        }
    }
}
