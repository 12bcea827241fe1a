/*
 * Runs a comment input bar that edits one DBComment draft at a time. The draft can hold
 * highlighted text, an optional reply prefix the cursor cannot enter, attached images and one
 * attached course. The draft lives in comment, replyPrefix and replySpan: bindComment fills them
 * and the child views from a draft, and reset clears them and sets the hint and focusability from
 * login state, courseId and joined. Each text edit is copied into the draft and saved through
 * InputBarPreferences. Clicks are gated first by login and then by course membership. Sending
 * stores the draft, posts a SENDING event, queues a SendCommentTask and resets; register enables
 * the EventBus handlers that change joined.
 */
package cn.welsadex.course.control.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.common.widget.badge.BadgeView;
import cn.welsadex.course.common.widget.textview.edittext.CursorEditText;
import cn.welsadex.course.common.widget.textview.link.SpanTouchHandler;
import cn.welsadex.course.common.widget.textview.link.TouchableSpan;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.sendcomment.task.SendCommentTask;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.comment.DBCommentCourse;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.domain.entity.comment.DBCommentParse;
import cn.welsadex.course.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;
import io.rong.imkit.view.EmotionAdapter;
import io.rong.imkit.view.EmotionView;
import io.rong.imkit.view.MentionsEditText;
import io.rong.imkit.view.gif.EmotionParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputBar extends FrameLayout implements View.OnClickListener {

    /**
     * Kept from the constructor and used for inflating, resources, toasts and starting the login
     * screen.
     */
    private Context context;

    private EmotionView emotionView;

    private MentionsEditText editText;
    /**
     * Snapshot of the whole text taken before each edit, only while a reply prefix is active;
     * afterTextChanged restores it when an edit leaves the cursor inside the prefix.
     */
    private String textBeforeChange;
    private Button sendButton;

    private ImageView moreImage;
    private ImageView emotionImage;

    private View bottomContainer;
    private View moreView;
    private InputImageView inputImageView;
    private InputCourseView inputCourseView;

    private View addImageView;
    private View addCourseView;

    private BadgeView imageBadge;
    private BadgeView courseBadge;

    /**
     * Called for clicks made while a course is set but not joined; when it is null those clicks do
     * nothing.
     */
    private View.OnClickListener joinClickListener = null;

    private ToCommentModeListener toCommentListener;
    /**
     * Host layout that expands and collapses the panels, opens the album and course share and
     * handles activity results; several calls use it without a null check, so it must be set
     * first.
     */
    private BaseInputLayout barCallback;

    /**
     * An empty courseId turns off the join gate in reset and onClick; when it is non-empty, joined
     * decides whether the user may type.
     */
    private String courseId;
    private String sourceId;
    /**
     * sourceType and sourceId, together with the reply comment id, form the key under which draft
     * text is saved.
     */
    private int sourceType = 0;
    private boolean joined;// 是否加入该课程

    private String replyPrefix;// 回复前缀，例如：@昵称：
    /**
     * Span laid over the first replyPrefix.length() characters; it is non-null exactly when
     * replyPrefix is non-null.
     */
    private TouchableSpan replySpan;
    /**
     * Draft being edited; null means the bar is not in comment mode, so the text watcher saves
     * nothing and send only shows the empty-content toast.
     */
    private DBComment comment = null;

    /**
     * Every constructor stores context before initViews, because initViews inflates the layout
     * with it.
     */
    public InputBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public InputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public InputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        initViews();
    }

    /**
     * Replaces each "[/uXXXX]" token with the character for that hex code point, e.g. "a[/u41]"
     * becomes "aA". Null or empty input is returned as is. A token whose hex is not a valid code
     * point, such as one above 10FFFF, is left as it is.
     */
    public static String decodeUnicodeEscapes(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // Same token pattern as countChars: one or more hex digits between "[/u" and "]".
        Matcher m = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]").matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String text = codePointText(m.group(1));
            // quoteReplacement is needed because a decoded character such as '$' or '\' would
            // otherwise be read as a group reference by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(text != null ? text : m.group()));
        }
        // Copies the text after the last token; without it any trailing text would be lost.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Sets a single filter that replaces any filters already on editText. The limit is measured
     * with countChars, so an escape token counts as its decoded length minus one, not as its raw
     * length.
     */
    public static void setLengthFilter(final EditText editText, final int maxLength) {
        InputFilter lengthFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                int destLen = countChars(dest.toString());
                // Length of the range being replaced, taken off destLen so that an overwrite is
                // not counted twice.
                int subLen = countChars(dest.subSequence(dstart, dend).toString());

                // The inserted text is measured after emoji replacement, which is the form the
                // text takes once the filter returns it.
                String input = HighLightUtils.replaceEmoji(source.subSequence(start, end).toString());
                int inputLen = countChars(input);
                // The whole insertion is rejected, not cut down: with maxLength 300 and 298 chars
                // already present, inserting 3 new chars gives 301 > 300, so nothing is inserted.
                if ((destLen - subLen) + inputLen > maxLength) {
                    return "";
                } else {
                    input = HighLightUtils.loadHighLight(input);
                }

                // The returned spannable takes the place of the inserted range, so typed or pasted
                // emoji codes and links show up highlighted.
                return Util.highLightLink(input, editText.getTextSize());
            }
        };

        editText.setFilters(new InputFilter[] { lengthFilter });
    }

    /**
     * Length after decoding "[/u...]" tokens, minus one per decoded token. For "ab[/u1F600]" the decoded
     * text is "ab" plus a surrogate pair, 4 chars, so the result is 3.
     */
    public static int countChars(String input) {
        if (TextUtils.isEmpty(input)) {
            return 0;
        }
        int count = 0;
        // Decodes the same way as decodeUnicodeEscapes, but also counts each token it decodes.
        Matcher m = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]").matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String text = codePointText(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(text != null ? text : m.group()));
            // Only decoded tokens reduce the total; a token left undecoded counts at its full raw
            // length, e.g. "[/u110000]" counts 10.
            if (text != null) {
                count++;
            }
        }
        m.appendTail(sb);

        return sb.length() - count;
    }

    /**
     * Text for the given hex code point, or null when it is not a valid code point.
     */
    private static String codePointText(String hex) {
        try {
            // Hex too large for an int, such as nine F digits, throws NumberFormatException and
            // yields null.
            int codePoint = Integer.parseInt(hex, 16);
            // Rejects values above 0x10FFFF; unsigned hex can never parse to a negative number
            // here.
            if (Character.isValidCodePoint(codePoint)) {
                // toChars returns two chars, a surrogate pair, for code points above 0xFFFF.
                return String.valueOf(Character.toChars(codePoint));
            }
        } catch (NumberFormatException e) {
            // not a valid code point
        }
        return null;
    }

    /**
     * Makes dbComment the active draft and fills the text, reply prefix, image list and course
     * from it; dbComment must be non-null.
     */
    private void bindComment(DBComment dbComment, boolean showMoreViewContainer) {
        // Assigned first so that the text watcher, which setText below triggers, writes into this
        // draft rather than skipping.
        comment = dbComment;

        if (!TextUtils.isEmpty(comment.getReplyName())) {
            // The prefix ends with a full-width colon; its char length sets the span range, the
            // cursor floor and the offset where content starts.
            replyPrefix = "@" + comment.getReplyName() + "：";
            int colorStart = getResources().getColor(R.color.comment_reply_hint);
            int colorOver = getResources().getColor(R.color.white);
            // onClick is empty, so tapping the prefix only shows the span's colors and starts no
            // action.
            replySpan = new TouchableSpan(colorStart, colorStart, colorOver) {
                @Override
                public void onClick(View widget) {
                    // do nothing
                }
            };
        } else {
            replyPrefix = null;
            replySpan = null;
        }

        // Installed after replyPrefix is set, because getMaxLength adds the prefix length, and
        // before setText so the new text is checked against that limit.
        setLengthFilter(editText, getMaxLength());
        if (replyPrefix != null) {
            // Prefix and content are highlighted together, so the prefix passes through the same
            // emoji and link processing as the content.
            String input = HighLightUtils.replaceEmoji(replyPrefix + (comment.getContent() == null ? "" : comment.getContent()));
            input = HighLightUtils.loadHighLight(input);
            SpannableStringBuilder sp = Util.highLightLink(input, editText.getTextSize());
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the prefix outside the
            // span.
            sp.setSpan(replySpan, 0, replyPrefix.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setText(sp);
            // The movement method routes touches on the text to the touchable reply span.
            editText.setMovementMethod(SpanTouchHandler.getInstance());
        } else if (TextUtils.isEmpty(comment.getContent())) {
            // Reached for null or empty content, which needs no highlighting.
            editText.setText(comment.getContent());
        } else {
            String input = HighLightUtils.replaceEmoji(comment.getContent());
            input = HighLightUtils.loadHighLight(input);
            SpannableStringBuilder sp = Util.highLightLink(input, editText.getTextSize());
            editText.setText(sp);
        }
        editText.requestFocus();
        // Puts the cursor at the end of the text, after any prefix.
        editText.setSelection(editText.length());

        // 绑定图片数据
        List<DBCommentImage> imageList = DBCommentParse.stringToList(comment.getImgs());
        // The badge shows the image count and is hidden when the count is zero.
        imageBadge.setText(String.valueOf(imageList.size()));
        imageBadge.setVisibility(imageList.size() > 0 ? View.VISIBLE : View.GONE);
        inputImageView.setData(imageList);

        // 绑定课程数据
        DBCommentCourse course = DBCommentParse.stringToDbCommentCourse(comment.getDbCourse());
        // courseId is passed as the moment id that the course view uses when adding a course;
        // setCourseWithId does not call the change listener, so binding does not write back into
        // the draft.
        inputCourseView.setCourseWithId(course, courseId);
        courseBadge.setVisibility(course != null ? View.VISIBLE : View.GONE);

        // The bar expands only when the caller asks for it and a host layout has been set.
        if (showMoreViewContainer && barCallback != null) {
            barCallback.expand();
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view, so the layout's children become children of the bar.
        View view = inflater.inflate(R.layout.view_input_bar, this);

        moreImage = (ImageView)view.findViewById(R.id.inputbar_top_more_image);
        emotionImage = (ImageView)view.findViewById(R.id.inputbar_top_emotion_image);
        editText = (MentionsEditText)view.findViewById(R.id.inputbar_top_edittext);
        sendButton = (Button)view.findViewById(R.id.inputbar_top_send_button);

        bottomContainer = view.findViewById(R.id.input_bottom_container);
        moreView = view.findViewById(R.id.inputbar_more_view);
        inputImageView = (InputImageView)view.findViewById(R.id.inputimageview);
        inputCourseView = (InputCourseView)view.findViewById(R.id.inputcourseview);
        emotionView = (EmotionView)view.findViewById(R.id.inputemotionview);
        addImageView = view.findViewById(R.id.inputbar_add_image_view);
        addCourseView = view.findViewById(R.id.inputbar_add_course_view);
        imageBadge = (BadgeView)view.findViewById(R.id.inputbar_add_image_badgeview);
        courseBadge = (BadgeView)view.findViewById(R.id.inputbar_add_course_badgeview);

        // Listeners are attached before reset. Reset's setText(null) then reaches the text
        // watcher, but comment is null at that point, so nothing is saved.
        setListeners();

        reset();
    }

    private int getMaxLength() {
        // 300 chars for the content plus the prefix length; a prefix "@Tom：" of 5 chars gives 305.
        return (replyPrefix == null ? 0 : replyPrefix.length()) + 300;
    }

    private void setListeners() {
        // setOnClickListener
        moreImage.setOnClickListener(DebouncedClickListener.wrapListener(this));
        emotionImage.setOnClickListener(DebouncedClickListener.wrapListener(this));
        editText.setOnClickListener(DebouncedClickListener.wrapListener(this));
        sendButton.setOnClickListener(DebouncedClickListener.wrapListener(this));
        addImageView.setOnClickListener(DebouncedClickListener.wrapListener(this));
        addCourseView.setOnClickListener(DebouncedClickListener.wrapListener(this));

        // setOnImageChangeListener
        inputImageView.setOnImageChangeListener(new InputImageView.ImageChangeListener() {
            @Override
            public void onImageChanged(List<DBCommentImage> images) {
                comment.setImgs(DBCommentParse.listToString(images));
                imageBadge.setText(String.valueOf(images.size()));
                imageBadge.setVisibility(images.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // setOnCourseChnageListener
        inputCourseView.setOnCourseChangeListener(new InputCourseView.CourseChangeListener() {
            @Override
            public void onCourseChanged(DBCommentCourse course) {
                comment.setDbCourse(DBCommentParse.dbCommentCourseToString(course));
                courseBadge.setVisibility(course == null ? View.GONE : View.VISIBLE);
            }
        });

        // setOnEmotionItemClickListener
        emotionView.setOnEmotionItemClickListener(new EmotionAdapter.OnEmotionItemClickListener() {
            @Override
            public void onEmotionClick(Drawable bd, String res, int index) {
                // Index -1 deletes one char and index 0 inserts the emoji; any other index is
                // ignored.
                if (index == -1) {
                    editText.deleteChar();
                    return;
                }

                if (index == 0) {
                    // Inserts only while the counted length is below the limit; the drawable is
                    // sized to the current text size.
                    if (countChars(editText.getText().toString()) < getMaxLength()) {
                        Drawable drawable = EmotionParser.getInstance(context).getSmileDrawable(res, editText.getTextSize());
                        editText.insertImage(res, drawable, -1);
                    }
                }
            }
        });

        // setInputChangeListener
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is saved outside comment mode, e.g. during reset's setText(null).
                if (comment != null) {
                    if (replyPrefix != null) {
                        int select = editText.getSelectionStart();
                        // The edit left the cursor inside the prefix, so the text from before the
                        // edit is restored, re-highlighted and re-spanned, and the cursor is moved
                        // just past the prefix.
                        if ((select >= 0) && (select < replyPrefix.length())) {
                            String text = HighLightUtils.replaceEmoji(textBeforeChange);
                            text = HighLightUtils.loadHighLight(text);
                            SpannableStringBuilder sp = Util.highLightLink(text, editText.getTextSize());
                            sp.setSpan(replySpan, 0, replyPrefix.length(),
                                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editText.setText(sp);
                            editText.setMovementMethod(SpanTouchHandler.getInstance());
                            editText.setSelection(replyPrefix.length());
                        } else if (editText.getText() instanceof SpannableStringBuilder) {
                            ((SpannableStringBuilder)editText.getText()).setSpan(replySpan, 0, replyPrefix.length(),
                                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    String content = editText.getText().toString();
                    // The saved content is the visible text with the prefix chars removed from the
                    // start.
                    comment.setContent(content.toString().substring((replyPrefix == null ? 0 : replyPrefix.length())));

                    // Saves the current content as draft text under the source and reply-comment
                    // key on every edit.
                    InputBarPreferences.putPreferenceText(sourceType, sourceId, comment.getReplyComId(),
                            comment.getContent());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (replyPrefix != null) {
                    // The snapshot is taken only when a prefix exists; it is only read in that
                    // case.
                    textBeforeChange = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // setOnCursorChangeListener
        editText.setOnCursorChangeListener(new CursorEditText.CursorChangeListener() {
            @Override
            public void onCursorChanged(int selStart, int selEnd) {
                // Keeps the selection start out of the prefix. With a prefix of length 5, a cursor
                // at 2 moves to 5 and a selection from 2 to 8 becomes 5 to 8.
                if ((replyPrefix != null) && (editText.length() >= replyPrefix.length())
                        && (selStart >= 0 && selStart < replyPrefix.length())) {
                    if (selStart == selEnd) {
                        editText.setSelection(replyPrefix.length());
                    } else {
                        editText.setSelection(replyPrefix.length(), selEnd);
                    }
                }
            }
        });

        // setOnEditorActionListener
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only key events for Enter are checked; IME actions arrive with a null event and
                // are left unhandled.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    int count = 0;
                    for (int i = 0; i < v.getText().length(); i++) {
                        if (v.getText().charAt(i) == '\n') {
                            count++;
                        }
                    }
                    // With 8 or more line breaks already present, the listener returns true and
                    // the Enter key counts as handled.
                    if (count >= 8) {
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    public void reset() {
        // Logged in with no course or a joined course gives an editable, focused field; logged in
        // with an unjoined course, or logged out, gives a non-focusable field with a join or login
        // hint.
        if (isLoggedIn()) {
            if (TextUtils.isEmpty(courseId) || joined) {
                editText.setHint(R.string.inputbar_logined_tips);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            } else {
                editText.setHint(R.string.inputbar_enter_moment_tips);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            }
        } else {
            editText.setHint(R.string.inputbar_not_logined_tips);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }

        // Leaves comment mode; the saved draft text in preferences is kept because comment is null
        // when setText(null) runs.
        comment = null;
        replyPrefix = null;
        replySpan = null;
        // Reinstalled after the prefix is cleared, so the limit drops back to 300.
        setLengthFilter(editText, getMaxLength());
        editText.setText(null);
        imageBadge.setVisibility(View.GONE);
        courseBadge.setVisibility(View.GONE);

        inputImageView.setData(null);
        // Clears the attached course but keeps courseId as the moment id for adding a new one.
        inputCourseView.setCourseWithId(null, courseId);

        if (barCallback != null) {
            barCallback.collapse();
        }
    }

    /**
     * Must be set before editing starts, because the text watcher and send use these values as the
     * draft key.
     */
    public void setSourceInfo(int sourceType, String sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    /**
     * 设置回复评论，
     *
     * @param dbComment 评论信息
     */
    public void setComment(DBComment dbComment, boolean showMoreViewContainer) {
        if (AccountManager.getInstance().isLoggedIn()) {
            bindComment(dbComment, showMoreViewContainer);
        }
    }

    /**
     * Always runs reset, which drops any draft in progress and sets the hint and focusability for
     * the new course state.
     */
    public void setCourseId(String courseId, boolean joined) {
        this.courseId = courseId;
        this.joined = joined;

        reset();// set hint for not join/not login
    }

    /**
     * Passes the result to the host layout; barCallback must be set.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        return barCallback.handleActivityResult(requestCode, resultCode, intent);
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token; HIDE_NOT_ALWAYS leaves a keyboard that the user
        // opened explicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showKeyboard() {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }

    public boolean isMoreViewShown() {
        // Returns the result of barCallback.tryCollapse(); barCallback must be set.
        return barCallback.tryCollapse();
    }

    public View getBottomContainer() {
        return bottomContainer;
    }

    public DBComment getDBCommentWhenTouch() {
        // Current draft, or null outside comment mode.
        return comment;
    }

    public MentionsEditText getEditText() {
        return editText;
    }

    public ImageView getEmotionImage() {
        return emotionImage;
    }

    public EmotionView getEmotionView() {
        return emotionView;
    }

    public InputCourseView getInputCourseView() {
        return inputCourseView;
    }

    public InputImageView getInputImageView() {
        return inputImageView;
    }

    public ImageView getMoreImage() {
        return moreImage;
    }

    public View getMoreView() {
        return moreView;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: login first, then the join gate, so the view-specific branches
        // below only run for a logged-in user who may post.
        if (!isLoggedIn()) {
            // 未登录
            LoginActivity.start(context);
        } else if (!TextUtils.isEmpty(courseId) && !joined) {
            // 未加入课程
            if (joinClickListener != null) {
                joinClickListener.onClick(v);
            }
        } else if (v == moreImage) {
            barCallback.toggleMoreView();

            if (comment == null) {
                // Entering comment mode is left to toCommentListener when there is no draft; it
                // must be set before these clicks.
                toCommentListener.onToCommentMode();
            }
            return;
        } else if (v == emotionImage) {
            barCallback.toggleEmotion();

            if (comment == null) {
                toCommentListener.onToCommentMode();
            }
            return;
        } else if (v == editText) {
            if (comment == null) {
                toCommentListener.onToCommentMode();
            }
            return;
        } else if (v == sendButton) {
            if (comment == null) {
                // Without a draft there is nothing to send, so the empty-content toast is shown.
                ToastUtil.showToast(context, R.string.comment_content_must_not_empty);
                return;
            }

            // The prefix is removed before trimming, so spaces after the colon are not sent.
            String content = editText.getText().toString().substring(replyPrefix == null ? 0 : replyPrefix.length());
            content = content.trim();
            List<DBCommentImage> dbCommentImageList = inputImageView.getData();
            DBCommentCourse dbCommentCourse = inputCourseView.getDBCommentCourse();

            // A comment counts as empty only when it has no text, no images and no course; any one
            // of these is enough to send.
            if (TextUtils.isEmpty(content) && dbCommentImageList.isEmpty() && dbCommentCourse == null) {
                ToastUtil.showToast(context, R.string.comment_content_must_not_empty);
                return;
            }

            comment.setContent(content);
            // The send time is stamped, and state and step are set to 0 on the draft before it is
            // stored and queued.
            comment.setTime(System.currentTimeMillis());
            comment.setState(0);
            comment.setStep(0);

            // save to database
            CourseDatabase.getInstance(context).getDaoSession().getDBCommentDao()
                    .insertOrReplace(comment);

            // 通知界面上可以显示评论正在发送
            CommentSendEvent event = new CommentSendEvent(CommentSendEvent.SendStatus.SENDING);
            event.setComment(comment);
            // The SENDING event carries the same draft object that the queued task sends.
            EventBus.getDefault().post(event);

            // publish through job manager
            SendCommentTask commentTask = new SendCommentTask(context.getApplicationContext(), comment);
            // The task gets the application context rather than the view's context.
            JobManagerHolder.getInstance().addJob(commentTask);

            // clear text
            InputBarPreferences.putPreferenceText(sourceType, sourceId, comment.getReplyComId(), "");

            // Leaves comment mode and clears the text, images, course and badges once the comment
            // is queued.
            reset();
        } else if (v == addImageView) {
            barCallback.openAlbum();
        } else if (v == addCourseView) {
            barCallback.openCourseShare(courseId);
        }
    }

    /**
     * Acts only when the event name equals courseId and the bar is currently joined; it then
     * clears joined and resets, which discards any draft.
     */
    public void onEvent(Events.NamedPosition namedPosition) {
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        if (!namedPosition.getName().equals(courseId)) {
            return;
        }
        if (false == joined) {
            return;
        }

        joined = false;

        reset();
    }

    /**
     * Login state may have changed, so the hint and focusability are recomputed and any draft is
     * dropped.
     */
    public void onEvent(UserEvent event) {
        reset();
    }

    public void onEvent(UserChangeEvent event) {
        reset();
    }

    /**
     * 只处理与本课程相关的事件.
     */
    public void onEvent(Events.LabeledIndex labeledIndex) {
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        if (!labeledIndex.getLabel().equals(courseId)) {
            return;
        }

        if (joined) {
            return;
        }

        joined = true;

        reset();
    }

    /**
     * Must be called before clicks on more, emotion, add image, add course or send, and before
     * handleActivityResult.
     */
    public void setInputBarLayout(BaseInputLayout view) {
        this.barCallback = view;
    }

    public void setOnJoinClickListener(View.OnClickListener l) {
        joinClickListener = l;
    }

    public void setOnToCommentModeListener(ToCommentModeListener listener) {
        toCommentListener = listener;
    }

    public interface ToCommentModeListener {
        void onToCommentMode();
    }
}
