/*
 * Screen for writing a comment on a moment, with text, emotions, images, a course and a vote flag.
 * A DBComment, taken from the intent or from saved state, is the shared draft: listeners write
 * each edit straight into it (content, the isVote key in the extra JSON, images, course), and
 * fillData pushes its fields back into the views. onCreate requires a logged-in account and a
 * comment, then finds the views and installs the listeners before filling data. Submitting checks
 * the input, stores the comment with state and step 0, posts a SENDING CommentSendEvent and queues
 * a SendCommentTask before closing. Leaving with entered content asks for confirmation unless the
 * screen was opened for a failed comment.
 */
package cn.welsadex.course.control.sendcomment;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.common.widget.SwitchView;
import cn.welsadex.course.common.widget.badge.BadgeView;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.input.AddDiscussLayout;
import cn.welsadex.course.control.input.InputBar;
import cn.welsadex.course.control.input.InputCourseView;
import cn.welsadex.course.control.input.InputImageView;
import cn.welsadex.course.control.sendcomment.task.SendCommentTask;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.comment.DBCommentCourse;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.domain.entity.comment.DBCommentParse;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;
import io.rong.imkit.view.EmotionAdapter;
import io.rong.imkit.view.MentionsEditText;
import io.rong.imkit.view.gif.EmotionParser;

import java.util.List;

import org.json.JSONObject;

public class AddDiscussActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The draft being edited; it is saved across recreation and written to the database on submit.
	 */
	private DBComment comment;
	/**
	 * True when opened through startFromFailed; back then closes without asking.
	 */
	private boolean fromFailed = false;

	private LImageRTextTitle titleBar;
    private AddDiscussLayout inputLayout;
	private MentionsEditText inputEditor;
	private TextView lengthTipsView;
	private SwitchView voteSwitch;
	private BadgeView imageBadge;
	private BadgeView courseBadge;



    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.title_bar);
        titleBar.getRightText().setTextColor(
                getResources().getColorStateList(R.color.selector_title_next_color));
        // Both title buttons go through the debounced wrapper to onClick, which tells them apart
        // by view identity.
        titleBar.getBackView().setOnClickListener(DebouncedClickListener.wrapListener(this));
        titleBar.getRightText().setOnClickListener(DebouncedClickListener.wrapListener(this));
    }

	@Override
	protected String getStatisticTag() {
		return "AddDiscussActivity";
	}

	/**
	 * Reopens an existing comment with all its fields, so the user can edit and resend it.
	 */
	public static void startFromFailed(Context context, DBComment comment) {
		Intent intent = new Intent(context, AddDiscussActivity.class);
		intent.putExtra("db_comment", comment);
		intent.putExtra("is_from_failed", true);

		context.startActivity(intent);
	}

	public static void start(Context context, String momentId, int type) {
		DBComment dbComment = new DBComment();
		// Type 1 marks a moment comment, the type CommentQueries.getMomentComments filters on.
		dbComment.setType(1);
		dbComment.setMomentId(momentId);

		Intent intent = new Intent(context, AddDiscussActivity.class);
		intent.putExtra("db_comment", dbComment);
		intent.putExtra("is_from_failed", false);

		context.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Edits reach comment through the listeners, so saving it here keeps them across
		// recreation.
		outState.putParcelable("dbComment", comment);
		outState.putBoolean("isFromFailed", fromFailed);
	}

	private void restoreState(Bundle savedInstanceState) {
		// With no saved state the fields stay untouched and onCreate reads the intent extras
		// instead.
		if (savedInstanceState != null) {
			comment = savedInstanceState.getParcelable("dbComment");
			fromFailed = savedInstanceState.getBoolean("isFromFailed");
		}
	}

	private void initListeners() {
		// Limits input to 300; the counter and the emotion check measure with InputBar.countChars,
		// so the "n/300" figure uses the same count.
		InputBar.setLengthFilter(inputEditor, 300);

		inputEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
                int length = InputBar.countChars(s.toString());
                lengthTipsView.setText(new StringBuilder().append(length).append("/").append(300));
                // Each edit is mirrored into the comment, so saved state and confirmExit see the
                // current text without reading the editor.
                comment.setContent(s.toString());
			}
		});

		// Blocks the enter key once the text already holds 8 line breaks
		inputEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event, as for IME actions, is never blocked. Returning true consumes the
				// key, so the text stays at nine lines at most.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					int enterCount = 0;
					// Counts existing line breaks; with 8 already present the enter key is
					// consumed.
					for(int i = 0; i < v.getText().length(); i++) {
						if (v.getText().charAt(i) == '\n') {
							enterCount++;
						}
					}

					if (enterCount >= 8) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		voteSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
			@Override
			public void onSwitchChanged(SwitchView view, boolean isOn) {
				try {
					// Merges isVote into the existing extra JSON instead of replacing it, so other
					// keys survive; if extra cannot be parsed, the exception is logged and the
					// switch change is not recorded.
					JSONObject extra = TextUtils.isEmpty(comment.getExtra()) ?
							new JSONObject() :
							new JSONObject(comment.getExtra());

					extra.put("isVote", isOn);
					comment.setExtra(extra.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

        inputLayout.getInputImageView().setOnImageChangeListener(new InputImageView.ImageChangeListener() {
            @Override
            public void onImageChanged(List<DBCommentImage> dbCommentImages) {
                // The image list is stored as a string; the badge shows the count and hides at
                // zero.
                comment.setImgs(DBCommentParse.listToString(dbCommentImages));
				imageBadge.setText(String.valueOf(dbCommentImages.size()));
				imageBadge.setVisibility(dbCommentImages.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        inputLayout.getInputCourseView().setOnCourseChangeListener(new InputCourseView.CourseChangeListener() {
            @Override
            public void onCourseChanged(DBCommentCourse dbCommentCourse) {
				comment.setDbCourse(DBCommentParse.dbCommentCourseToString(dbCommentCourse));
				// The course badge is shown only while a course is attached.
				courseBadge.setVisibility(
						dbCommentCourse == null ? View.GONE : View.VISIBLE);
			}
        });

		inputLayout.getEmotionView().setOnEmotionItemClickListener(
				new EmotionAdapter.OnEmotionItemClickListener() {
					@Override
					public void onEmotionClick(Drawable bitmapDrawable, String key, int index) {
						// Index -1 deletes one character, index 0 inserts the emotion only while
						// under 300 counted characters, and other indices do nothing.
						if(index == -1) {
							inputEditor.deleteChar();
						} else if(index == 0 && InputBar.countChars(inputEditor.getText().toString()) < 300) {
							Drawable drawable = EmotionParser.getInstance(AddDiscussActivity.this)
									.getSmileDrawable(key, inputEditor.getTextSize());
							inputEditor.insertImage(key, drawable, -1);
						}
					}
				});
	}

	/**
	 * Runs after initListeners, so setText here also passes through the TextWatcher, which writes
	 * the editor text back into the comment.
	 */
	private void fillData() {
		if (!TextUtils.isEmpty(comment.getContent())) {
            // Stored plain text is turned back into emotion images and highlighted links before it
            // is shown.
            SpannableStringBuilder inputText = Util.highLightLink(
                    HighLightUtils.loadHighLight(HighLightUtils.replaceEmoji(comment.getContent())),
                    inputEditor.getTextSize());
            inputEditor.setText(inputText);
        } else {
			inputEditor.setText(comment.getContent());
		}

		inputEditor.setFocusable(true);
		inputEditor.setFocusableInTouchMode(true);
		inputEditor.requestFocus();
		// Puts the cursor after the restored text.
		inputEditor.setSelection(inputEditor.getText().length());

		try {
			// No extra, or no isVote key, means the switch is off; unparsable extra leaves the
			// switch as it was.
			boolean isVote = TextUtils.isEmpty(comment.getExtra()) ? false :
					new JSONObject(comment.getExtra()).optBoolean("isVote", false);

			voteSwitch.setSwitchState(isVote);
		} catch (Exception e) {
			e.printStackTrace();
		}

        List<DBCommentImage> imgs = DBCommentParse.stringToList(comment.getImgs());
		imageBadge.setText(String.valueOf(imgs.size()));
		imageBadge.setVisibility(imgs.size() > 0 ? View.VISIBLE : View.GONE);
        inputLayout.getInputImageView().setData(imgs);

        DBCommentCourse dbCommentCourse = DBCommentParse.stringToDbCommentCourse(comment.getDbCourse());
        // The moment id is passed along with the course.
        inputLayout.getInputCourseView().setCourseWithId(dbCommentCourse, comment.getMomentId());
		courseBadge.setVisibility(
				dbCommentCourse == null ? View.GONE : View.VISIBLE);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Results for pickers started by the input layout are consumed there.
        if (inputLayout.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.getBackView()) {
			// Same exit rule as onBackPressed.
			if (fromFailed) {
				finish();
			} else {
				confirmExit();
			}
		} else if (v == titleBar.getRightText()) {
			// Without a login the login screen opens and the draft stays open.
			if (!AccountManager.getInstance().isLoggedIn()) {
				LoginActivity.start((Context) this);
			} else {
				submitComment();
			}
		}
	}

	@Override
	public void onBackPressed() {
        // An open input panel is closed first; only when none was open does back leave the screen.
        if (!inputLayout.dismissPanel()) {
    		if (fromFailed) {
    			super.onBackPressed();
    		} else {
    			confirmExit();
    		}
        }
	}

	/**
	 * Images and course come from the input views, content from the comment; whitespace-only text
	 * counts as empty. An empty draft closes at once; otherwise a dialog asks first, and only its
	 * positive button closes the screen.
	 */
	private void confirmExit() {
        List<DBCommentImage> imgs = inputLayout.getInputImageView().getData();
        DBCommentCourse dbCommentCourse = inputLayout.getInputCourseView().getDBCommentCourse();

        boolean noImages = imgs.size() <= 0;
        boolean noCourse = dbCommentCourse == null;
        boolean noContent = comment.getContent() == null || TextUtils.isEmpty(comment.getContent().trim());

        if (noImages && noCourse && noContent) {
			finish();
		} else {
			ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.add_discuss_back_tips);
			builder.setNegativeButton(R.string.no);
			builder.setPositiveButton(R.string.yes);
			builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
						@Override
						public void onPositive(DialogInterface dialog) {
							AddDiscussActivity.this.finish();
						}
					});
			builder.build().show();
		}
	}

    private void submitComment() {
        String text = inputEditor.getText().toString().trim();
        List<DBCommentImage> imgs = inputLayout.getInputImageView().getData();
        DBCommentCourse dbCommentCourse = inputLayout.getInputCourseView().getDBCommentCourse();

        // Rejects a comment with no text, no images and no course.
        if (TextUtils.isEmpty(text) && imgs.isEmpty() && dbCommentCourse == null) {
            ToastUtil.showToast(this, R.string.add_discuss_empty_tips);
            return;
        }

        try {
            // Vote comments need text and at least two images; for example, text with one image
            // shows the image tip. A parse failure of extra skips the vote checks and the submit
            // goes on.
            boolean isVote = TextUtils.isEmpty(comment.getExtra()) ? false :
                    new JSONObject(comment.getExtra()).optBoolean("isVote", false);

            if (isVote) {
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast(this, R.string.add_discuss_vote_text_tips);
                    return;
                }

                if (imgs.size() < 2) {
                    ToastUtil.showToast(this, R.string.add_discuss_vote_image_tips);
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Disabled so a second tap cannot submit again before finish runs.
        titleBar.getRightText().setEnabled(false);

        // The trimmed text replaces the stored content.
        comment.setContent(text);
        comment.setTime(System.currentTimeMillis());

        // State and step go back to 0 for new and resent comments alike; insertOrReplace
        // overwrites an existing row with the same key.
        comment.setState(0);
        comment.setStep(0);
        CourseDatabase.getInstance(this).getDaoSession().getDBCommentDao().insertOrReplace(comment);

        // Lets listeners show the pending comment at once, after it is already in the database.
        CommentSendEvent event = new CommentSendEvent(
                CommentSendEvent.SendStatus.SENDING);
        event.setComment(comment);
        EventBus.getDefault().post(event);

        // The application context is used because this activity finishes right after.
        SendCommentTask task = new SendCommentTask(getApplicationContext(), comment);
        JobManagerHolder.getInstance().addJob(task);

        finish();
    }

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
    public void finish() {
        // Hides the keyboard on every exit; the null check covers finish calls from onCreate
        // before inputLayout is set.
        if (inputLayout != null) {
            inputLayout.hideKeyboard();
        }
		super.finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info("AddDiscussActivity", "onCreate");
		mTintStatusBar = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_discuss);

        // Checked before any state is read, so a logged-out start never builds the screen.
        if (!AccountManager.getInstance().isLoggedIn()) {
            Logger.error("AddDiscussActivity", "not login");
            finish();
            return;
        }

        restoreState(savedInstanceState);

		// Intent extras are only read on first creation; on recreation the saved state wins.
		if (savedInstanceState == null) {
			comment = getIntent().getParcelableExtra("db_comment");
			fromFailed = getIntent().getBooleanExtra("is_from_failed", false);
		}

		// Without a comment there is nothing to edit, and the listeners would fail, so the screen
		// closes.
		if (comment == null) {

			Logger.error("AddDiscussActivity", "dbcomment null");

			finish();
			return;
		}

        inputLayout = (AddDiscussLayout) findViewById(R.id.add_discuss_layout);
        inputLayout.setMomentId(comment.getMomentId());

        initTitleBar();

        inputEditor = (MentionsEditText) inputLayout.getEditText();

        lengthTipsView = (TextView) findViewById(R.id.length_tips_text);

        voteSwitch = (SwitchView) findViewById(R.id.add_discuss_vote_switch);

        imageBadge = (BadgeView) findViewById(R.id.input_album_badgeview);
        courseBadge = (BadgeView) findViewById(R.id.input_course_badgeview);

        // Listeners must be in place before fillData, so the restored text also updates the
        // counter.
        initListeners();

        fillData();
	}

}
