/*
 * Screen where a logged-in user picks favourite interest categories. onCreate closes the screen at
 * once for a logged-out user. Otherwise it wires the title bar and places a
 * PersonalPreferenceFragment in the content frame. The toolbar's back view and the system back key
 * both go to the fragment's readFindTag, and the toolbar's right text asks the fragment to submit
 * through onNextRequested.
 */
package cn.welsadex.course.control.guide.likesetting;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.guide.register.RegisterStepFragment;

/**
 *  喜欢设置页面
 */
public class PersonalPreferenceActivity extends BaseActivity {

    /**
     * Held as a RegisterStepFragment, so the activity only uses readFindTag and onNextRequested.
     * It stays null when the user was not logged in.
     */
    private RegisterStepFragment fragment;

    @Override
    protected String getStatisticTag() {
        return "PersonalPreferenceActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the fragment exists, back is handed to it instead of the default behaviour; only
        // without a fragment does the activity fall back to the platform handling.
        if (fragment != null) {
            fragment.readFindTag();
        } else {
            super.onBackPressed();
        }
    }

    private void bindTitleActions() {
        LImageRTextTitle toolbar = (LImageRTextTitle) findViewById(R.id.title_bar);
        // The right text's colour comes from a selector resource, so it can change with the view's
        // state.
        ColorStateList colorStateList = getResources().getColorStateList(R.color.selector_title_next_color);
        toolbar.getRightText().setTextColor(colorStateList);

        toolbar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment != null) {
                    fragment.readFindTag();
                }
            }
        });

        toolbar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment != null) {
                    fragment.onNextRequested();
                }
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalPreferenceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_interest_preference);

        if (!AccountManager.getInstance().isLoggedIn()) { //没有登录，则直接退出
            finish();
        } else {
            bindTitleActions();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = new PersonalPreferenceFragment();
            transaction.replace(R.id.content_frame, fragment);
            // commitAllowingStateLoss lets the transaction go through even if the activity state
            // was already saved, where commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }
}
