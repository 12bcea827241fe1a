/*
 * Runs the registration step that collects a nickname, a gender and an avatar, then either
 * registers a new account or updates the profile of the user already held as pending in
 * AccountManager. onCreate reads the launching intent to decide whether this is a signup, and only
 * then does onCreateView wire the views. Each edit of the nickname updates three indicator views
 * and the nameAvailable flag, and that flag enables the host activity's next button. The avatar
 * flow goes from the picker dialog to a camera or gallery activity, then to CropActivity, and
 * onActivityResult stores the cropped file in avatarPath for the upload calls. The host activity
 * is always cast to PerfectUserProfileActivity, so the fragment must live inside it.
 */
package cn.welsadex.course.control.guide.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.picker.PicturePickup;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountStorage;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.me.CropActivity;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.domain.entity.user.UserAuthResponce;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterPerfectProfileFragment extends RegisterStepFragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private ImageView avatarView;
    private PicturePickup avatarPicker;
    private DeleteAbleEditText usernameInput;
    private ConfirmDialog2 confirmDialog;

    private Intent launchIntent;

    /**
     * Tag given to the register requests and to VolleyHelper.cancelRequests when the progress
     * dialog is cancelled, so a cancel matches the requests sent with it.
     */
    private Object requestTag = null;
    private LoadingDialog2 progressDialog;

    /**
     * Sent as "1" or "0" by updateProfile and as the boolean "gender" extra by registerUser; false
     * selects the female layout.
     */
    private boolean isMale = false;
    /**
     * Set only by the text watcher and its remote check callback; registerUser refuses to send
     * unless it is true, and validateNickname returns it when there is no pending user.
     */
    private boolean nameAvailable = false;
    /**
     * Throttle for the remote name check: a request goes out only when more than checkInterval ms
     * have passed since the last one. lastCheckTime starts at 0, so the first edit always checks.
     * Example: a check at t=1000, an edit at t=1300 is skipped (300 ≤ 500), an edit at t=1600
     * checks. A skipped edit sends nothing, so the indicators and nameAvailable keep the previous
     * result.
     */
    private long lastCheckTime = 0;
    private long checkInterval = 500;

    /**
     * Local path of the cropped avatar, or avatarUrl copied in by registerUser when nothing was
     * cropped; passed to the register and update calls as the image to send.
     */
    private String avatarPath;
    private String avatarUrl;
    private View tipsLayout;
    private View hintView1;
    private View hintView2;
    private View hintView3;
    /**
     * True only when the launching intent carries "pToken" or "account"; without it initViews
     * never runs and every view field stays null.
     */
    private boolean fromSignup = false;

    /**
     * Reads the host's intent once. A missing activity or intent leaves fromSignup false. Signup
     * mode also records the signup analytics event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            launchIntent = getActivity().getIntent();
            if (launchIntent != null) {
                if (launchIntent.hasExtra("pToken") || launchIntent.hasExtra("account")) {
                    fromSignup = true;
                    String abc = "eventID_click_signup_filespage";
                    AnalyticsHelper.onEvent(getActivity(),abc);
                } else {
                    fromSignup = false;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_register_perfect_profile, container, false);
        // Views are wired only in signup mode, which is why onNextRequested checks usernameInput
        // for null.
        if (fromSignup) {
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        usernameInput = (DeleteAbleEditText) rootView.findViewById(R.id.register_username);
        usernameInput.setHint(R.string.must_write);
        EditText et = usernameInput.getEditText();
        // Widens only the left padding of the inner EditText, keeping the other three paddings as
        // they were.
        et.setPadding(getResources().getDimensionPixelSize(R.dimen.perfect_profile_nick_edit_padding_left),
                et.getPaddingTop(), et.getPaddingRight(), et.getPaddingBottom());
        usernameInput.setOnClickListener(this);
        usernameInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Checks run in order: tips visibility, length, local check, then the throttled remote
            // check. Each step marks its indicator pass or fail and clears the indicators after a
            // failure.
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // When the tips view exists, an empty field hides the tips and returns early,
                // leaving nameAvailable and the next button as they were.
                if (tipsLayout != null) {
                    if (s.length() > 0) {
                        tipsLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipsLayout.setVisibility(View.GONE);
                        return;
                    }
                }

                final TextView nextText = ((PerfectUserProfileActivity) getActivity()).getNextText();
                // Accepts 1 to 16 chars counted by CharSequence.length, so a 17-char name fails
                // the first indicator and disables next.
                if (s.length() < 1 || s.length() > 16) {
                        nextText.setEnabled(false);
                        nameAvailable = false;
                    hintView1.setBackgroundResource(R.drawable.register_tips_fail);
                    hintView2.setBackgroundResource(R.drawable.transprent);
                    hintView3.setBackgroundResource(R.drawable.transprent);
                    } else {
                    hintView1.setBackgroundResource(R.drawable.register_tips_pass);
                    if (isUsernameTaken(String.valueOf(s))) {
                        nextText.setEnabled(false);
                        nameAvailable = false;
                        hintView2.setBackgroundResource(R.drawable.register_tips_fail);
                        hintView3.setBackgroundResource(R.drawable.transprent);
                    } else {
                        hintView2.setBackgroundResource(R.drawable.register_tips_pass);

                        // Throttle the remote name check
                        if (System.currentTimeMillis() - lastCheckTime > checkInterval) {
                            lastCheckTime = System.currentTimeMillis();
                            // The server's answer for this exact text sets the third indicator.
                            // Because the callback runs later, it may report on text the user has
                            // since changed.
                            UserApi.getInstance().checkUsername(String.valueOf(s), new BaseApi.ApiCallback<Boolean>() {
                                public void handleResponse(Boolean valid, Object tag) {
                                    if (valid) {
                                        hintView3.setBackgroundResource(R.drawable.register_tips_pass);
                                        nameAvailable = true;
                                        nextText.setEnabled(true);
                                    } else {
                                        // A name the server reports as taken still passes when it
                                        // equals the pending user's current name, since that name
                                        // already belongs to them.
                                        if (AccountManager.getInstance().getPendingUser() != null && String.valueOf(s).equals(AccountManager.getInstance().getPendingUser().getName())) {
                                            hintView3.setBackgroundResource(R.drawable.register_tips_pass);
                                            nameAvailable = true;
                                            nextText.setEnabled(true);
                                        } else {
                                            hintView3.setBackgroundResource(R.drawable.register_tips_fail);
                                            nameAvailable = false;
                                            nextText.setEnabled(false);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Exception e, Object tag) {
                                    hintView3.setBackgroundResource(R.drawable.register_tips_fail);
                                    nameAvailable = false;
                                    nextText.setEnabled(false);
                                }

                                @Override
                                public void onSuccess(Boolean valid, Object tag) {
                                    handleResponse(valid, tag);
                                }
                            }, s);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Shows the tips while the field has focus and hides them when focus leaves, which
        // setGender relies on through clearFocus.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (tipsLayout != null) {
                    tipsLayout.setVisibility(b ? View.VISIBLE : View.GONE);
                }
            }
        });
        usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The custom login action or a plain Enter key (IME_NULL) submits the page the
                // same way as the next button.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    onNextRequested();
                    return true;
                }
                return false;
            }
        });

        avatarView = (ImageView) rootView.findViewById(R.id.register_avatar_image);
        avatarView.setOnClickListener(this);
        rootView.findViewById(R.id.register_camera).setOnClickListener(this);
        maleLayout = (LinearLayout) rootView.findViewById(R.id.register_male_layout);
        maleLayout.setOnClickListener(this);
        femaleLayout = (LinearLayout) rootView.findViewById(R.id.register_female_layout);
        femaleLayout.setOnClickListener(this);

        tipsLayout = rootView.findViewById(R.id.register_tips_layout);
        hintView1 = rootView.findViewById(R.id.register_hint_1);
        hintView2 = rootView.findViewById(R.id.register_hint_2);
        hintView3 = rootView.findViewById(R.id.register_hint_3);


        // Prefills nickname, remote avatar and gender from the extras; a missing "gender" extra
        // defaults to female.
        if (launchIntent != null) {
            usernameInput.setText(launchIntent.getStringExtra("username"));
            avatarUrl = launchIntent.getStringExtra("avatarUrl");
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.with(this).display(avatarUrl, avatarView);
            }
            setGender(launchIntent.getBooleanExtra("gender", false));
        }


        // Syncs the next button with nameAvailable as it stands now; the remote check enables it
        // later.
        if (getActivity() instanceof PerfectUserProfileActivity) {
            TextView next = ((PerfectUserProfileActivity) getActivity()).getNextText();
            if (next != null) {
                next.setEnabled(nameAvailable);
            }
        }
    }

    // No local check; availability is verified remotely
    private boolean isUsernameTaken(String name) {
        return false;
    }

    @Override
    public String getPageName() {
        return "RegPerfectProfileFragment";
    }

    /**
     * The avatar image and camera icon share one handler; the picker is built once and reused, and
     * the keyboard is hidden before it shows.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_avatar_image:
            case R.id.register_camera:
                if (avatarPicker == null) {
                    avatarPicker = new PicturePickup(getActivity());
                    avatarPicker.setListener(new PicturePickup.PictureListener() {
                        @Override
                        public void onPick(int source) {
                            launchImagePicker(source);
                        }
                    });
                }
                KeyboardUtils.hideKeyboard(getActivity());
                avatarPicker.show();
                break;

            case R.id.register_male_layout:
                setGender(true);
                break;

            case R.id.register_female_layout:
                setGender(false);
                break;

            case R.id.register_username:
                if (tipsLayout != null) {
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Builds the exit dialog once and resets its message and listener on every call, so only the
     * latest listener runs. The save-data message appears when there is unsaved input and a
     * pending user; confirming exits the registration.
     */
    @Override
    public void readFindTag() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog2.ConfirmDialogBuilder(getActivity()).setTitle(getString(R.string.tip)).setMessage(getString(R.string.perfect_profile_exit_regist))
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
        }
        if (confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (hasUnsavedInput() && AccountManager.getInstance().getPendingUser() != null) {
            confirmDialog.setMessage(getText(R.string.perfect_profile_save_personal_data));
        } else {
            confirmDialog.setMessage(getString(R.string.perfect_profile_exit_regist));
        }
        confirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                confirmDialog.dismiss();
                exitRegistration();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onNextRequested() {
        // A current user means the account already exists, so only the profile is sent. Otherwise
        // a new account is registered. A page opened without signup extras is not wired and has
        // nothing to send.
        if (usernameInput != null && validateNickname()) {
            // The pending-user branch sends only the profile; the other registers, and it needs
            // nameAvailable as well.
            if (AccountManager.getInstance().getPendingUser() != null) {
                updateProfile();
            } else {
                registerUser();
            }
        }
    }

    /**
     * True when an avatar has been cropped or the nickname field is not empty.
     */
    private boolean hasUnsavedInput() {
        return !TextUtils.isEmpty(avatarPath) || !TextUtils.isEmpty(usernameInput.getText().toString());
    }

    /**
     * A pending user always passes, because updateProfile may keep the old name. Otherwise an
     * empty field fails with a toast, and any other text returns nameAvailable.
     */
    private Boolean validateNickname() {
        Boolean result = nameAvailable;
        if (AccountManager.getInstance().getPendingUser() != null) {
            result = true;
        } else if (TextUtils.isEmpty(usernameInput.getText().toString())){
            result = false;
            ToastUtil.showToast(getActivity(),"昵称不能为空");
        }
        return result;

    }


    /**
     * Clears the pending user held by AccountManager before closing the host activity.
     */
    private void exitRegistration() {
        AccountManager.getInstance().setPendingUser((User) null);
        KeyboardUtils.hideKeyboard(getActivity());
        getActivity().finish();
    }

    /**
     * Clearing focus fires the focus listener, which hides the tips; exactly one of the two
     * layouts ends up selected.
     */
    private void setGender(boolean isMale) {
        this.isMale = isMale;
        usernameInput.clearFocus();
        if (isMale) {
            maleLayout.setSelected(true);
            femaleLayout.setSelected(false);
        } else {
            maleLayout.setSelected(false);
            femaleLayout.setSelected(true);
        }
        KeyboardUtils.hideKeyboard(getActivity());
    }

    /**
     * Does nothing when there is no network. The username is sent only when it differs from a
     * non-empty old name: old "amy" and new "amy" send no username, new "bob" sends "bob". userId
     * and gender are always sent, and avatarPath may be null.
     */
    private void updateProfile() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            KeyboardUtils.hideKeyboard(getActivity());
            showProgress();

            Map<String, String> params = new HashMap<String, String>();
            String username = usernameInput.getText().toString();
            String oldUsername = AccountManager.getInstance().getPendingUser().getName();
            if (!TextUtils.isEmpty(oldUsername) && !username.equals(oldUsername)) {
                params.put("username", username);
            }
            params.put("userId", AccountManager.getInstance().getPendingUser().getId());
            params.put("gender", isMale ? "1" : "0");

            BaseApi.ApiCallback<JSONObject> callback = new BaseApi.ApiCallback<JSONObject>() {
                public void handleResponse(JSONObject responce, Object tag) {
                    // If the activity is gone, it returns before hideProgress and goNext touch it.
                    if (getActivity() == null || ((PerfectUserProfileActivity) getActivity()).hasDestroyed()) {
                        return;
                    }
                    // The server's avatar URL replaces the one on the pending user and is shown at
                    // the login avatar size; a reply without a "user" object still moves on.
                    JSONObject userObject = responce.optJSONObject("user");
                    if (userObject != null) {
                        String newAvatarUrl = userObject.optString("avatarUrl");
                        AccountManager.getInstance().getPendingUser().setAvatarUrl(newAvatarUrl);
                        ImageLoader.with(RegisterPerfectProfileFragment.this).displayAtWidth(
                                newAvatarUrl, avatarView, getResources().getDimensionPixelSize(R.dimen.login_register_avatar_size),
                                ImageLoader.DEFAULT_OPTIONS);
                    }
                    hideProgress();
                    ((PerfectUserProfileActivity) getActivity()).goNext();
                }

                @Override
                public void onSuccess(JSONObject responce, Object tag) {
                    handleResponse(responce, tag);
                }

                @Override
                public void onError(Exception e, Object tag) {
                    // Failure keeps the user on this page with the dialog dismissed so they can
                    // retry.
                    if (getActivity() == null || ((PerfectUserProfileActivity) getActivity()).hasDestroyed()) {
                        return;
                    }
                    e.printStackTrace();
                    ToastUtil.showToast(getActivity(), R.string.modify_failed);
                    hideProgress();
                }
            };

            UserApi.getInstance().updateProfile(AccountManager.getInstance().getPendingUser().getToken(), params, avatarPath, callback, null);
        }
    }

    /**
     * Writes the nickname and gender back into launchIntent, which UserApi receives as the signup
     * data. Without network nothing is sent and no message is shown.
     */
    private void registerUser() {
        if (nameAvailable && !TextUtils.isEmpty(usernameInput.getText().toString())) {
            launchIntent.putExtra("username", usernameInput.getText().toString());
            launchIntent.putExtra("gender", isMale);
            String targetAvatarPath = AppUtils.getTargetAvatarPath(getActivity());
            // Without a cropped file, the remote avatar from the extras is sent instead.
            if (TextUtils.isEmpty(avatarPath)) {
                if (!TextUtils.isEmpty(avatarUrl)) {
                    avatarPath = avatarUrl;
                }
            }
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                KeyboardUtils.hideKeyboard(getActivity());
                // An "account" extra selects account signup; otherwise the intent holds the
                // third-party data that onCreate detected through "pToken".
                if (launchIntent.hasExtra("account")) {
                    showProgress();
                    UserApi.getInstance().registerByAccount(launchIntent, avatarPath, AppUtils.getChannel(getActivity()), registerCallback, requestTag);
                } else {
                    showProgress();
                    UserApi.getInstance().registerByThirdParty(launchIntent, avatarPath, AppUtils.getChannel(getActivity()), registerCallback, requestTag);
                }
            }
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.perfect_profile_invalid_nickname));
        }
    }

    /**
     * Creates the dialog once with the message view hidden. Cancelling it cancels the requests
     * tagged with requestTag.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(getActivity(), null, null, true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VolleyHelper.cancelRequests(requestTag);
                }
            });
            progressDialog.getWindow().getDecorView().findViewById(R.id.message).setVisibility(View.GONE);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only rootView is released; the other view fields keep their references.
        super.onDestroyView();
        rootView = null;
    }

    /**
     * On success it builds the pending User from the typed nickname and the returned id and token,
     * saves register progress step 1 and, for account signups, remembers the account name. It then
     * moves the host to its next step. A null response is treated as failure.
     */
    private BaseApi.ApiCallback<UserAuthResponce> registerCallback = new BaseApi.ApiCallback<UserAuthResponce>() {
        public void handleResponse(UserAuthResponce responce, Object tag) {
            if (getActivity() == null || ((PerfectUserProfileActivity) getActivity()).hasDestroyed()) {
                return;
            }
            final PerfectUserProfileActivity activity = (PerfectUserProfileActivity) getActivity();
            if (responce == null) {
                hideProgress();
                ToastUtil.showToast(getActivity(), R.string.register_failed);
            } else {
                if (launchIntent.hasExtra("account")) {
                    AccountStorage.getInstance().saveLastUserName(getActivity(), launchIntent.getStringExtra("account"));
                }
                User user = new User();
                user.setName(usernameInput.getText().toString());
                user.setId(responce.getId());
                user.setToken(responce.getToken());
                AccountManager.getInstance().setPendingUser(user);
                AccountStorage.getInstance().saveRegisterProgress(getActivity(), user.getId(), 1);
                hideProgress();
                ToastUtil.showToast(getActivity(), R.string.registerSuccess);
                activity.goNext();
            }
        }

        @Override
        public void onError(Exception e, Object tag) {
            // Returns without touching the UI when the host is gone, so the progress dialog stays
            // as it is.
            if (getActivity() == null || ((PerfectUserProfileActivity) getActivity()).hasDestroyed()) {
                return;
            }
            Logger.debug("courseapp", " 注册失败");
            handleRegisterError(e);
        }

        @Override
        public void onSuccess(UserAuthResponce responce, Object tag) {
            handleResponse(responce, tag);
        }
    };

    /**
     * Maps the server error code to a message. Codes without a message of their own show the
     * generic failure text.
     */
    private void handleRegisterError(Exception e) {
        hideProgress();
        e.printStackTrace();
        // The code is read from the exception by BaseApi; the switch leaves 0 for any code it does
        // not list.
        int code = BaseApi.getErrorCode(e);
        int errorStringId = 0;
        switch (code) {
            case 1001:
                errorStringId = R.string.register_invalid_account;
                break;
            case 1003:
                errorStringId = R.string.register_invalid_captcha;
                break;
            case 1002:
                errorStringId = R.string.register_username_used;
                break;
            case 1005:
                errorStringId = R.string.register_phone_or_email_exist;
                break;
            case 1014:
                errorStringId = R.string.register_same_user;
                break;
            case 1009:
                errorStringId = R.string.register_user_already_exist;
                break;
            case 1013:
                errorStringId = R.string.register_username_valid_or_too_long;
                break;
        }
        if (errorStringId != 0) {
            ToastUtil.showToast(getActivity(), getString(errorStringId));
        } else {
            ToastUtil.showToast(getActivity(), R.string.register_failed);
        }
    }

    /**
     * Source 1 opens the camera, writing to tmp.jpg in external storage under request 3. Any other
     * source opens a gallery chooser under request 1. Both lead to cropping in onActivityResult.
     */
    private void launchImagePicker(int source) {
        if (source == 1) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                "tmp.jpg")));
                startActivityForResult(i, 3);
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.inner_sd_not_enough));
            }
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");

            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.pick_image)),
                    1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored entirely, including the call to super.
        if (resultCode != Activity.RESULT_CANCELED) {
            FragmentActivity ctx = getActivity();
            // Gallery result: the chosen URI is cropped into the avatar cache as cacheAvatar.png.
            if (requestCode == 1 && data != null) {
                Uri sourceUri = data.getData();
                if (sourceUri == null) {
                    ToastUtil.showToast(ctx, R.string.pick_image_error);
                    return;
                }
                CropActivity.startCropFromFragment(this, null,
                        sourceUri, StoragePathUtil.getAvatarCachePath(ctx), "cacheAvatar.png");
            } else if (requestCode == 3) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Uses the same file path given as EXTRA_OUTPUT when the camera was launched.
                    Uri sourceUri = Uri.fromFile(new File(getCameraImagePath()));
                    if (sourceUri == null) {
                        ToastUtil.showToast(ctx, R.string.pick_image_error);
                        return;
                    }
                    CropActivity.startCropFromFragment(this, null,
                            sourceUri, StoragePathUtil.getAvatarCachePath(ctx), "cacheAvatar.png");
                }
            } else if (requestCode == 2) {
                if (data == null) {
                    return;
                }
                //抓取后头像路径
                String pickPath = data.getStringExtra("return_path");
                if (pickPath == null) {
                    return;
                } else {
                    File file = new File(pickPath);
                    // 5242880 bytes is 5 × 1024 × 1024, so files over 5 MiB are rejected. A
                    // missing file reports length 0, passes this test and is caught by the exists
                    // check below.
                    if (file.length() > 5242880) {
                        ToastUtil.showToast(ctx, getString(R.string.file_too_large), 1);
                        return;
                    }
                    if (!file.exists()) {
                        ToastUtil.showToast(ctx, getString(R.string.file_not_exist), 1);
                        return;
                    }
                }
                // An empty path clears avatarPath, so no avatar is sent; otherwise the decoded
                // bitmap previews the chosen file.
                if (avatarView != null && !pickPath.isEmpty()) {
                    avatarPath = pickPath;
                    Bitmap bm = ImageUtil.decodeFile(new File(pickPath));
                    avatarView.setImageBitmap(bm);
                } else {
                    avatarPath = null;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must match the EXTRA_OUTPUT file in launchImagePicker, since the camera result is read back
     * from here.
     */
    private String getCameraImagePath() {
        return Environment.getExternalStorageDirectory().toString()
                + File.separator + "tmp.jpg";
    }
}
