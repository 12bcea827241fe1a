/*
 * Edits a comment made of text and images, then stores it in the local database and hands it to a
 * background send job. The static starters put a DBComment in the intent, and startWithComment
 * also sets a flag for resending. onCreate reads the comment from saved state after recreation, or
 * from the intent otherwise, then builds an optional "@name：" reply prefix and fills the editor
 * through refreshText. While the user types, the text-watcher and cursor callbacks keep the prefix
 * intact, copy the text after it into the comment, and update the "n/300" counter and the send
 * button. Images come back from CommentAlbumActivity through onActivityResult under request code
 * 1437.
 */
package cn.welsadex.course.control.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.badge.BadgeView;
import cn.welsadex.course.common.widget.textview.span.ColorSpan;
import cn.welsadex.course.common.widget.textview.link.SpanTouchHandler;
import cn.welsadex.course.common.widget.textview.edittext.CursorEditText;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.sendcomment.task.SendCommentTask;
import cn.welsadex.course.control.sendcomment.album.CommentAlbumActivity;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.comment.DBCommentParse;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.statistics.KeyboardUtils;
import cn.welsadex.course.utils.statistics.EditTextUtils;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCommentActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CursorEditText.CursorChangeListener {
    private LImageRTextTitle titleBar;
    private CursorEditText editText;
    private TextView lengthTipsView;
    private View addImageView;
    private BadgeView imageBadge;
    /**
     * The draft being edited; its content never includes the reply prefix, and it is what
     * onSaveInstanceState stores.
     */
    private DBComment comment;
    /**
     * Parsed from the comment's imgs string in onCreate and replaced wholesale on each accepted
     * album result; drives the badge and the send button.
     */
    private ArrayList<DBCommentImage> selectedImages;
    /**
     * Null when the comment has no reply name; every prefix check below is skipped in that case.
     */
    private String replyPrefix;
    private ColorSpan replySpan;
    /**
     * Whole editor text captured just before each change, used to undo an edit that lands inside
     * the prefix.
     */
    private String previousText;
    /**
     * True only for a draft reopened through startWithComment; back then closes without the
     * discard prompt.
     */
    private boolean fromFailed = false;

    public AddCommentActivity() {
    }

    private void initTitleBar() {
        this.titleBar = (LImageRTextTitle)this.findViewById(R.id.title_bar);
        this.titleBar.getRightText().setTextColor(this.getResources().getColorStateList(R.color.selector_title_next_color));
        this.titleBar.getBackView().setOnClickListener(this);
        this.titleBar.getRightText().setOnClickListener(this);
    }

    /**
     * Reopens an existing comment; the flag set here makes back and the title back button skip the
     * discard prompt.
     */
    public static void startWithComment(Context context, DBComment comment) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("db_comment", comment);
        intent.putExtra("is_from_failed", true);
        context.startActivity(intent);
    }

    public static void startWithReplyTo(Context context, String authorUid, String authorLogo, String targetUid, String targetName, int opSource, String opId, int opOrgId, int repliedId) {
        DBComment comment = new DBComment();
        comment.setCourseId(authorLogo);
        comment.setReplyUid(targetUid);
        comment.setReplyName(targetName);
        comment.setStatistics(CommentSource.create(null, opSource, opId, opOrgId, repliedId));
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("db_comment", comment);
        context.startActivity(intent);
    }

    /**
     * Same as startWithReplyTo, but the statistics carry a source uid and type, with no operation
     * id and an org id of -1.
     */
    public static void startWithSource(Context context, String authorUid, String authorLogo, String targetUid, String targetName, String sourceUid, int sourceType, int repliedId) {
        DBComment comment = new DBComment();
        comment.setCourseId(authorLogo);
        comment.setReplyUid(targetUid);
        comment.setReplyName(targetName);
        comment.setStatistics(CommentSource.create(sourceUid, sourceType, null, -1, repliedId));
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("db_comment", comment);
        context.startActivity(intent);
    }

    /**
     * Keys differ from the intent extras ("dbComment" here, "db_comment" there); onCreate reads
     * the intent only when there is no saved state, so a recreated screen keeps the edited draft.
     */
    private void restoreState(Bundle instanceState) {
        if(instanceState != null) {
            this.comment = (DBComment)instanceState.getParcelable("dbComment");
            this.fromFailed = instanceState.getBoolean("isFromFailed");
        }

    }

    /**
     * Rebuilds the editor from the comment, styling the prefix with replySpan and giving it the
     * span touch handler; then resets the counter, badge and send button.
     */
    private void refreshText() {
        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
        this.editText.requestFocus();
        if(this.replyPrefix != null) {
            SpannableString destination = new SpannableString(this.replyPrefix + (this.comment.getContent() == null?"":this.comment.getContent()));
            // Text typed at either edge of the prefix does not take on its style.
            destination.setSpan(this.replySpan, 0, this.replyPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.editText.setText(destination);
            this.editText.setMovementMethod(SpanTouchHandler.getInstance());
        } else {
            this.editText.setText(this.comment.getContent());
        }

        // Puts the cursor at the end, after the prefix and any existing content.
        this.editText.setSelection(this.editText.length());
        int length = this.editText.length();
        if(this.replyPrefix != null) {
            length -= this.replyPrefix.length();
        }

        // The counter excludes the prefix: with "@Ann：" (5 chars) and content "hi", the editor
        // holds 7 chars and shows "2/300".
        this.lengthTipsView.setText(length + "/" + 300);
        this.imageBadge.setText(String.valueOf(this.selectedImages.size()));
        this.imageBadge.setVisibility(this.selectedImages.size() > 0?View.VISIBLE: View.GONE);
        this.refreshRightButton();
    }

    private void refreshRightButton() {
        // Enabled with at least one image or non-blank text; "   " with no images leaves it
        // disabled because the content is trimmed first.
        this.titleBar.getRightText().setEnabled(this.selectedImages.size() > 0 || this.comment.getContent() != null && !TextUtils.isEmpty(this.comment.getContent().trim()));
    }

    private void confirmExit() {
        // Same emptiness test as the send button: an empty draft closes at once, anything else
        // asks before discarding.
        if(this.selectedImages.size() <= 0 && (this.comment.getContent() == null || TextUtils.isEmpty(this.comment.getContent().trim()))) {
            this.finish();
        } else {
            ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.add_comment_back_tips);
            builder.setNegativeButton(R.string.no);
            builder.setPositiveButton(R.string.yes);
            builder.setListener(new ExitConfirmListener(this));
            builder.build().show();
        }

    }

    private void submitComment() {
        // Trimmed content and a fresh timestamp are stored with state and step reset to 0, so a
        // resent comment restarts from the beginning.
        this.comment.setContent(this.comment.getContent() == null?"":this.comment.getContent().trim());
        this.comment.setTime(System.currentTimeMillis());
        this.comment.setState(0);
        this.comment.setStep(0);
        // insertOrReplace lets a comment that is already stored overwrite its row instead of
        // adding a second one.
        CourseDatabase.getInstance(this).getDaoSession().getDBCommentDao().insertOrReplace(this.comment);
        // The SENDING event is posted before the job is queued, so listeners see the comment first
        // and only then its send progress.
        CommentSendEvent event = new CommentSendEvent(CommentSendEvent.SendStatus.SENDING);
        event.setComment(this.comment);
        EventBus.getDefault().post(event);
        SendCommentTask task = new SendCommentTask(this.getApplicationContext(), this.comment);
        JobManagerHolder.getInstance().addJob(task);
        this.finish();
    }

    private void openAlbum() {
        KeyboardUtils.hideKeyboard(this);
        // Allows at most 9 images; 1437 is the request code onActivityResult checks.
        CommentAlbumActivity.start(this, 9, 1437, this.selectedImages);
        Map<String, String> customizedKvs = new HashMap<>();
        customizedKvs.put("opSource", Integer.toString(2));
        customizedKvs.put("opSourceCourseId", this.comment.getCourseId());
        StatisticApi.getInstance().postStatistic("opPublishUsers", customizedKvs);
    }

    // Keeps the cursor out of the "@name:" reply prefix
    @Override
    public void onCursorChanged(int selStart, int selEnd) {
        // With prefix length 5, a tap at 2 moves the cursor to 5, and a selection 1..8 becomes
        // 5..8. The length check keeps the new position from going past the end of the text.
        if(this.replyPrefix != null && this.editText.length() >= this.replyPrefix.length()) {
            if(selStart >= 0 && selStart < this.replyPrefix.length()) {
                if(selStart == selEnd) {
                    this.editText.setSelection(this.replyPrefix.length());
                } else {
                    this.editText.setSelection(this.replyPrefix.length(), selEnd);
                }
            }

        }
    }

    /**
     * Restores the text if an edit touched the prefix, then copies the text after the prefix into
     * the comment and refreshes the counter and the send button.
     */
    public void afterTextChanged(Editable s) {
        if(this.replyPrefix != null) {
            int selStart = this.editText.getSelectionStart();
            // An edit inside the reply prefix is undone
            if(selStart >= 0 && selStart < this.replyPrefix.length()) {
                SpannableString destination = new SpannableString(this.previousText);
                destination.setSpan(this.replySpan, 0, this.replyPrefix.length(), 33);
                this.editText.setText(destination);
                this.editText.setMovementMethod(SpanTouchHandler.getInstance());
                this.editText.setSelection(this.replyPrefix.length());
            }
        }

        String dst = this.editText.getText().toString();
        // Only the part after the prefix becomes the comment content, so the prefix is never sent
        // as text.
        this.comment.setContent(dst.toString().substring(this.replyPrefix != null?this.replyPrefix.length():0));
        int length = dst.length();
        if(this.replyPrefix != null) {
            length -= this.replyPrefix.length();
        }

        this.lengthTipsView.setText(length + "/" + 300);
        this.refreshRightButton();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A snapshot is needed only for prefix restoring, so plain comments skip it.
        if(this.replyPrefix != null) {
            this.previousText = s.toString();
        }

    }

    public void finish() {
        // Hides the keyboard on every exit path, including submit and the discard dialog.
        KeyboardUtils.hideKeyboard(this);
        super.finish();
    }

    protected String getStatisticTag() {
        return "AddCommentActivity";
    }

    protected boolean hasFragment() {
        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album leaves the current images as they were.
        if(requestCode == 1437 && resultCode == RESULT_OK) {
            this.selectedImages = data.getParcelableArrayListExtra("selected");
            this.comment.setImgs(DBCommentParse.listToString(this.selectedImages));
            this.imageBadge.setText(String.valueOf(this.selectedImages.size()));
            this.imageBadge.setVisibility(this.selectedImages.size() > 0?View.VISIBLE: View.GONE);
            this.refreshRightButton();
        }

    }

    public void onBackPressed() {
        // A resent draft closes directly; others go through confirmExit, which may prompt.
        if(this.fromFailed) {
            super.onBackPressed();
        } else {
            this.confirmExit();
        }

    }

    public void onClick(View v) {
        if(v == this.titleBar.getBackView()) {
            if(this.fromFailed) {
                this.finish();
            } else {
                this.confirmExit();
            }
        } else if(v == this.titleBar.getRightText()) {
            // Sending requires login; without it the login screen opens and the draft stays.
            if(!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start((Context) this);
            } else {
                // Disabled before submitting, so a second tap cannot queue the same comment twice.
                this.titleBar.getRightText().setEnabled(false);
                this.submitComment();
            }
        } else if(v == this.addImageView) {
            this.openAlbum();
        }

    }

    protected void onCreate(Bundle b) {
        Logger.info("AddCommentActivity", "onCreate");
        super.onCreate(b);
        this.setContentView(R.layout.activity_add_comment);
        // Closes at once without a login or a comment, before any view is looked up, so later code
        // can assume both.
        if(!AccountManager.getInstance().isLoggedIn()) {
            Logger.debug("AddCommentActivity", "not login");
            this.finish();
        } else {
            this.restoreState(b);
            if(b == null) {
                this.comment = (DBComment)this.getIntent().getParcelableExtra("db_comment");
                this.fromFailed = this.getIntent().getBooleanExtra("is_from_failed", false);
            }

            if(this.comment == null) {
                Logger.debug("AddCommentActivity", "dbcomment null");
                this.finish();
            } else {
                this.selectedImages = DBCommentParse.stringToList(this.comment.getImgs());
                this.initTitleBar();
                this.editText = (CursorEditText)this.findViewById(R.id.edittext);
                this.lengthTipsView = (TextView)this.findViewById(R.id.length_tips_text);
                this.addImageView = this.findViewById(R.id.add_image_image);
                this.imageBadge = (BadgeView)this.findViewById(R.id.add_image_badgeview);
                this.addImageView.setOnClickListener(this);
                this.editText.setOnCursorChangeListener(this);
                // Listeners are attached before refreshText, so the text set there already passes
                // through the watcher and cursor callbacks.
                this.editText.addTextChangedListener(this);
                if(!TextUtils.isEmpty(this.comment.getReplyName())) {
                    // E.g. reply name "Ann" gives "@Ann：", five characters with the full-width
                    // colon.
                    this.replyPrefix = "@" + this.comment.getReplyName() + "：";
                    int charColor = this.getResources().getColor(R.color.comment_reply_hint);
                    int textColor = this.getResources().getColor(R.color.white);
                    this.replySpan = new MentionSpan(this, charColor, charColor, textColor);
                    // The limit adds the prefix length, so the reply body still gets 300
                    // characters.
                    EditTextUtils.setMaxLength(this.editText, this.replyPrefix.length() + 300);
                } else {
                    EditTextUtils.setMaxLength(this.editText, 300);
                }

                this.refreshText();
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("dbComment", this.comment);
        outState.putBoolean("isFromFailed", this.fromFailed);
    }

    /**
     * Left empty; all work happens in beforeTextChanged and afterTextChanged.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * "Yes" on the discard prompt closes the editor; "no" keeps it open.
     */
    static class ExitConfirmListener extends ConfirmDialog2.ConfirmDialogListener {
        private final AddCommentActivity activity;

        ExitConfirmListener(AddCommentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPositive(DialogInterface dialog) {
            activity.finish();
        }
    }
}
