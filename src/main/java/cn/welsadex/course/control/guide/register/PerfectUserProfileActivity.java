/*
 * Hosts a three-page registration flow in a ViewPager: the profile page, a detail page and the
 * follow-providers page, in that order. The title bar's next button forwards to the current page's
 * onNextRequested, and pages move forward through goNext. Back and the title back arrow step one
 * page back, but on the page the flow started on they ask that page to confirm leaving. The
 * starting page comes from the progress extra, so a resumed registration can open past earlier
 * pages, and callers start it for a result with request code 1433.
 */
package cn.welsadex.course.control.guide.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.TrackedActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.Events.ShareEvent;
import cn.welsadex.course.control.guide.startup.GuidePagerAdapter;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

public class PerfectUserProfileActivity extends TrackedActivity implements FragmentHost {

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private TextView nextText;

    /**
     * Page fragments, filled in by onFragmentAttached as fragments attach and otherwise created in
     * onCreate.
     */
    private RegisterPerfectProfileFragment profileFragment;
    private ProfileDetailFragment extraFragment;
    private FollowProvidersFragment followFragment;

    /**
     * Index of the first page, taken from the progress extra; going back from this page is handled
     * by the page rather than the pager.
     */
    private int startPage = 0;

    /**
     * Stores user as the pending user before launching, since the pages read it from there;
     * progress selects the first page.
     */
    public static void startWithUser(Activity context, int progress, User user) {
        AccountManager.getInstance().setPendingUser(user);
        Intent intent = new Intent(context, PerfectUserProfileActivity.class);
        intent.putExtra("progress", progress);
        context.startActivityForResult(intent, 1433);
    }

    /**
     * Passes the credentials as extras. No progress extra is set, so the flow opens at page 0.
     */
    public static void startWithAccount(Activity context, String account, String pwd, String captcha) {
        Intent intent = new Intent(context, PerfectUserProfileActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("pwd", pwd);
        intent.putExtra("captcha", captcha);
        context.startActivityForResult(intent, 1433);
    }

    /**
     * Passes third-party profile data as extras. No progress extra is set here either, so the flow
     * opens at page 0.
     */
    public static void startWithProfile(Activity context, String name, String avatar, boolean gender, String pToken, String pId, String pType) {
        Intent intent = new Intent(context, PerfectUserProfileActivity.class);
        intent.putExtra("username", name);
        intent.putExtra("avatarUrl", avatar);
        intent.putExtra("gender", gender);
        intent.putExtra("pToken", pToken);
        intent.putExtra("pId", pId);
        intent.putExtra("platform", pType);
        context.startActivityForResult(intent, 1433);
    }

    private void initTitleBar() {
        this.findViewById(R.id.title_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPrevious();
            }
        });
        ((TextView) this.findViewById(R.id.title_title_text)).setText(R.string.perfect_info);
        nextText = ((TextView) this.findViewById(R.id.title_next_text));
        nextText.setText(R.string.next_step);
        // Next is handled by whichever page is current, and that page must be a
        // RegisterStepFragment.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegisterStepFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).onNextRequested();
            }
        });
    }

    private void goPrevious() {
        if (viewPager != null) {
            // Back from the starting page calls that page's readFindTag, which on the follow page
            // shows an exit confirmation; from any later page it moves one page back.
            if (viewPager.getCurrentItem() == startPage) {
                ((RegisterStepFragment) pagerAdapter.getItem(startPage)).readFindTag();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
            updateNextButton();
        }
    }

    private void updateNextButton() {
        nextText.setEnabled(true);
        // Index 2 is the follow page, the last one added in onCreate, and there the button reads
        // complete.
        switch (viewPager.getCurrentItem()) {
            case 2:
                nextText.setText(R.string.complete);
                break;
            default:
                nextText.setText(R.string.next_step);
                break;
        }
    }

    public TextView getNextText() {
        return nextText;
    }

    /**
     * Keeps references to page fragments as they attach, so onCreate reuses them instead of
     * creating new ones.
     */
    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof RegisterPerfectProfileFragment) {
            profileFragment = (RegisterPerfectProfileFragment) fragment;
        } else if (fragment instanceof ProfileDetailFragment) {
            extraFragment = (ProfileDetailFragment) fragment;
        } else if (fragment instanceof FollowProvidersFragment) {
            followFragment = (FollowProvidersFragment) fragment;
        }
    }

    public void goNext() {
        // Hides the keyboard before changing page so it does not stay open over the next page.
        if (viewPager != null && viewPager.getCurrentItem() != pagerAdapter.getCount()) {
            KeyboardUtils.hideKeyboard(this);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            updateNextButton();
        }
    }

    @Override
    protected String getStatisticTag() {
        return "PerfectUserProfileActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the fragment of the current page.
        if (viewPager != null && pagerAdapter != null) {
            pagerAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it takes the same path as the title back
        // arrow.
        goPrevious();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_register_perfect_profile);
        startPage = getIntent().getIntExtra("progress", 0);
        initTitleBar();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 keeps all three pages alive while any one of them is shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());

        if (profileFragment == null) {
            profileFragment = new RegisterPerfectProfileFragment();
        }
        if (extraFragment == null) {
            extraFragment = new ProfileDetailFragment();
        }

        if (followFragment == null) {
            followFragment = new FollowProvidersFragment();
        }
        // The add order fixes page indices 0, 1 and 2, which the progress extra and
        // updateNextButton depend on.
        pagerAdapter.addFragment(profileFragment);
        pagerAdapter.addFragment(extraFragment);
        pagerAdapter.addFragment(followFragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPage);
        updateNextButton();
    }

    /**
     * On a share event, hides the keyboard, shows the token-expired message and closes the flow.
     */
    public void onEventMainThread(ShareEvent event) {
        if (event != null) {
            KeyboardUtils.hideKeyboard(PerfectUserProfileActivity.this);
            ToastUtil.showLongToast(this, R.string.Token_out_of_date_promote);
            finish();
        }
    }

}
