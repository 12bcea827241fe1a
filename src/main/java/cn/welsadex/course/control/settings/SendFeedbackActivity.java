/*
 * Collects a feedback message and a contact string and sends them through FeedbackApi with the
 * current user id. The send button is enabled only while the feedback field has text. Pressing it
 * shows a cancellable loading dialog, and cancelling that dialog cancels the Volley requests
 * tagged with requestTag. A success shows a confirmation dialog whose positive button closes the
 * screen. A failure hides the loading dialog and shows a short toast.
 */
package cn.welsadex.course.control.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FeedbackApi;

public class SendFeedbackActivity extends SwipeBackBaseActivity {

    private Button sendButton;
    private EditText feedbackEditText;
    private EditText contactEditText;
    private FeedbackApi feedbackApi;
    private LImageRTextTitle titleBar;
    private LoadingDialog2 progressDialog;

    /**
     * One tag object per activity instance is passed with each submit, so cancelling targets the
     * requests sent from this screen.
     */
    private Object requestTag = new Object();
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            VolleyHelper.cancelRequests(requestTag);
        }
    };

    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showProgress() {
        // The first call builds the dialog through LoadingDialog2.create with the cancel listener,
        // and later calls re-show that same instance.
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this, null, getString(R.string.sending),
                    true, true, cancelListener);
        } else {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Guards against a call made before the dialog has ever been created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected String getStatisticTag() {
        return "SendFeedbackActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_feedback);
        initTitleBar();

        setFullPageSwipeEnable(true);

        sendButton = (Button) findViewById(R.id.send_button);
        feedbackEditText = (EditText) findViewById(R.id.feedback_editText);
        contactEditText = (EditText) findViewById(R.id.feedback_contact_editText);
        feedbackApi = new FeedbackApi();

        feedbackEditText.requestFocus();
        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked after every edit, so clearing the text disables sending again; text made
                // only of spaces still counts.
                if (s.length() > 0)
                    sendButton.setEnabled(true);
                else
                    sendButton.setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are sent as typed, and the user id is read from AccountManager when
                // the button is pressed.
                showProgress();
                feedbackApi.submitFeedback(
                        AccountManager.getInstance().getUserId(),
                        feedbackEditText.getText().toString(),
                        contactEditText.getText().toString(),
                        new BaseApi.ApiCallback<String>() {
                            @Override
                            public void onSuccess(String response, Object extra) {
                                hideProgress();
                                ConfirmDialog2 confirmDialog = new ConfirmDialog2.ConfirmDialogBuilder(SendFeedbackActivity.this).setTitle(getString(R.string.tip)).setMessage(getString(R.string.send_feed_back_success))
                        .setPositiveButton(R.string.dialog_confirm).build();
                                confirmDialog.show();
                                // The positive button closes the activity once the user
                                // acknowledges the success message.
                                confirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception error, Object extra) {
                                // The form keeps its contents, so the user can press send again.
                                hideProgress();
                                Toast.makeText(SendFeedbackActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                            }
                        }, requestTag);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home item closes the screen in the same way as the title bar's back
            // view.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
