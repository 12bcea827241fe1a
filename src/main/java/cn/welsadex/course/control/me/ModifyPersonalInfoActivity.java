/*
 * Lets the signed-in user edit their nickname, signature, gender, region, birth date and avatar.
 * The screen is filled from AccountManager's current user, and the pickers are handed on-screen
 * text views to hold the choices. saveProfile compares those views with the stored user and sends
 * one updateProfile request. Gender and avatar changes go to the server at once through their own
 * callbacks. Successful replies are merged into the stored user by updateUserFromJson and
 * announced with a UserInfoUpdateEvent, while the shared requestTag field is what the progress
 * dialog's cancel listener passes to VolleyHelper.cancelRequests.
 */
package cn.welsadex.course.control.me;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.picker.BirthdayPicker;
import cn.welsadex.course.common.widget.picker.PicturePickup;
import cn.welsadex.course.common.widget.picker.RegionPicker;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRImageTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.BaseApi.ApiCallback;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.events.TokenEvent;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.domain.dao.user.UserDao;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;
import cn.welsadex.course.common.analytics.AnalyticsHelper;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click and focus listener for its own rows, so one onClick switch on view ids
 * routes every tap, and onFocusChange only moves the caret to the end of the text.
 */
public class ModifyPersonalInfoActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

    private ImageView avatarImage;
    private EditText nicknameEdit;
    private TextView genderText;
    private EditText signatureEdit;
    /**
     * Holds the pending region as "country-state-city" codes, for example "1-2-3". It is not added
     * to any layout here. It is given to RegionPicker and read back by saveProfile and
     * hasUnsavedChanges.
     */
    private TextView regionValueText;
    private TextView regionText;
    /**
     * Holds the pending birth date as unpadded "year-month-day", or "" when none is set. Like
     * regionValueText, it lives outside the layout and is shared with BirthdayPicker.
     */
    private TextView birthDateText;
    /**
     * Shows the text from BirthdayPicker.getHoroscope for the birth date, or the "please select"
     * string when no date is set.
     */
    private TextView ageText;
    private RegionPicker regionPicker;
    private BirthdayPicker agePicker;
    private PicturePickup avatarPicker;
    private ConfirmDialog2 saveConfirmDialog;
    private LoadingDialog2 progressDialog;
    /**
     * Set to the chosen gender code or "saveAll" before a request and reset to null by the
     * callbacks; cancelListener passes its current value to VolleyHelper.cancelRequests.
     */
    private Object requestTag = null;

    /**
     * Used as the log tag and returned by getStatisticTag.
     */
    private static final String TAG = "ModifyPersonalInfoActivity";

    /** 上传头像的请求回调 */
    private ApiCallback<JSONObject> avatarUploadCallback = new ApiCallback<JSONObject>() {

        // Does nothing once the user has logged out. Otherwise it merges the reply, redraws the
        // avatar from the merged user's avatarUrl, closes the dialog, removes the cache folder and
        // posts an AvatarUpdate event.
        public void handleSuccess(JSONObject data, Object extra) {
            requestTag = null;
            if (AccountManager.getInstance().isLoggedIn()) {
                try {
                    updateUserFromJson(data);
                } catch (JSONException e) {
                    onError(e, extra);
                }
                ImageLoader.with(ModifyPersonalInfoActivity.this)
                        .display(AccountManager.getInstance().getCurrentUser().getAvatarUrl(), avatarImage);
                progressDialog.dismiss();
                // 上传成功删除缓存目录
                FileUtils.deleteFile(StoragePathUtil.getAvatarCachePath(ModifyPersonalInfoActivity.this));
                //发送个人信息变更消息
                EventBus.getDefault().post(new UserInfoUpdateEvent(UserInfoUpdateEvent.UpdateType.AvatarUpdate, AccountManager.getInstance().getCurrentUser()));
            }
        }

        @Override
        public void onError(Exception error, Object extra) {
            // Any failure clears requestTag, shows the avatar error and closes the dialog that
            // onEvent(TokenEvent) opened.
            error.printStackTrace();
            requestTag = null;
            ToastUtil.showLongToast(ModifyPersonalInfoActivity.this, R.string.modify_avatar_error);
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject data, Object extra) {
            handleSuccess(data, extra);
        }

    };

    /** 设置性别后的回调 */
    private GenderDialog.GenderListener genderPickListener = new GenderDialog.GenderListener() {

        @Override
        public void onGenderSelected(int gender) {
            // Choosing the gender the user already has sends nothing and opens no progress dialog,
            // and so does having no current user.
            if (AccountManager.getInstance().getCurrentUser() == null
                    || AccountManager.getInstance().getCurrentUser().getGender() == gender) {
                return;
            }
            requestTag = gender;
            showProgress();
            // The gender goes to the server as a boolean: code 1 is sent as true (male) and any
            // other code as false. This matches updateUserFromJson, which maps true back to 1 and
            // false to 0.
            UserApi.getInstance().updateGender(AccountManager.getInstance().getUserId(),
                   AccountManager.getInstance().getToken(), gender == 1, genderUpdateCallback, null);
        }

    };

    /** 更新性别的请求回调 */
    private ApiCallback<JSONObject> genderUpdateCallback = new ApiCallback<JSONObject>() {

        public void handleSuccess(JSONObject data, Object extra) {
            Logger.info(TAG, data.toString());
            // The reply is ignored if the user logged out while the request was in flight, but the
            // dialog is still closed.
            if (!AccountManager.getInstance().isLoggedIn()) {
                hideProgress();
                return;
            }
            boolean male = ((Boolean) extra).booleanValue();
            // The edit colour marks the field as filled, the same rule updateTextColors applies to
            // genders other than -1.
            genderText.setTextColor(getResources().getColor(R.color.personal_item_edit));

            genderText.setText(male ? R.string.male : R.string.female);
            try {
                updateUserFromJson(data);
            } catch (JSONException e) {
                onError(e, extra);
                return;
            }

            ImageLoader.with(ModifyPersonalInfoActivity.this)
                    .display(AccountManager.getInstance().getCurrentUser().getAvatarUrl(), avatarImage);
            // Subscribers, including onEvent(UserInfoUpdateEvent) below, redraw the gender from
            // the merged user.
            EventBus.getDefault().post(new UserInfoUpdateEvent(UserInfoUpdateEvent.UpdateType.GenderUpdate, AccountManager.getInstance().getCurrentUser()));
            // The progress dialog closes only after the user is merged and the event is posted, so
            // the success toast appears last.
            hideProgress();
            ToastUtil.showLongToast(getApplicationContext(), R.string.modify_success);
        }

        @Override
        public void onError(Exception error, Object extra) {
            error.printStackTrace();
            requestTag = null;
            hideProgress();
            ToastUtil.showLongToast(ModifyPersonalInfoActivity.this, R.string.modify_failed);
        }

        @Override
        public void onSuccess(JSONObject data, Object extra) {
            handleSuccess(data, extra);
        }

    };
    /** 点击保存按钮 后的 返回*/
    private ApiCallback<JSONObject> saveCallback = new ApiCallback<JSONObject>() {

        public void handleSuccess(JSONObject data, Object extra) {
            Logger.info(TAG, data.toString());
            requestTag = null;
            if (AccountManager.getInstance().getCurrentUser() == null) {
                return;
            }
            try {
                updateUserFromJson(data);
            } catch (JSONException e) {
                onError(e, extra);
                return;
            }
            User user = AccountManager.getInstance().getCurrentUser();
            // ALLUpdate tells subscribers to reload every field, because one save may change the
            // nickname, signature, region and birth date together.
            EventBus.getDefault().post(new UserInfoUpdateEvent(UserInfoUpdateEvent.UpdateType.ALLUpdate, user));
            hideProgress();
            ToastUtil.showLongToast(ModifyPersonalInfoActivity.this, R.string.modify_success);
            //修改信息 保存后finish该Activity
            updateTextColors();
            finish();
        }

        @Override
        public void onError(Exception error, Object extra) {
            error.printStackTrace();
            requestTag = null;
            hideProgress();
            // BaseApi.getErrorCode pulls the server's numeric code from the exception. The four
            // known codes get their own message and any other code gets the generic failure toast.
            int errorCode = BaseApi.getErrorCode(error);
            switch (errorCode) {
                case 1002:  // 已存在昵称
                    ToastUtil.showLongToast(ModifyPersonalInfoActivity.this, R.string.register_username_used);
                    break;
                case 1010:  // 文件上传类型不支持
                    ToastUtil.showLongToast(ModifyPersonalInfoActivity.this, R.string.register_unsupport_file_format);
                    break;
                case 1011:  // 上传头像失败
                    ToastUtil.showLongToast(ModifyPersonalInfoActivity.this, R.string.modify_avatar_error);
                    break;
                case 1013:  // nickName有效并且长度不超过16
                    ToastUtil.showLongToast(ModifyPersonalInfoActivity.this, R.string.register_username_valid_or_too_long);
                    break;
                default:
                    ToastUtil.showLongToast(ModifyPersonalInfoActivity.this, R.string.modify_failed);
                    break;
            }
        }

        @Override
        public void onSuccess(JSONObject data, Object extra) {
            handleSuccess(data, extra);
        }

    };

    /**
     * Applies the fields of the reply's nested "user" object to the user from getCurrentUser, then
     * saves that user with UserDao.saveUser. It does nothing when logged out or given null. Keys
     * that are missing leave the old value, so a partial reply such as {"user":{"gender":true}}
     * only sets gender to 1. A reply without "user" throws JSONException, and so does a "region"
     * that lacks any of city, state or country.
     */
    private void updateUserFromJson(JSONObject data) throws JSONException {
        if (!AccountManager.getInstance().isLoggedIn() || data == null) {
            return;
        }
        BaseUser user = AccountManager.getInstance().getCurrentUser();
        data = data.getJSONObject("user");
        if (data.has("username")) {
            user.setName(data.getString("username"));
        }
        if (data.has("avatarUrl")) {
            user.setAvatarUrl(data.getString("avatarUrl"));
        }
        if (data.has("region")) {
            JSONObject region = data.getJSONObject("region");
            user.setCity(region.getString("city"));
            user.setState(region.getString("state"));
            user.setCountry(region.getString("country"));
        }
        if (data.has("gender")) {
            boolean gender = data.getBoolean("gender");
            user.setGender(gender ? 1 : 0);
        }
        if (data.has("signature")) {
            user.setSignature(data.getString("signature"));
        }
        if (data.has("birthDate")) {
            user.setBirthDate(data.getLong("birthDate"));
        }
        UserDao.saveUser(this, user);
    }

    private boolean isValidNickname(String nickname) {
        return true;
    }

    /**
     * An empty or null signature clears the field instead of writing the text "null".
     */
    private void showSignature(User user) {
        if (TextUtils.isEmpty(user.getSignature())) {
            signatureEdit.setText(null);

        } else {
            signatureEdit.setText(user.getSignature());
        }
    }

    /**
     * Counts each '\n' and adds one more line unless the text ends with a newline. For example,
     * "a\nb" gives 2 and "a\n" gives 1, while "" gives 1. The text watcher and saveProfile both
     * cap this at 10.
     */
    private int countSignatureLines() {
        String str = signatureEdit.getText().toString();
        int lineCount = 0;
        for (int i = 0; i < str.length(); i++) {
            // 英文换行符是'\n'
            if (str.charAt(i) == '\n') {
                ++lineCount;
            }
        }
        if (!str.endsWith("\n")) {
            ++lineCount;
        }
        return lineCount;
    }

    /**
     * A birth date of 0 means unset. Otherwise the millis are split in the default time zone and
     * written unpadded; Calendar.MONTH starts at 0, hence the +1, so 5 March 2001 becomes
     * "2001-3-5". saveProfile and hasUnsavedChanges parse and compare this exact format.
     */
    private void showBirthDate(User user) {
        Calendar calendar = Calendar.getInstance();
        String birthdayText = "";
        String ageString;
        if (user.getBirthDate() != 0) {
            calendar.setTimeInMillis(user.getBirthDate());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            birthdayText = year + "-" + month + "-" + day;
            ageString = BirthdayPicker.getHoroscope(ModifyPersonalInfoActivity.this, year, month, day);

        } else {
            // 显示 "请选择"
            ageString = getResources().getString(R.string.please_select);
        }
        ageText.setText(ageString);
        birthDateText.setText(birthdayText);
    }

    //初始化标题
    private void initTitleBar() {
        LImageRImageTitle titleBar = (LImageRImageTitle) findViewById(R.id.toolbar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击后退按钮时, 有未保存的修改则显示确认dialog
                if (hasUnsavedChanges()) {
                    User user = AccountManager.getInstance().getCurrentUser();
                    if (user == null) {
                        Logger.error(TAG, "userinfo null");
                    } else {
                        confirmExit(user);
                    }
                } else {
                    finish();
                }
            }
        });
        // The right-hand title view goes to this activity's onClick switch.
        titleBar.getNextView().setOnClickListener(this);

    }

    /**
     * Shows "please select" when state or city is null, or when country or state is empty; in that
     * case regionValueText keeps its old value. Otherwise the three codes must be integer strings
     * for Integer.parseInt, and they are turned into a readable name while regionValueText gets
     * the raw "country-state-city".
     */
    private void showRegion(User user) {
        if (user == null || user.getState() == null || user.getCity() == null) {
            regionText.setText(getResources().getString(R.string.please_select));

        } else if (TextUtils.isEmpty(user.getCountry()) || TextUtils.isEmpty(user.getState())) {
            regionText.setText(getResources().getString(R.string.please_select));
        } else {
            String regionName = RegionPicker.getRegionText(this, Integer.parseInt(user.getCountry()), Integer.parseInt(user.getState()),
                    Integer.parseInt(user.getCity()));
            regionText.setText(regionName);
            regionValueText.setText(user.getCountry() + "-" + user.getState() + "-" + user.getCity());
        }
    }

    /**
     * The views are looked up and the watchers attached before loadUserInfo fills them. Filling
     * them fires onTextChanged, which paints both fields in the edit colour, so updateTextColors
     * must run afterwards to restore hint colours for empty values.
     */
    private void initViews() {
        setContentView(R.layout.activity_person_info);

        avatarImage = (ImageView) findViewById(R.id.avatar_image);
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        genderText = (TextView) findViewById(R.id.gender);
        signatureEdit = (EditText) findViewById(R.id.sign);

        findViewById(R.id.sign_bar).setOnClickListener(this);
        signatureEdit.setOnFocusChangeListener(this);
        signatureEdit.setOnClickListener(this);
        signatureEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typing paints the signature in the edit colour, even if the text is later
                // cleared.
                signatureEdit.setTextColor(getResources().getColor(R.color.personal_item_edit));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                //设置编辑框最多行数
                if (countSignatureLines() > 10) {
                    String text = s.toString();
                    int start = signatureEdit.getSelectionStart();
                    int end = signatureEdit.getSelectionEnd();
                    if (start == end && start < text.length() && start >= 1) {
                        text = text.substring(0, start - 1) + text.substring(start);
                    } else {
                        int len = s.length();
                        text = text.substring(0, len - 1);
                    }
                    signatureEdit.setText(text);
                    ToastUtil.showToast(ModifyPersonalInfoActivity.this,getString(R.string.sign_too_long_line));
                }
                //设置编辑框最多字数
                if (signatureEdit.getText().toString().length() > 300) {
                    ToastUtil.showToast(ModifyPersonalInfoActivity.this,getString(R.string.sign_too_long_num));
                }

            }

        });

        findViewById(R.id.nickname_bar).setOnClickListener(this);
        nicknameEdit.setOnClickListener(this);
        nicknameEdit.setOnFocusChangeListener(this);
        nicknameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nicknameEdit.setTextColor(getResources().getColor(R.color.personal_item_edit));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                //设置编辑框最多字数
                if (nicknameEdit.getText().toString().length() > 16) {
                    ToastUtil.showToast(ModifyPersonalInfoActivity.this, getString(R.string.nickname_too_long));
                }
            }
        });

        findViewById(R.id.avatar_bar).setOnClickListener(this);

        findViewById(R.id.gender_bar).setOnClickListener(this);

        // Created in code rather than found in the layout, so it only carries the region codes
        // between showRegion, RegionPicker and saveProfile.
        regionValueText = new TextView(this);
        regionValueText.setText(null);
        findViewById(R.id.region_bar).setOnClickListener(this);
        regionText = (TextView) findViewById(R.id.region_textview);

        // Like regionValueText, this is an off-layout holder for the birth date string shared with
        // BirthdayPicker.
        birthDateText = new TextView(this);
        birthDateText.setText(null);
        findViewById(R.id.age_bar).setOnClickListener(this);
        ageText = (TextView) findViewById(R.id.age_textview);

        loadUserInfo();
        updateTextColors();
    }

    /**
     * Does nothing without a current user. Gender code 1 shows male, 0 shows female, and any other
     * code, such as the -1 that updateTextColors treats as unset, shows "don't know".
     */
    private void loadUserInfo() {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            nicknameEdit.setText(user.getName());
            showSignature(user);
            if (user.getGender() == 1) {
                genderText.setText(getString(R.string.male));
            } else if (user.getGender() == 0) {
                genderText.setText(getString(R.string.female));
            } else {
                genderText.setText(getString(R.string.donot_know));
            }
            ImageLoader.with(ModifyPersonalInfoActivity.this)
                    .display(AccountManager.getInstance().getCurrentUser().getAvatarUrl(), avatarImage);
            showRegion(user);
            showBirthDate(user);
        }
    }

    /**
     * color[0] is the edit colour for filled values and color[1] the hint colour for unset ones.
     * Unset means a birth date of 0, a gender of -1, a null or empty state or country, or a null
     * or empty name or signature.
     */
    private void updateTextColors() {
        User user = AccountManager.getInstance().getCurrentUser();
        int[] color = new int[2];
        color[0] = getResources().getColor(R.color.personal_item_edit);
        color[1] = getResources().getColor(R.color.personal_item_hint);
        if (user != null) {
            ageText.setTextColor(user.getBirthDate() == 0 ? color[1] : color[0]);
            genderText.setTextColor(user.getGender() == -1 ? color[1] : color[0]);
            regionText.setTextColor(user.getState() == null || user.getState().equals("") || user.getCountry() == null
                    || user.getCountry().equals("") ? color[1] : color[0]);
            nicknameEdit.setTextColor(user.getName() == null || user.getName().equals("") ? color[1]
                    : color[0]);
            signatureEdit.setTextColor(user.getSignature() == null || user.getSignature().equals("") ? color[1]
                    : color[0]);
        }
    }

    /**
     * The first call builds the dialog with cancelListener attached, and later calls show the same
     * instance again.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(ModifyPersonalInfoActivity.this, null, getString(R.string.modifying), true, true, cancelListener);
        } else {
            progressDialog.show();
        }
    }

    /** 隐藏进度条 */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** 取消正在执行的操作 */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancels whatever requestTag currently holds, so the tag must be set before
            // showProgress for a cancel to reach the request.
            VolleyHelper.cancelRequests(requestTag);
        }

    };

    /**
     * 编辑好带更新各项信息上传到服务器 点击保存按钮触发的动作
     */
    public void saveProfile() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            Logger.error(TAG, "not logined");
            return;
        }
        if (!NetworkUtil.checkNetworkAndShowToast(ModifyPersonalInfoActivity.this)) {
            return;
        }

        User user = AccountManager.getInstance().getCurrentUser();
        if (user == null) {
            Logger.error(TAG, "userinfo null");
            return;
        }
        // Moves focus onto the avatar so neither text field keeps focus while the save runs.
        avatarImage.setFocusable(true);
        avatarImage.setFocusableInTouchMode(true);
        nicknameEdit.clearFocus();
        signatureEdit.clearFocus();
        avatarImage.requestFocus();
        String region = "";
        String signature = signatureEdit.getText().toString();
        String oldregion = regionValueText.getText().toString();
        String nickname = nicknameEdit.getText().toString();
        if (signature.length() > 300) {
            ToastUtil.showToast(ModifyPersonalInfoActivity.this, R.string.sign_too_long_num);
            return;
        }

        if (countSignatureLines() > 10) {
            // 签名最多不能超过10换行
            ToastUtil.showToast(ModifyPersonalInfoActivity.this, R.string.sign_too_long_line);
            return;
        }

        // TextUtils.isEmpty already covers null and "", so the length test adds nothing beyond it.
        if (TextUtils.isEmpty(nickname) || nickname.length() < 1) {
            // 昵称最短为1个字节
            ToastUtil.showToast(ModifyPersonalInfoActivity.this, R.string.nickname_too_short);
            return;
        }
        if (nickname.length() > 16) {
            // 昵称最长为16个字节
            ToastUtil.showToast(ModifyPersonalInfoActivity.this, R.string.nickname_too_long);
            return;
        }
        if (!isValidNickname(nickname)) {
            ToastUtil.showToast(ModifyPersonalInfoActivity.this, R.string.nickname_invalid);
            return;
        }
        // Rebuilds the stored region in the same "country-state-city" form as regionValueText so
        // the two strings can be compared; no stored state gives "".
        if (user.getState() == null || user.getState().equals("")) {
            region = "";
        } else {
            region = user.getCountry() + "-" + user.getState() + "-" + user.getCity();
        }
        //判断生日是否改变
        long birthTime;
        // Parses "Y-M-D" into millis. Because the calendar starts at time zero, hours and minutes
        // keep their values from time zero in the default zone; in UTC, "2001-3-5" becomes
        // midnight on 5 March 2001.
        if (!birthDateText.getText().toString().equals("")) {
            String dateString = birthDateText.getText().toString();
            String[] s = dateString.split("-");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(Calendar.YEAR, Integer.parseInt(s[0]));
            c.set(Calendar.MONTH, Integer.parseInt(s[1]) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s[2]));
            birthTime = c.getTimeInMillis();
        } else {
            // -1 marks "no date entered"; below, it counts as equal to a stored 0 and is sent as
            // "-1".
            birthTime = -1;
        }
        // Treats the profile as unchanged when birth date, region, nickname and signature all
        // match. An empty signature field counts as equal to a null stored signature.
        if ((user.getBirthDate() == birthTime || (birthTime == -1 && user.getBirthDate() == 0))
                && region.equals(oldregion)
                && nickname.equals(user.getName())
                && (signature.equals(user.getSignature()) || (signature.equals("") && user.getSignature() == null))) {
            return;
        }
        requestTag = "saveAll";
        showProgress();

        // 修改签名、昵称、地区
        // 生成请求参数
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userId", AccountManager.getInstance().getUserId());
        // Splits "1-2-3" into country "1", state "2" and city "3"; with no region chosen, no
        // region keys are sent.
        if (!oldregion.equals("") && oldregion.contains("-")) {
            // 拆分country, state, city
            dataMap.put("country", oldregion.split("-")[0]);
            dataMap.put("state", oldregion.split("-")[1]);
            dataMap.put("city", oldregion.split("-")[2]);
        }
        dataMap.put("username", nickname);
        dataMap.put("birthDate", birthTime + "");
        dataMap.put("signature", signature);

        // 发送请求
        UserApi.getInstance().updateProfile(AccountManager.getInstance().getToken(), dataMap, null, saveCallback, requestTag);
    }

    /**
     * 退出时,发现用户信息没有保存,显示一个确认dialog 取消退出时把名称,区域,年龄,签名恢复成原来的状态
     */
    public void confirmExit(final User user) {
        if (saveConfirmDialog == null) {
            saveConfirmDialog = new ConfirmDialog2.ConfirmDialogBuilder(ModifyPersonalInfoActivity.this).setTitle(getString(R.string.tip)).setMessage(getString(R.string.modify_personal_save_info))
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
            saveConfirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    //保存信息
                    saveProfile();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    //不保存信息退出，并恢复
                    signatureEdit.setText(user.getSignature());
                    nicknameEdit.setText(user.getName());
                    showRegion(user);
                    showBirthDate(user);
                    regionPicker = null;
                    agePicker = null;
                    avatarPicker = null;
                    updateTextColors();
                    //关闭模块
                    finish();
                }
            });
        }
        saveConfirmDialog.show();
    }

    /**
     * Returns true only when the birth date, region, nickname or signature differs from the stored
     * user and NetworkUtil.checkNetworkAndShowToast also returns true. With no network, the back
     * paths therefore close the screen without asking.
     */
    public boolean hasUnsavedChanges() {
        boolean backHasUnsavedChanges = false;
        User user = AccountManager.getInstance().getCurrentUser();
        if (user == null) {
            Logger.error(TAG, "userinfo null");
            return backHasUnsavedChanges;
        }

        // 地区是否改变
        String region = "";
        String signature = signatureEdit.getText().toString();
        String oldregion = regionValueText.getText().toString();

        // Unlike saveProfile, this check also needs a non-empty country before building the stored
        // region string.
        if (user.getState() == null || user.getState().equals("") || user.getCountry() == null
                || user.getCountry().equals("")) {
            region = "";
        } else {
            region = user.getCountry() + "-" + user.getState() + "-" + user.getCity();
        }

        // 生日是否改变
        String bethDateData = birthDateText.getText().toString();
        String orignBirthDate = "";
        // The stored date is only formatted when the field has text, so an empty field compares ""
        // with "" and counts as unchanged. An untouched 5 March 2001 formats to "2001-3-5" and
        // matches the view.
        if (!TextUtils.isEmpty(bethDateData)) {
            long birthDate = user.getBirthDate();
            if (birthDate != 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(birthDate);
                orignBirthDate += c.get(Calendar.YEAR) + "-";
                orignBirthDate += (c.get(Calendar.MONTH) + 1) + "-";
                orignBirthDate += c.get(Calendar.DATE);
            }

        }

        // 生日、地区、昵称或签名是否改变
        if (!orignBirthDate.equals(bethDateData) || !region.equals(oldregion)
                || (!TextUtils.isEmpty(user.getName()) && !nicknameEdit.getText().toString().equals(user.getName()))
                || (!signature.equals(user.getSignature()) && (!signature.equals("") || user.getSignature() != null))) {
            boolean network = NetworkUtil.checkNetworkAndShowToast(this);
            if (network) {
                backHasUnsavedChanges = true;
            }
        }
        return backHasUnsavedChanges;
    }

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 从相册取图片
            if (requestCode == 1 && data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    ToastUtil.showLongToast(this, R.string.pick_image_error);
                    return;
                }
                CropActivity.startCrop(this, null, uri, StoragePathUtil.getAvatarCachePath(this), "cacheAvatar.png");
            } else if (requestCode == 3) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // This is the same tmp.jpg that avatarSourceListener told the camera to write.
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp.jpg"));
                    if (uri == null) {
                        ToastUtil.showLongToast(this, R.string.pick_image_error);
                        return;
                    }

                    CropActivity.startCrop(this, null, uri, StoragePathUtil.getAvatarCachePath(this), "cacheAvatar.png");
                }
            }else if (requestCode == 2) {
                if (data == null) {
                    return;
                }
                String tokenPath = data.getStringExtra("return_path");
                if (tokenPath == null) {
                    return;
                }
                File tokenFile = new File(tokenPath);
                // Files over 5242880 bytes are refused. A missing file has length 0, so it passes
                // this check and is caught by the exists test.
                if (tokenFile.length() > 5242880L) {
                    ToastUtil.showToast(this, getString(R.string.file_too_large), 1);
                    return;
                } else if (!tokenFile.exists()) {
                    ToastUtil.showToast(this, getString(R.string.file_not_exist), 1);
                    return;
                }
                if (AccountManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(tokenPath)) {
                    // onEvent(TokenEvent) receives this path and uploads it as the new avatar.
                    EventBus.getDefault().post(new TokenEvent(tokenPath));
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.warn(TAG, "onActivityResult not ok " + resultCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_bar:
                // Pickers are created on first use and reused, so they keep the views they were
                // built with.
                if (avatarPicker == null) {
                    avatarPicker = new PicturePickup(this);
                    avatarPicker.setListener(avatarSourceListener);
                }
                KeyboardUtils.hideKeyboard(this);
                avatarPicker.show();
                break;
            case R.id.region_bar:
                if (AccountManager.getInstance().getCurrentUser() == null) {
                    return;
                }
                if (regionPicker == null) {
                    // The picker gets both the visible region text and the hidden value holder
                    // that saveProfile reads.
                    regionPicker = new RegionPicker(this, regionText, regionValueText);
                }
                KeyboardUtils.hideKeyboard(this);
                regionPicker.show();
                break;
            case R.id.age_bar:
                if (AccountManager.getInstance().getCurrentUser() == null) {
                    return;
                }
                if (agePicker == null) {
                    agePicker = new BirthdayPicker(this, ageText, birthDateText);
                }
                KeyboardUtils.hideKeyboard(this);
                agePicker.show();
                break;
            case R.id.gender_bar:
                if (AccountManager.getInstance().getCurrentUser() != null) {
                    // A new dialog is built on every tap, with the user's current gender
                    // preselected.
                    GenderDialog genderDialog = new GenderDialog(this);
                    genderDialog.setSelectedGender(AccountManager.getInstance().getCurrentUser().getGender());
                    genderDialog.setListener(genderPickListener);
                    genderDialog.show();
                }
                break;
            case R.id.sign_bar:
                signatureEdit.requestFocus();
                KeyboardUtils.showSoftInput2(this, signatureEdit);
                break;
            case R.id.nickname_bar:
                nicknameEdit.requestFocus();
                KeyboardUtils.showSoftInput2(this,nicknameEdit);
                // Puts the caret after the last character once the field has focus.
                nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
                break;
            case R.id.nickname:
                nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
                break;
            case R.id.title_next_image:
                saveProfile();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        initViews();
        initTitleBar();
        FriendApi.getInstance().loadProfile(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken(), new ApiCallback<User>() {

            public void handleSuccess(User data, Object extra) {
                AccountManager.getInstance().updateUser(getApplicationContext(), data);
                loadUserInfo();
                updateTextColors();
            }

            @Override
            public void onError(Exception error, Object extra) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(User data, Object extra) {
                handleSuccess(data, extra);
            }

        }, null);

        // 记录进入‘个人信息’界面的次数
        AnalyticsHelper.onEvent(this, "eventID_click_fileReversePage");
    }

    /**
     * Uploads the file named by the event as the avatar, with only userId in the form. The path
     * also goes in as the callback's extra, and the progress dialog opens after the request is
     * sent.
     */
    public void onEvent(TokenEvent event) {
        if (AccountManager.getInstance().isLoggedIn()) {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("userId", AccountManager.getInstance().getUserId());
            UserApi.getInstance().updateProfile(AccountManager.getInstance().getToken(), dataMap, event.getToken(), avatarUploadCallback, event.getToken());
            showProgress();
        }
    }

    /**
     * Redraws only the part named by the event type, and JobUpdate changes nothing here. ALLUpdate
     * reloads from AccountManager's current user rather than from the event's user.
     */
    public void onEvent(UserInfoUpdateEvent event) {
        if (event == null || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        User user = event.getUser();
        UserInfoUpdateEvent.UpdateType type = event.getType();
        if (type == UserInfoUpdateEvent.UpdateType.AvatarUpdate) {
            ImageLoader.with(this).display(user.getAvatarUrl(), avatarImage);
        } else if (type == UserInfoUpdateEvent.UpdateType.NickNameUpdate) {
            nicknameEdit.setText(user.getName());
        } else if (type == UserInfoUpdateEvent.UpdateType.GenderUpdate) {
            if (user.getGender() == 1) {
                genderText.setText(R.string.male);
            } else if (user.getGender() == 0){
                genderText.setText(R.string.female);
            } else {
                genderText.setText(R.string.donot_know);
            }
        } else if (type == UserInfoUpdateEvent.UpdateType.JobUpdate) {
        } else if (type == UserInfoUpdateEvent.UpdateType.ALLUpdate) {
            loadUserInfo();
        } else if (type == UserInfoUpdateEvent.UpdateType.AgeUpdate) {
            showBirthDate(user);
        } else if (type == UserInfoUpdateEvent.UpdateType.SignatureUpdate) {
            showSignature(user);
        } else if (type == UserInfoUpdateEvent.UpdateType.RegionUpdate) {
            showRegion(user);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.nickname:
                    nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
                    break;
                case R.id.sign:
                    signatureEdit.setSelection(signatureEdit.getText().toString().length());
                    break;
            }
        }
    }

    /**
     * Type 1 opens the camera and asks it to write tmp.jpg in the external storage root, which
     * needs mounted storage; it returns as request 3. Any other type opens a chooser for images
     * that returns as request 1.
     */
    PicturePickup.PictureListener avatarSourceListener = new PicturePickup.PictureListener() {

        @Override
        public void onPick(int pictureType) {
            if (pictureType == 1) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 从相机取图片, 需要制定图片的名称, 所以需要在sdcard目录建一个文件
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            "tmp.jpg")));
                    startActivityForResult(intent, 3);
                } else {
                    ToastUtil.showToast(ModifyPersonalInfoActivity.this, getString(R.string.inner_sd_not_enough));
                }
            } else {
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setType("image/*");
                /* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent.setAction(Intent.ACTION_GET_CONTENT);
                /* 取得相片后返回本画面 */
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_image)), 1);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode && hasUnsavedChanges()) {
                User user = AccountManager.getInstance().getCurrentUser();
                if (user != null) {
                    confirmExit(user);
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean onTokenOutDateDialogConfirm() {
        finish();
        return false;
    }

    @Override
    protected void onTokenOutDateDialogCancel() {
        finish();
    }
    /**
     * Starts this screen from any Context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ModifyPersonalInfoActivity.class));
    }

}
