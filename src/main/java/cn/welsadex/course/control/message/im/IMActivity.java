/*
 * Shows the IM kit's conversation list in a one-page ViewPager. onCreate turns chat notifications
 * off before the usual setup, then wires the title bar and the pager. The adapter returns the
 * ConversationListFragment recorded by onFragmentAttached, or creates one. finish starts
 * MainActivity when no instance of it is recorded, and start does nothing for users who are not
 * logged in.
 */
package cn.welsadex.course.control.message.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.setting.ChatSettings;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * 聊天主页面
 */
public class IMActivity extends BaseActivity implements View.OnClickListener, FragmentHost {

    private LImageRTextTitle titleBar;
    private ViewPager viewPager;

    private ConversationPagerAdapter pagerAdapter;
    /**
     * Set either when a ConversationListFragment attaches to this host or when the adapter first
     * creates one; getItem returns this same instance.
     */
    private ConversationListFragment conversationFragment;

    private void initViews(){
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(this);
        // The right text action is not used on this screen, so it is hidden.
        titleBar.getRightText().setVisibility(View.GONE);
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected String getStatisticTag() {
        return "IMActivity";
    }

    public static void start(Context context) {

        // Callers get no feedback when the user is logged out; the screen simply does not open.
        if (!AccountManager.getInstance().isLoggedIn()){
            return;
        }
        Intent intent = new Intent(context, IMActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

        if (fragment instanceof ConversationListFragment){
            conversationFragment = (ConversationListFragment) fragment;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getBackView()){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //进入聊天页面关闭
        ChatSettings.getInstance(getApplicationContext()).setNotificationEnabled(false);

        // Notifications are turned off before super.onCreate, so they are already off by the time
        // the base setup runs.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_im);

        initViews();

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new ConversationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void finish() {
        // A null MainActivity.instance is taken to mean the main screen is not running, so it is
        // started before this one closes.
        if (MainActivity.instance == null) {
            MainActivity.start(this);
        }
        super.finish();
    }

    private  class ConversationPagerAdapter extends FragmentPagerAdapter{

        public ConversationPagerAdapter( FragmentManager fm ) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A single page: the conversation list.
            return 1;
        }

        @Override
        public Fragment getItem( int position ) {

            if (conversationFragment == null) {
                conversationFragment = new ConversationListFragment();
            }

            return conversationFragment;
        }
    }


}
