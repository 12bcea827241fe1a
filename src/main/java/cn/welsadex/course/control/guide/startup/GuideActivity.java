package cn.welsadex.course.control.guide.startup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.welsadex.course.R;

/** The startup guide shown once per guide version (SplashActivity); its last page goes on to the app. */
public class GuideActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new GuidePage4Fragment());
        ((ViewPager) findViewById(R.id.guide_pager)).setAdapter(adapter);
    }
}
