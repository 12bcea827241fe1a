/*
 * Lets a logged-in user compose a Weibo invitation (a text prefilled at random from a string
 * array, plus at most one picked image) and publish it through UserApi3. The title bar's right
 * text is the send button, and updateSendState enables it whenever there is text or an image. A
 * send first goes out with a null Weibo token. If the server answers 2205, the activity runs a
 * single Weibo SSO authorization, and InviteAuthListener resends with the token it gets. The album
 * and the SSO flow both report back through onActivityResult.
 */
package cn.welsadex.course.control.addfriends.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.common.widget.badge.BadgeView;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.textview.edittext.TTFEditText;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.BaseApi.ApiCallback;
import cn.welsadex.course.control.api.UserApi3;
import cn.welsadex.course.control.sendcomment.album.CommentAlbumActivity;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.utils.ImageFormatUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.statistics.EditTextUtils;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class AddFriendsWeiboInviteActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    
    private static final String TAG = "AddFriendsWeiboInviteActivity";
    
    /**
     * Request code for the album picker; onActivityResult matches only this code when reading the
     * selection.
     */
    private static final int REQUEST_CODE_ALBUM = 1437;

    private LImageRTextTitle titleBar;
    
    private TTFEditText editText;
    private TextView lengthTipsText;
    private View addImageView;
    private BadgeView badgeView;
    
    /**
     * Replaced wholesale by the album result; only the first element is ever sent.
     */
    private ArrayList<DBCommentImage> selectedImages;
    private SsoHandler weiboApi;
    
    /**
     * Counts re-authorizations after a 2205 error; it is never reset, so each activity instance
     * re-authorizes at most once.
     */
    private int retryCount;
    private LoadingDialog2 progressDialog;
    
    /**
     * Shared by the first send and the token-carrying resend, so a second 2205 lands here with
     * retryCount already at 1.
     */
    private ApiCallback<String> sendCallback = new ApiCallback<String>() {

        @Override
        public void onSuccess(String result, Object tag) {
            tipsHeader(R.string.send_success, null);
            progressDialog.dismiss();
            finish();
        }
        
        @Override
        public void onError(Exception e, Object tag) {
            progressDialog.dismiss();
            e.printStackTrace();
            switch (BaseApi.getErrorCode(e)) {
                case 2202: //非微博用户
                    tipsHeader(R.string.add_friends_hint_not_weibo_user, null);
                    
                    break;
                case 2203:
                case 2204:
                    tipsHeader(R.string.add_friends_hint_weibo_api_error, null);
                    
                    break;
                case 2205: //unauthorized
                    // The first 2205 starts SSO authorization, whose listener calls sendInvite
                    // again with a real token; a later 2205 only reports the failure.
                    if (retryCount < 1) {
                        retryCount++;
                        weiboApi.authorize(new InviteAuthListener());
                        tipsHeader(R.string.send_failed, null);
                    } else {
                        tipsHeader(R.string.auth_error, null);
                        tipsHeader(R.string.send_failed, null);
                    }
                    break;
                default:
                    tipsHeader(R.string.send_failed, null);
                    break;
            }
            // Re-enables the send button that onClick disabled, so the user can retry.
            updateSendState();
        }
        
        
    };
    
    private void initTitleBar() {
        titleBar = (LImageRTextTitle)findViewById(R.id.title_bar);
        titleBar.getRightText().setTextColor(getResources().getColorStateList(R.color.selector_title_next_color));
        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setOnClickListener(this);
    }
    
    public static void start(Context context) {
        Intent i = new Intent(context, AddFriendsWeiboInviteActivity.class);
        context.startActivity(i);
    }
    
    /**
     * The token is null for a user-initiated send and is a Weibo access token only when called
     * from InviteAuthListener.
     */
    private void sendInvite(String weiboToken) {
        String text = editText.getText().toString().trim();
        String imagePath = null;
        
        if (selectedImages.size() > 0) {
            imagePath = selectedImages.get(0).getSrcPath();
            // An image that is not JPEG, PNG or GIF aborts the whole send, while an oversized or
            // missing file below only drops the image.
            if (!ImageFormatUtils.isJpeg(imagePath) && !ImageFormatUtils.isPng(imagePath) && !ImageFormatUtils.isGif(imagePath)) {
                tipsHeader(R.string.add_friends_invite_not_support_image_type, null);
                updateSendState();
                return;
            }
            File imageFile = new File(imagePath);
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, so a file of exactly that size is
            // already rejected; the invite then goes out as text only.
            if (!imageFile.exists() || imageFile.length() >= 5 * 1024 * 1024) {
                tipsHeader(R.string.add_friends_invite_image_too_big, null);
                imagePath = null;
            }
        }
        
        // The invite URL is appended after the user's text, so it is not counted by the
        // 140-character limit or the length counter.
        text = text + getResources().getString(R.string.add_friends_invite_url);
        
        // Created lazily once and reused on resends; cancelling it drops every in-flight request
        // tagged with TAG and re-enables sending.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this, null, R.string.sending, false, true, new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    VolleyHelper.cancelRequests(AddFriendsWeiboInviteActivity.TAG);
                    updateSendState();
                }
            });
        }

        progressDialog.show();
        // Requests carry TAG so the cancel listener above can find and cancel them.
        UserApi3.getInstance().publishPost(weiboToken, text, imagePath, sendCallback, TAG);
    }
    
    private void initViews() {
        editText = (TTFEditText)findViewById(R.id.edittext);
        lengthTipsText = (TextView)findViewById(R.id.length_tips_text);
        addImageView = findViewById(R.id.add_image_image);
        badgeView = (BadgeView)findViewById(R.id.add_image_badgeview);
        
        addImageView.setOnClickListener(this);
        
        editText.addTextChangedListener(this);
    }
    
    private void setupDefaultText() {
        //auto show keyboard
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        
        String [] messages = getResources().getStringArray(R.array.add_friends_invite_messages);
        //select a weibo message randomly
        String message = messages[new Random(System.currentTimeMillis()).nextInt(messages.length)];
        // setText fires afterTextChanged, which calls updateSendState, so selectedImages must
        // already exist when this runs.
        editText.setText(message);
        editText.setSelection(editText.length());
        // The denominator matches the 140 passed to EditTextUtils.setMaxLength in onCreate.
        lengthTipsText.setText(editText.length() + "/" + 140);
        badgeView.setText(String.valueOf(selectedImages.size()));
        badgeView.setVisibility(selectedImages.size() > 0 ? View.VISIBLE : View.GONE);
        
        updateSendState();
    }
    
    /**
     * With no image, trimmed text must be non-empty; for example, "   " disables sending, but any
     * selected image enables it even with empty text. handleBack reuses the result as "there is
     * content to lose".
     */
    private boolean updateSendState() {
        boolean sendable = selectedImages.size() <= 0
                ? !TextUtils.isEmpty(editText.getText().toString().trim())
                :true;
        
        titleBar.getRightText().setEnabled(sendable);
        
        return sendable;
    }

    private void handleBack() {
        // Asks before discarding a draft; with nothing to send it finishes at once.
        if (updateSendState()) {//have some content
            ConfirmDialog2.ConfirmDialogBuilder b = new ConfirmDialog2.ConfirmDialogBuilder(this);
            b.setTitle(R.string.tip);
            b.setMessage(R.string.add_friends_weibo_invite_back);
            b.setNegativeButton(R.string.no);
            b.setPositiveButton(R.string.yes);
            b.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                
                @Override
                public void onPositive(DialogInterface dialog) {
                    finish();
                }
            });
            b.build().show();
        } else {
            finish();
        }
    }

    private void openAlbum() {
        KeyboardUtils.hideKeyboard(this);
        // Passes the current selection so the album can start from it; the result comes back under
        // REQUEST_CODE_ALBUM.
        CommentAlbumActivity.start(this, 1, REQUEST_CODE_ALBUM, selectedImages);
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        int length = editText.getText().toString().length();
        lengthTipsText.setText(length + "/" + 140);
        
        updateSendState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void finish() {
        // Hides the keyboard on every exit path, since success, back and the confirm dialog all go
        // through finish.
        KeyboardUtils.hideKeyboard(this);
        super.finish();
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
        super.onActivityResult(requestCode, resultCode, data);
        
        // Forwarded first so the SSO handler can complete an authorization started after a 2205
        // error; weiboApi is null only when onCreate finished early.
        if (weiboApi != null) {
            weiboApi.authorizeCallBack(requestCode, resultCode, data);
        }
        
        // A cancelled album (any non-OK result) keeps the previous selection.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            selectedImages = data.getParcelableArrayListExtra("selected");
            badgeView.setText(String.valueOf(selectedImages.size()));
            badgeView.setVisibility(selectedImages.size() > 0 ? View.VISIBLE : View.GONE);
            updateSendState();
        }
    }
    
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getBackView()) {
            handleBack();
            
        } else if (v == titleBar.getRightText()) {
            if (AccountManager.getInstance().isLoggedIn()) {
                // Disabled to block double sends; the error callback, the image-type check and
                // dialog cancel call updateSendState to enable it again, while success finishes
                // the activity.
                titleBar.getRightText().setEnabled(false);
                sendInvite(null);
            } else {
                LoginActivity.start((Context) this);
            }
            
        } else if (v == addImageView) {
            openAlbum();
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        // Without a login the activity finishes before any view or handler is set up, so nothing
        // else may run that touches those fields.
        if (!AccountManager.getInstance().isLoggedIn()) {
            Logger.warn(TAG, "not login");
            finish();
            
        } else {
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.baidu.com", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            
            weiboApi = new SsoHandler(this, authInfo);
            
            initTitleBar();
            initViews();
            // Must precede setupDefaultText, because its setText triggers updateSendState, which
            // reads selectedImages.
            selectedImages = new ArrayList<>();
            EditTextUtils.setMaxLength(editText, 140);
            
            setupDefaultText();
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    private final class InviteAuthListener implements WeiboAuthListener {
        
        @Override
        public void onCancel() {
            Logger.error(TAG, "weibo login cancel");
            tipsHeader(R.string.auth_cancel, null);
        }

        @Override
        public void onComplete(Bundle values) {
            // parseAccessToken builds the token from the SSO result bundle; only a session-valid
            // token triggers the resend.
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                sendInvite(accessToken.getToken());
            } else {
                // The "code" entry is logged to help diagnose a failed token exchange.
                Logger.error(TAG, "get weibo token fail " + values.getString("code"));
                tipsHeader(R.string.auth_error, null);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
            Logger.error(TAG, "weibo login excepton " );
            tipsHeader(R.string.auth_error, null);
        }
    }
}
