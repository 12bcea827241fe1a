/*
 * Hosts a chat screen with one target user, whose id comes from the targetId query parameter of
 * the launching intent's URI. It tracks whether that user is blocked and whether messaging is
 * allowed. For a logged-in user, checkRelation starts loadData. loadData asks the server for block
 * status, which then chains to checkImPermission, and it also fetches the send strategy. Each
 * result is pushed into the hosted ConversationFragment and decides whether its service error tips
 * stay visible. The title bar's right button opens a popup to block, unblock or report the target,
 * and a new intent clears the cached relation state and fetches it again.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.menu.ItemClickListener;
import cn.welsadex.course.common.widget.menu.dialog.MenuDialog;
import cn.welsadex.course.common.widget.menu.popup.MenuPopup;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRImageTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.ReportApi;
import cn.welsadex.course.control.api.UserApi2;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.im.IMHelper;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.common.Res;

public class RongConversationActivity extends RongBaseActivity {
    private static final String TAG = "RongConversationActivity";

    /**
     * Set only when enterFragment creates a ConversationFragment. Every push of block or
     * permission state checks it for null, because server replies can arrive before there is a
     * fragment or when there is none.
     */
    private ConversationFragment mConversationFragment;
    /**
     * Chat container (rc_content), shown when logged in. Otherwise mNotLoginView replaces it with
     * a hint text and an image.
     */
    private View mLoginView;
    private View mNotLoginView;
    private ImageView mNotLoginImage;
    private LImageRImageTitle mTitleBar;
    private TextView mNotLoginText;
    private LoadingDialog2 mProgressDialog;
    /**
     * Peer id read from the intent URI in onCreate and onNewIntent; loadData does nothing while it
     * is null.
     */
    private String mTargetId = null;
    /**
     * Block state of the target: -1 not yet known, 0 not blocked (menu offers block), 1 blocked
     * (menu offers unblock). Only setMenuBlock, setMenuUnblock and onNewIntent change it.
     */
    private int mBlock = -1;
    /**
     * Messaging permission: -1 not yet known, 0 refused, 1 allowed, set from the reply in
     * checkImPermission.
     */
    private int mPermission = -1;
    /**
     * True from the start of a block-status or permission request until the permission request
     * succeeds or either request fails; checkRelation starts no new round while it is set. A
     * successful block-status reply leaves it true because that reply goes straight on to
     * checkImPermission.
     */
    private boolean mIsGettingPermisssion = false;

    /**
     * Handles the title bar popup: index 0 is the block or unblock item, and any other index means
     * report.
     */
    private ItemClickListener mOnPopupItemClickListener = new ItemClickListener() {
        @Override
        public void onClick(int position) {
            if (position == 0) {
                // The relation is not known yet, so no block action is taken; a fresh check is
                // started instead and the user is told to try again later.
                if (mBlock < 0) {
                    checkRelation();
                    ToastUtil.showToast(RongConversationActivity.this, R.string.im_block_later, Toast.LENGTH_LONG);
                } else if (mBlock == 0) {
                    block();
                } else {
                    unblock();
                }
            } else {
                imReport();
            }
        }
    };

    /**
     * Handles the report reason menu built from ReportApi.REPORT_TYPES; the clicked index is used
     * directly as an index into that array.
     */
    private ItemClickListener mReportReasonClickListener = new ItemClickListener() {

        @Override
        public void onClick(int position) {
            // Index 4 sends no report.
            if (position == 4) {
            } else if (position == 3) {
                ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(RongConversationActivity.this);
                builder.setTitle(R.string.report_reason_others);
                builder.setNegativeButton(R.string.cancel);
                builder.setPositiveButton(R.string.report_commit);
                View view = LayoutInflater.from(RongConversationActivity.this).inflate(R.layout.report_layout, null);
                final EditText editText = (EditText) view.findViewById(R.id.report_edittext);
                builder.setView(view, false);
                builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onNegative(DialogInterface dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(DialogInterface dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        report(editText.getText().toString());
                    }
                });
                builder.build().show();
            } else {
                // Other indexes send the string resource at that position; for example, index 0
                // sends getString(REPORT_TYPES[0]).
                report(getString(ReportApi.REPORT_TYPES[position]));
            }
        }
    };

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so mTargetId is already set if the content is built during
        // the base onCreate. The launching intent must carry a data URI with this parameter.
        mTargetId = getIntent().getData().getQueryParameter("targetId");
        IMHelper.getInstance(getApplicationContext()).connect(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rc_conversation_activity);
        initTitleBar();
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        mLoginView = findViewById(R.id.rc_content);
        mNotLoginView = findViewById(R.id.common_no_content_view);
        mNotLoginImage = (ImageView) mNotLoginView.findViewById(R.id.common_no_content_imageview);
        mNotLoginText = (TextView) mNotLoginView.findViewById(R.id.common_no_content_hint_text);

        // Relation checks run only for a logged-in user. Otherwise the chat container is hidden
        // and a not-logged-in hint with a failure icon is shown.
        if (AccountManager.getInstance().isLoggedIn()) {
            mLoginView.setVisibility(View.VISIBLE);
            mNotLoginView.setVisibility(View.GONE);
            checkRelation();
        } else {
            mLoginView.setVisibility(View.GONE);
            mNotLoginView.setVisibility(View.VISIBLE);
            mNotLoginText.setText(R.string.no_login);
            mNotLoginImage.setVisibility(View.VISIBLE);
            mNotLoginImage.setBackgroundResource(R.drawable.loadfailed_icon);
        }
    }

    private void initTitleBar(){
        mTitleBar = (LImageRImageTitle) findViewById(R.id.titleBar);

        // Caps the title width at the screen width minus two title-image widths, so a long name
        // leaves room for the back and menu icons; for example, 1080 - 2 * 144 = 792 pixels.
        mTitleBar.getTitleView().setMaxWidth(ScreenUtils2.getScreenWidth((Context) this) - 2 * getResources().getDimensionPixelSize(R.dimen.title_image_width));
        mTitleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.getNextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
    }

    /**
     * Each Events.ResultEvent received here reruns the relation check, which is dropped if a round
     * is already in flight.
     */
    public void onEvent(Events.ResultEvent event) {
        checkRelation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity is reused for a possibly different peer. The cached block and permission
        // values and the in-flight flag are cleared so the old target's state is not kept. The
        // cleared -1 values are then pushed to any existing fragment, and a new check starts that
        // a pending old request cannot hold back.
        mTargetId = intent.getData().getQueryParameter("targetId");
        mBlock = -1;
        mPermission = -1;
        mIsGettingPermisssion = false;
        super.onNewIntent(intent);
        if (mConversationFragment != null) {
            mConversationFragment.setIsBlock(mBlock);
            mConversationFragment.setIMPermisssion(mPermission);
        }
        checkRelation();
    }

    @Override
    protected void enterFragment(Intent intent) {
        Fragment fragment;
        // An explicit fragment class name in the extra_fragment_content extra takes priority.
        // Otherwise a data URI whose first path segment is conversation gets a
        // ConversationFragment, and anything else adds no fragment. Only a ConversationFragment is
        // kept in mConversationFragment and given the current block and permission values.
        if (intent.getExtras() != null && intent.getExtras().containsKey("extra_fragment_content")) {
            fragment = Fragment.instantiate(this, intent.getExtras().getString("extra_fragment_content"));
        } else if (intent.getData() != null && intent.getData().getPathSegments().get(0).equals("conversation")) {
            fragment = Fragment.instantiate(this, ConversationFragment.class.getCanonicalName());
        } else {
            fragment = null;
        }
        if (fragment != null) {
            if (fragment instanceof ConversationFragment) {
                mConversationFragment = (ConversationFragment) fragment;
                mConversationFragment.setIsBlock(mBlock);
                mConversationFragment.setIMPermisssion(mPermission);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(Res.getInstance(this).id("rc_content"), fragment);
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // has been saved, where commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Runs one round of relation checks and is reached through checkRelation. When block status is
     * unknown it is fetched first, and its reply updates mBlock and then asks for permission. When
     * only permission is unknown, permission is fetched alone. The send strategy is fetched on
     * every call, even when both values are already known.
     */
    private void loadData() {
        User userInfo = AccountManager.getInstance().getCurrentUser();

        // Without a user, an RCloudContext or a target there is nothing to ask. The code logs
        // which of the three is missing and returns without setting the in-flight flag.
        if (userInfo == null
                || RCloudContext.getInstance() == null
                || mTargetId == null) {
            Logger.warn(TAG, "userInfo or RCloudContext or mTargetId is null  "
                    + (userInfo == null) + "  "
                    + (RCloudContext.getInstance() == null) + "  "
                    + (mTargetId == null ? true : false));
            return;
        }

        if (mBlock < 0) {
            mIsGettingPermisssion = true;
            UserApi2.getInstance().checkBlockStatus(userInfo.getId(), userInfo.getToken(), mTargetId,
                new BaseApi.ApiCallback<Boolean>() {
                    @Override
                    public void onError(Exception e, Object tag) {
                        // A failed block check clears the flag so a later checkRelation can retry,
                        // and turns the service error tips on.
                        mIsGettingPermisssion = false;
                        if (mConversationFragment != null) {
                            mConversationFragment.setShowServiceErrorTips(true);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Boolean data, Object tag) {
                        Logger.debug(TAG, "checkUserBlock:" + data);
                        // true means the target is blocked, so mBlock becomes 1 and the menu will
                        // offer unblock.
                        if (data) {
                            setMenuUnblock();
                        } else {
                            setMenuBlock();
                        }
                        checkImPermission();
                    }
                }, TAG);
        } else if (mPermission < 0) {
            mIsGettingPermisssion = true;
            checkImPermission();
        }

        IMHelper.getInstance(this).fetchSendStrategy(new BaseApi.ApiCallback<Object[]>() {
            @Override
            public void onError(Exception e, Object tag) {
                if (mConversationFragment != null) {
                    mConversationFragment.setShowServiceErrorTips(true);
                }
            }

            @Override
            public void onSuccess(Object[] data, Object tag) {
                // The tips are hidden only once both relation values are known. If either is still
                // -1, the permission reply can hide them later.
                if (mBlock >= 0 && mPermission >= 0) {
                    if (mConversationFragment != null) {
                        mConversationFragment.setShowServiceErrorTips(false);
                    }
                }
            }
        });
    }

    /**
     * Asks whether the current user may message the target and stores the answer as 1 or 0 in
     * mPermission. Both success and error end the in-flight round by clearing the flag.
     */
    private void checkImPermission() {
        UserApi2.getInstance().checkPermission(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken(),
                mTargetId, new BaseApi.ApiCallback<Boolean>() {
                    @Override
                    public void onError(Exception e, Object tag) {
                        mIsGettingPermisssion = false;
                        if (mConversationFragment != null) {
                            mConversationFragment.setShowServiceErrorTips(true);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Boolean data, Object tag) {
                        mIsGettingPermisssion = false;
                        mPermission = data ? 1 : 0;
                        if (mConversationFragment != null) {
                            mConversationFragment.setIMPermisssion(mPermission);
                        } else {
                            Logger.warn(TAG, "mConversationFragment == null");
                        }
                        // -1 means the send strategy could not be fetched
                        if (IMHelper.getInstance(RongConversationActivity.this).getSendStrategy() != -1) {
                            if (mConversationFragment != null) {
                                mConversationFragment.setShowServiceErrorTips(false);
                            }
                        }
                    }
                }, TAG);
    }

    private void showMoreDialog() {
        //设置menu
        int width = getResources().getDimensionPixelSize(R.dimen.chat_popupmenu_width);
        // item 0 blocks or unblocks (as the relation stands), item 1 reports
        String[] items = {getString(mBlock == 1 ? R.string.im_menu_unblock : R.string.im_menu_block), getString(R.string.report)};
        MenuPopup popupMenu = MenuPopup.create(
            this, width, items, new boolean[]{true, true}, mOnPopupItemClickListener, R.style.animation_popupmenu_style);
        int margin = getResources().getDimensionPixelSize(R.dimen.popupmenu_margin);
        // Offsets are measured from the menu button: x = button width - (popup width + margin) and
        // y = margin - button height. With a 48 px button, a 120 px popup and an 8 px margin, that
        // gives x = -80 and y = -40.
        popupMenu.showAt(mTitleBar.getNextView(), mTitleBar.getNextView().getWidth() - (width + margin), (margin - mTitleBar.getNextView().getHeight()));
    }

    /**
     * Blocks the target while a loading dialog is shown. Success sets mBlock to 1 and tells the
     * fragment, while failure leaves mBlock unchanged. Both outcomes close the dialog and show a
     * toast.
     */
    private void block() {
        User userInfo = AccountManager.getInstance().getCurrentUser();
        showLoadingDialog();
        UserApi2.getInstance().blockUser(userInfo.getId(), userInfo.getToken(), mTargetId,
                new BaseApi.ApiCallback<String>() {
                    @Override
                    public void onError(Exception e, Object tag) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        ToastUtil.showToast(RongConversationActivity.this, R.string.im_block_failed, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String data, Object tag) {
                        setMenuUnblock();
                        dismissLoadingDialog();
                        ToastUtil.showToast(RongConversationActivity.this, R.string.im_block_success, Toast.LENGTH_SHORT);
                    }
                }, TAG);
    }

    /**
     * Mirrors block, but success sets mBlock to 0 so the menu offers block again.
     */
    private void unblock() {
        User userInfo = AccountManager.getInstance().getCurrentUser();
        showLoadingDialog();
        UserApi2.getInstance().unblockUser(userInfo.getId(), userInfo.getToken(), mTargetId,
                new BaseApi.ApiCallback<String>() {
                    @Override
                    public void onError(Exception e, Object tag) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        ToastUtil.showToast(RongConversationActivity.this, R.string.im_unblock_failed, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String data, Object tag) {
                        setMenuBlock();
                        dismissLoadingDialog();
                        ToastUtil.showToast(RongConversationActivity.this, R.string.im_unblock_success, Toast.LENGTH_SHORT);
                    }
                }, TAG);
    }

    /**
     * Records the not-blocked state (0) so the popup next offers block, and passes it to the
     * fragment when there is one.
     */
    private void setMenuBlock() {
        mBlock = 0;
        if (mConversationFragment != null) {
            mConversationFragment.setIsBlock(mBlock);
        } else {
            Logger.warn(TAG, "mConversationFragment == null");
        }
    }

    /**
     * Records the blocked state (1) so the popup next offers unblock, and passes it to the
     * fragment when there is one.
     */
    private void setMenuUnblock() {
        mBlock = 1;
        if (mConversationFragment != null) {
            mConversationFragment.setIsBlock(mBlock);
        } else {
            Logger.warn(TAG, "mConversationFragment == null");
        }
    }

    private void showLoadingDialog() {
        // The dialog is created on first use and reused for every later block or unblock.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog2(RongConversationActivity.this, null,
                    R.string.loading, true, false, null);
        }
        mProgressDialog.show();
    }

    private void dismissLoadingDialog() {
        // Does nothing when no dialog has been created or it is already hidden, so both callbacks
        // can call it unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void imReport() {
        // Opens the reason menu from the same REPORT_TYPES array that mReportReasonClickListener
        // indexes into, so the two must stay in the same order.
        MenuDialog.createFromResources(this, ReportApi.REPORT_TYPES, null, mReportReasonClickListener, R.style.animation_bottom_dialog_style).show();
    }

    /**
     * Sends the given reason about mTargetId. A toast is the only result, and no relation state
     * changes.
     */
    private void report(String reason) {
        ReportApi.getInstance().sendReport(0, reason, mTargetId,
                new BaseApi.ApiCallback<String>() {
                    @Override
                    public void onError(Exception e, Object tag) {
                        e.printStackTrace();
                        ToastUtil.showToast(RongConversationActivity.this, R.string.report_error);
                    }

                    @Override
                    public void onSuccess(String data, Object tag) {
                        ToastUtil.showToast(RongConversationActivity.this, R.string.report_success);
                    }
                }, TAG);
    }

    /**
     * Single entry point for starting a relation round. While a request is pending, the call is
     * dropped rather than queued, so overlapping replies cannot overwrite each other.
     */
    private void checkRelation() {
        if (mIsGettingPermisssion) {
            Logger.debug(TAG, "mIsGettingPermisssion");
            return;
        } else {
            loadData();
        }
    }

    /**
     * mTitleBar is assigned in initTitleBar, so this works only after setContentView has run.
     */
    public void setTitle(String title) {
        mTitleBar.setTitle(title);
    }

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    @Override
    public void finish() {
        // When MainActivity.instance is null, the main screen is started before this one closes,
        // so leaving the chat returns the user to it.
        if (MainActivity.instance == null) {
            MainActivity.startMain(this);
        }
        super.finish();
    }

}
