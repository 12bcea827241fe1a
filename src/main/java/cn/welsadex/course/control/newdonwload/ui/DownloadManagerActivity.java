/*
 * Hosts a two-tab screen, downloading and downloaded, on a ViewPager whose adapter creates the two
 * fragments lazily and keeps them in activity fields. An editMode flag (0 or 1) is shared by the
 * title bar's right text, the back key, the page listener and the bottom select/delete bar.
 * Entering or leaving edit mode is passed on to the fragment of the current page, and a page swipe
 * ends it for the page just left. A storage panel sums internal and SD card usage once at
 * creation. A CountValue event refreshes the downloading tab's count, and a background list load
 * posts a statistic with the number of items.
 */
package cn.welsadex.course.control.newdonwload.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.c.params.CountValue;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.newdonwload.DownloadNotification;
import cn.welsadex.course.control.newdonwload.DownloadStats;
import cn.welsadex.course.control.newdonwload.loader.DownloadListLoader;
import cn.welsadex.course.control.newdonwload.ui.fragment.DownloadedFragment;
import cn.welsadex.course.control.newdonwload.ui.fragment.DownloadingFragment;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.StorageUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerActivity extends SwipeBackBaseActivity implements View.OnClickListener, FragmentHost {
    private LImageRTextTitle titleBar;
    private ViewPager viewPager;
    private DownloadPagerAdapter pagerAdapter;
    private ScrollableIndicator indicator;

    View bottomEditLayout;
    TextView selectAllText, deleteText;

    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;

    /**
     * Index 0 is the downloading tab, with its count appended, and index 1 is the downloaded tab.
     * updateTitles rebuilds the array and refreshTitles pushes it to the indicator.
     */
    private String[] tabTitles = new String[2];

    /**
     * Latest count from a CountValue event, shown in tab 0's title. It stays 0 until the first
     * event.
     */
    private int downloadProgress = 0;

    private ProgressBar sdProgressBar;
    private TextView totalSpaceText;
    private TextView innerUsedText;
    private View extraUsedImage;
    private TextView extraUsedText;
    private TextView totalLeftText;

    private long externalTotalBytes = 0;
    private long availableExternalBytes = 0;
    /**
     * The SD values stay 0 when no writable SD card path is found, so the totals then cover
     * internal storage only.
     */
    private long sdTotalBytes = 0;
    private long sdAvailableBytes = 0;
    private String sdPath = null;

    /**
     * 0 is normal browsing and 1 is edit mode with the bottom bar shown.
     */
    private int editMode = 0;
    /**
     * Read from the intent only when the list loader returns. -1 means the extra is absent, and
     * then no opSource is sent.
     */
    private int opSource = -1;

    private class DownloadPagerAdapter extends FragmentPagerAdapter {
        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the downloading page and every other position is the downloaded page.
            // The instances are cached in activity fields so click handlers can call the fragments
            // directly.
            if (position == 0) {
                if (downloadingFragment == null) {
                    downloadingFragment = new DownloadingFragment();
                }
                return downloadingFragment;
            } else {
                if (downloadedFragment == null) {
                    downloadedFragment = new DownloadedFragment();
                }
                return downloadedFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private void initTitleBar() {
        this.titleBar = (LImageRTextTitle) this.findViewById(R.id.titleBar);
        this.titleBar.getBackView().setOnClickListener(this);
        this.titleBar.getRightText().setOnClickListener(this);
        this.titleBar.getRightText().setText(R.string.manage);
    }

    public static void start(final Context context, int defaultTab, int opSource, int opSourcePos) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra("default_tab", defaultTab);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, and only closes the screen when not editing.
        if (editMode == 0) {
            super.onBackPressed();
        } else {
            exitEditMode(false);
        }
    }

    private void exitEditMode(boolean onPageSelected) {
        editMode = 0;

        this.titleBar.getRightText().setText(R.string.manage);
        bottomEditLayout.setVisibility(View.GONE);
        int currentItem = viewPager.getCurrentItem();
        // After a page switch the edit mode belongs to the page that was left
        if (onPageSelected) {
            // With two pages the page that was left is the other index. Swiping from 0 to 1 makes
            // currentItem 1, which flips to 0, so the downloading fragment exits edit mode.
            currentItem = currentItem == 0 ? 1 : 0;
        }
        // The fragment may not have been created yet, so it is checked for null before the call.
        if (currentItem == 0) {
            if (downloadingFragment != null) {
                downloadingFragment.exitEditMode();
            }
        } else {
            if (downloadedFragment != null) {
                downloadedFragment.exitEditMode();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.titleBar.getBackView()) {
            this.finish();
        } else if (v == this.titleBar.getRightText()) {
            if (editMode == 0) {
                enterEditMode();
            } else {
                exitEditMode(false);
            }
        } else if (v == selectAllText) {
            // Selects everything on the current page and uses the returned count for the delete
            // label. For example, 3 gives the formatted delete-count text and enables the button;
            // 0 restores the plain label and disables it.
            int count = 0;
            if (viewPager.getCurrentItem() == 0) {
                count = downloadingFragment.selectAll();
            } else {
                count = downloadedFragment.selectAll();
            }
            if (count > 0) {
                deleteText.setText(String.format(getString(R.string.download_manager_delete_count), count));
                deleteText.setEnabled(true);
            } else {
                deleteText.setText(R.string.delete);
                deleteText.setEnabled(false);
            }
        } else if (v == deleteText) {
            showDeleteConfirm();
        }
    }

    private void showDeleteConfirm() {
        ConfirmDialog2.ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialog2.ConfirmDialogBuilder(this);
        confirmDialogBuilder
                .setTitle(R.string.tip)
                .setMessage(R.string.edit_back_delete_tips)
                .setNegativeButton(R.string.dialog_no)
                .setPositiveButton(R.string.dialog_yes)
                .setListener(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The page is read when the user confirms, not when the dialog opened.
                        // Leaving edit mode afterwards hides the bottom bar and resets the title
                        // button.
                        int currentItem = viewPager.getCurrentItem();
                        if (currentItem == 0) {
                            downloadingFragment.deleteSelected();
                        } else {
                            downloadedFragment.deleteSelected();
                        }
                        exitEditMode(false);
                    }
                })
                .show();
    }

    @Override
    protected String getStatisticTag() {
        return "DownloadManagerActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    private void initStorageInfo() {
        externalTotalBytes = StorageUtils.getExternalTotalBytes();
        availableExternalBytes = StorageUtils.getAvailableExternalBytes();
        sdPath = StorageUtils.getWritableSdCardPath();
        if (!TextUtils.isEmpty(sdPath)) {
            sdTotalBytes = StorageUtils.getTotalBytes(sdPath);
            sdAvailableBytes = StorageUtils.getAvailableBytes(sdPath);
        }

        sdProgressBar = (ProgressBar) findViewById(R.id.sd_progressbar);
        totalSpaceText = (TextView) findViewById(R.id.total_space_text);
        innerUsedText = (TextView) findViewById(R.id.sd_inner_used_text);
        extraUsedImage = findViewById(R.id.sd_extra_used_image);
        extraUsedText = (TextView) findViewById(R.id.sd_extra_used_text);
        totalLeftText = (TextView) findViewById(R.id.sd_total_left_text);

        sdProgressBar.setMax(100);
        // Internal and SD bytes are added into one total so both bars are percentages of the same
        // whole.
        long total = sdTotalBytes + externalTotalBytes;
        // An empty or unknown total shows zeros everywhere, and this also avoids dividing by zero
        // below.
        if (total <= 0) {
            sdProgressBar.setProgress(0);
            sdProgressBar.setSecondaryProgress(0);
            totalSpaceText.setText(FileSizeUtil.formatFileSizeShort(this, 0));
            innerUsedText.setText(getString(R.string.inner_sd) + " " + FileSizeUtil.formatFileSizeShort(this, 0));
            extraUsedText.setText(getString(R.string.extra_sd) + " " + FileSizeUtil.formatFileSizeShort(this, 0));
            totalLeftText.setText(getString(R.string.total_left) + " " + FileSizeUtil.formatFileSizeShort(this, 0));
        } else {
            // Each used share is computed in float as a percentage of the combined total and
            // truncated. For example, internal 64 GB with 16 GB free and SD 32 GB with 8 GB free
            // give a total of 96. The internal share is 48/96*100 = 50 and the SD share is
            // 24/96*100 = 25.
            int externalUsed = (int) ((float)(externalTotalBytes - availableExternalBytes) / total * 100);
            int sdUsed = (int) ((float)(sdTotalBytes - sdAvailableBytes) / total * 100);
            // The primary bar shows both shares together (75 in the example), capped at 100. The
            // secondary bar shows the internal share alone (50).
            sdProgressBar.setProgress(Math.min(100, externalUsed + sdUsed));
            sdProgressBar.setSecondaryProgress(externalUsed);
            totalSpaceText.setText(FileSizeUtil.formatFileSizeShort(this, total));
            innerUsedText.setText(getString(R.string.inner_sd) + " " + FileSizeUtil.formatFileSizeShort(this, externalTotalBytes - availableExternalBytes));
            extraUsedText.setText(getString(R.string.extra_sd) + " " + FileSizeUtil.formatFileSizeShort(this, sdTotalBytes - sdAvailableBytes));
            totalLeftText.setText(getString(R.string.total_left) + " " + FileSizeUtil.formatFileSizeShort(this, availableExternalBytes + sdAvailableBytes));
        }

        // The SD row is hidden when there is no writable SD card path, matching the SD bytes left
        // at 0.
        if (TextUtils.isEmpty(sdPath)) {
            extraUsedImage.setVisibility(View.GONE);
            extraUsedText.setVisibility(View.GONE);
        } else {
            extraUsedImage.setVisibility(View.VISIBLE);
            extraUsedText.setVisibility(View.VISIBLE);
        }
    }

    private void initBottomBar() {
        bottomEditLayout = findViewById(R.id.bottom_edit_layout);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        deleteText = (TextView) findViewById(R.id.delete_text);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        // The bar stays hidden until edit mode is entered.
        bottomEditLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);

        // A logged-out user gets no screen. The return stops any views or loaders from being set
        // up.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        int defaultTab = getIntent().getIntExtra("default_tab", 0);

        this.initTitleBar();
        this.initStorageInfo();
        this.initBottomBar();

        // Titles must be filled before the adapter is attached, because getPageTitle reads
        // tabTitles.
        this.updateTitles();

        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        indicator = (ScrollableIndicator) this.findViewById(R.id.indicator);
        pagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // The default tab is set before the listener is added, so this initial selection does not
        // reach onPageSelected.
        viewPager.setCurrentItem(defaultTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Swiping while editing ends edit mode for the page that was left, which is why
                // true is passed.
                if (1 == editMode) {
                    exitEditMode(true);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The loader runs as a job on the shared job manager. The callback uses only the list's
        // size, for the statistic.
        DownloadListLoader loader = new DownloadListLoader(getApplicationContext(), new DownloadListLoader.ListCallback() {
            @Override
            public void onLoaded(List<DownloadItem> list) {
                opSource = getIntent().getIntExtra("op_source", -1);
                Map<String, String> params = new HashMap<String, String>();
                // userId is added only while logged in. uuid and the item count are always sent.
                if (AccountManager.getInstance().isLoggedIn()) {
                    params.put("userId", AccountManager.getInstance().getUserId());
                }
                if (opSource != -1) {
                    params.put("opSource", Integer.toString(opSource));
                }
                params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
                // For example, 5 loaded items are sent as "5".
                params.put("opDownloadNumber", Integer.toString(list.size()));
                StatisticApi.getInstance().postStatistic("opDownloadPageSource", params);
            }
        });
        JobManagerHolder.getInstance().addJob(loader);

        AnalyticsHelper.onEvent(this, "eventID_click_download");
    }

    private void updateTitles() {
        // For example, with downloadProgress 3 the first title is the downloading label, a space,
        // then 3 formatted by formatCount.
        tabTitles[0] = getString(R.string.downloading_1) + ' ' + FileSizeUtil.formatCount(this, downloadProgress);
        tabTitles[1] = getString(R.string.downloaded);
    }

    /**
     * FragmentPagerAdapter can reuse fragments the fragment manager already holds without calling
     * getItem, for example after the activity is recreated. This keeps the fields pointing at the
     * instances actually attached.
     */
    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof DownloadingFragment) {
            downloadingFragment = (DownloadingFragment) fragment;
        } else if (fragment instanceof DownloadedFragment) {
            downloadedFragment = (DownloadedFragment) fragment;
        }
    }

    private void refreshTitles() {
        this.updateTitles();
        // updateTitles only changes the array; the indicator shows new titles only after
        // setTitles.
        indicator.setTitles(tabTitles);
    }

    /**
     * A null event is ignored, as is any event while logged out. Otherwise the count is stored and
     * the tab titles are redrawn.
     */
    public void onEvent(CountValue countValue) {
        if (null != countValue && AccountManager.getInstance().isLoggedIn()) {
            downloadProgress = countValue.getValue();
            this.refreshTitles();
        }
    }

    /**
     * A positive count shows the formatted delete-count label and enables the button. Zero or less
     * shows the plain label and disables it.
     */
    public void updateDeleteCount(int count) {
        if (count > 0) {
            deleteText.setText(String.format(getString(R.string.download_manager_delete_count), count));
            deleteText.setEnabled(true);
        } else {
            deleteText.setText(R.string.delete);
            deleteText.setEnabled(false);
        }
    }

    public void enterEditMode() {
        editMode = 1;
        this.titleBar.getRightText().setText(R.string.cancel);

        bottomEditLayout.setVisibility(View.VISIBLE);
        // Nothing is selected on entry, so the delete button starts disabled.
        updateDeleteCount(0);

        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0) {
            if (downloadingFragment != null) {
                // Only the fragment of the current page is told, and only if it exists.
                downloadingFragment.readFindTag();
            }
        } else {
            if (downloadedFragment != null) {
                downloadedFragment.readFindTag();
            }
        }
    }

    /**
     * Unlike enterEditMode, this leaves the fragments alone and shows the given count directly.
     */
    public void enterEditModeWithCount(int selectCount) {
        editMode = 1;
        this.titleBar.getRightText().setText(R.string.cancel);
        bottomEditLayout.setVisibility(View.VISIBLE);
        updateDeleteCount(selectCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen is shown, the download notification is cancelled. For a logged-in
        // user the download stats are also reset for their user id.
        DownloadNotification.cancelNotification(this);
        if (AccountManager.getInstance().isLoggedIn()) {
            DownloadStats.resetCounts(this, AccountManager.getInstance().getUserId());
        }
    }
}
