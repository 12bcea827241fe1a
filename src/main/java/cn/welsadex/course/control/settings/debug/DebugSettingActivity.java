/*
 * Screen hosting the debug settings: it sets the activity_debug_settings layout, makes the title's
 * back image finish the activity, and places a new DebugSettingFragment in R.id.content.
 */
package cn.welsadex.course.control.settings.debug;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;

public class DebugSettingActivity extends BaseActivity {

    @Override
    protected boolean hasFragment() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        bindBackButton();
        // savedInstanceState is not checked, so after recreation a fresh fragment replaces
        // whichever one the framework restored.
        DebugSettingFragment fragment = new DebugSettingFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content, fragment);
        trans.commit();
    }

    private void bindBackButton() {
        // The layout must contain title_back_image; otherwise findViewById returns null and the
        // next call throws.
        View titleBack = findViewById(R.id.title_back_image);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugSettingActivity.this.finish();
            }
        });
    }
    @Override
    protected String getStatisticTag() {
        return "DebugSettingActivity";
    }
}
