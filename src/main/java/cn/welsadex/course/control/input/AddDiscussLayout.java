/*
 * Combines a comment text field with three bottom panels (images, a course, emotions) inside one
 * container that is kept at the soft keyboard's height, so swapping keyboard and panel does not
 * move the text field. A global layout listener on the window's decor view first runs
 * updateKeyboardState, which infers keyboard visibility and height and resizes the container and
 * this view. It then reconciles panel visibility with panelMode. Button clicks and
 * handleActivityResult also rewrite panelMode and visibilities. The host must forward results for
 * request codes 1437 and 1438 to handleActivityResult.
 */
package cn.welsadex.course.control.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.control.moment.share.MomentCourseShareActivity;
import cn.welsadex.course.control.sendcomment.album.CommentAlbumActivity;
import cn.welsadex.course.domain.entity.comment.DBCommentCourse;

import io.rong.imkit.view.EmotionView;

import java.util.ArrayList;

/**
 * 添加评论界面，同时兼容软键盘高度
 */
public class AddDiscussLayout extends LinearLayout {

    private EditText editText;
    private ImageView albumButton;
    private ImageView courseButton;
    private ImageView emotionButton;
    private InputImageView inputImageView;
    private InputCourseView inputCourseView;
    private View bottomContainer;
    private EmotionView emotionView;

    /**
     * Holds the last judgement made by updateKeyboardState, and decides which branch may absorb a
     * navigation-bar-sized jump into keyboardHeightOffset.
     */
    private boolean keyboardVisible;

    private View decorView;
    /**
     * lastBottomDiff and lastRectBottom keep the previous decor measurements, so layout passes
     * where neither value moved are skipped.
     */
    private int lastBottomDiff;
    private int lastRectBottom;
    /**
     * Holds the part of the hidden bottom strip that is not keyboard, such as the navigation bar;
     * it is subtracted from the strip to get keyboardHeight.
     */
    private int keyboardHeightOffset;

    private int keyboardHeight;

    /**
     * Caches the height last applied to bottomContainer, so requestLayout runs only when that
     * height changes.
     */
    private int bottomContainerHeight;
    private int inputBarHeight;
    /**
     * One of the PANEL_MODE constants; the click handler, the layout listener and
     * handleActivityResult all read and overwrite it.
     */
    private int panelMode = 0;
    /**
     * Stays -1 until the first onMeasure; afterwards it is both the visibility threshold for the
     * keyboard and the step size treated as a navigation bar toggle.
     */
    private int navigationBarHeight = -1;
    private String momentId;

    private static final int PANEL_MODE_NONE = 0;
    private static final int PANEL_MODE_SOFTKEYBOARD = 1;
    private static final int PANEL_MODE_ALBUM = 2;
    private static final int PANEL_MODE_COURSE = 3;
    private static final int PANEL_MODE_EMOTION = 4;


    /**
     * One listener serves all three toolbar buttons and dispatches on the clicked view. Tapping
     * the open panel's button returns to the keyboard. Album and course first open a picker while
     * their panel is empty. Otherwise the panel replaces the keyboard or another panel.
     */
    private OnClickListener clickListener = DebouncedClickListener.wrapListener(new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == albumButton) {

                //底部面板为选图面板
                if (PANEL_MODE_ALBUM == panelMode) {
                    //如果当前是选图面板，切换为键盘模式
                    panelMode = PANEL_MODE_SOFTKEYBOARD;
                    // updateButtonIcons follows every panelMode change so the icons track the
                    // state.
                    updateButtonIcons();

                    //隐藏选图面板
                    inputImageView.setVisibility(View.GONE);

                    showKeyboard();
                } else {

                    //如果底部选图面板没有选择图片，需要开相册
                    if (inputImageView.getData().isEmpty()) {
                        // With mode NONE, the layout listener collapses the bottom container once
                        // the keyboard has gone, leaving nothing open behind the picker.
                        panelMode = PANEL_MODE_NONE;
                        updateButtonIcons();

                        //隐藏软键盘
                        hideKeyboard();
                        ArrayList photos = (ArrayList) inputImageView.getData();
                        // Request code 1437 is the one handleActivityResult matches to read the
                        // chosen photos back.
                        CommentAlbumActivity.start((Activity) getContext(), 9, 1437, photos);

                    } else if (PANEL_MODE_SOFTKEYBOARD == panelMode) {
                        //如果当前是普通键盘模式，显示选图面板
                        panelMode = PANEL_MODE_ALBUM;
                        updateButtonIcons();

                        // Mode is set to ALBUM before hiding the keyboard, so the resulting layout
                        // pass sees a panel mode and keeps the container visible at keyboard
                        // height. The other panels were already hidden by the listener while in
                        // keyboard mode.
                        hideKeyboard();
                        //显示图片
                        inputImageView.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.VISIBLE);

                    } else {
                        //否则也显示图片
                        panelMode = PANEL_MODE_ALBUM;
                        // Reached from NONE, COURSE or EMOTION with images already chosen. The
                        // keyboard is judged closed in these modes, so panels are swapped
                        // directly.
                        updateButtonIcons();

                        //显示图片，隐藏选课和表情
                        inputCourseView.setVisibility(View.GONE);
                        emotionView.setVisibility(View.GONE);
                        inputImageView.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.VISIBLE);
                    }
                }

            } else if (v == courseButton) {

                //底部面板为选课面板
                if (PANEL_MODE_COURSE == panelMode) {
                    //如果当前是选课面板，切换为键盘模式
                    panelMode = PANEL_MODE_SOFTKEYBOARD;
                    updateButtonIcons();
                    // Only the course panel is hidden; showing the keyboard then triggers the
                    // layout pass that confirms keyboard mode.
                    inputCourseView.setVisibility(View.GONE);
                    showKeyboard();

                } else if (inputCourseView.getDBCommentCourse() == null) {
                    //如果底部选课面板没有选择课程，需要开选课界面
                    panelMode = PANEL_MODE_NONE;
                    updateButtonIcons();
                    hideKeyboard();
                    // Request code 1438 pairs with the course branch of handleActivityResult;
                    // momentId is whatever setMomentId stored, or null.
                    MomentCourseShareActivity.launch((Activity) getContext(), 1438, momentId);

                } else if (PANEL_MODE_SOFTKEYBOARD == panelMode) {
                    panelMode = PANEL_MODE_COURSE;
                    updateButtonIcons();

                    //隐藏键盘，显示选课面板
                    hideKeyboard();
                    inputCourseView.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);

                } else {
                    //否则也显示选课界面
                    panelMode = PANEL_MODE_COURSE;
                    updateButtonIcons();

                    //显示选课面板，隐藏选图和表情
                    inputImageView.setVisibility(View.GONE);
                    emotionView.setVisibility(View.GONE);
                    inputCourseView.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                }

            } else if (v == emotionButton) {

                //底部面板为表情面板
                if (PANEL_MODE_EMOTION == panelMode) {
                    //如果当前是表情面板，切换为键盘模式
                    panelMode = PANEL_MODE_SOFTKEYBOARD;
                    updateButtonIcons();
                    emotionView.setVisibility(View.GONE);
                    showKeyboard();

                } else if (PANEL_MODE_SOFTKEYBOARD == panelMode) {
                    // The emotion panel has no picker, so unlike album and course there is no
                    // empty check.
                    panelMode = PANEL_MODE_EMOTION;
                    updateButtonIcons();

                    //隐藏键盘，显示表情
                    hideKeyboard();
                    emotionView.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);

                } else {
                    //否则也显示表情
                    panelMode = PANEL_MODE_EMOTION;
                    updateButtonIcons();

                    //显示表情面板，隐藏选图、选课
                    inputImageView.setVisibility(View.GONE);
                    inputCourseView.setVisibility(View.GONE);
                    emotionView.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                }
            }

        }
    });

    public AddDiscussLayout(Context context) {
        // Every constructor ends in initViews, which casts the context to Activity, so this view
        // only works inside an Activity.
        super(context);
        initViews();
    }

    public AddDiscussLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AddDiscussLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public AddDiscussLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void fitHeightToWindow(int windowVisibleBottom) {
        // Sets the layout height to windowVisibleBottom minus the view's hit-rect top and its y
        // position in the window. Layout is requested only when the height actually differs.
        Rect viewRect = new Rect();
        this.getHitRect(viewRect);
        int location[] = new int[2];
        this.getLocationInWindow(location);
        int viewVisibleHeight = windowVisibleBottom - viewRect.top - location[1];

        if (viewVisibleHeight != (getLayoutParams()).height) {
            (getLayoutParams()).height = viewVisibleHeight;
            requestLayout();
        }
    }

    private void initViews() {

        final Context context = getContext();
        // The decor view spans the whole window; comparing its bounds with the visible display
        // frame reveals how much the keyboard covers.
        decorView = ((Activity) context).getWindow().getDecorView();
        LayoutInflater.from(context).inflate(R.layout.layout_add_discuss, this, true);

        editText = (EditText) findViewById(R.id.edittext);
        albumButton = (ImageView) findViewById(R.id.input_album_image);
        courseButton = (ImageView) findViewById(R.id.input_course_image);
        emotionButton = (ImageView) findViewById(R.id.input_emotion_image);
        bottomContainer = findViewById(R.id.input_bottom_container);
        inputImageView = (InputImageView) findViewById(R.id.inputimageview);
        inputCourseView = (InputCourseView) findViewById(R.id.inputcourseview);
        emotionView = (EmotionView) findViewById(R.id.inputemotionview);

        //设置input工具条点击事件
        albumButton.setOnClickListener(clickListener);
        courseButton.setOnClickListener(clickListener);
        emotionButton.setOnClickListener(clickListener);

        // This is the minimum height for the bottom container; see updateKeyboardState.
        inputBarHeight = context.getResources().getDimensionPixelSize(R.dimen.inputbar_container_view_height);

        //监听软键盘的显示、隐藏
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //1.更新软键盘显示、隐藏状态
                updateKeyboardState();
                //2.更新按钮icon
                updateButtonIcons();

                //3.更新自定义面板区域显示、隐藏状态
                if (keyboardVisible) {

                    //如果键盘是展开的，但是手动隐藏了其中的自定义面板
                    if (panelMode == PANEL_MODE_SOFTKEYBOARD) {
                        // In keyboard mode every panel is hidden, but the container stays visible
                        // to reserve its keyboard-sized space.
                        inputImageView.setVisibility(View.GONE);
                        inputCourseView.setVisibility(View.GONE);
                        emotionView.setVisibility(View.GONE);
                    }

                    bottomContainer.setVisibility(View.VISIBLE);
                } else {

                    //如果键盘收回了
                    if (panelMode == PANEL_MODE_NONE) {
                        // When the keyboard closes with no panel chosen, the space collapses. With
                        // a panel chosen, the space stays so the panel sits where the keyboard
                        // was.
                        bottomContainer.setVisibility(View.GONE);
                    } else {
                        bottomContainer.setVisibility(View.VISIBLE);
                    }
                }


            }
        });
    }

    /**
     * 更新键盘显示状态
     */
    private void updateKeyboardState() {
        // Keyboard height comes from how far the visible frame's bottom sits above the decor
        // bottom. Example with a 120 px navigation bar: the first pass sees bottomDiff 120, which
        // is not above 120. The else branch then adds the 120 jump to the offset. When the
        // keyboard opens, bottomDiff becomes 920, and keyboardHeight = 920 - 120 = 800.
        Rect rectVisible = new Rect();
        decorView.getWindowVisibleDisplayFrame(rectVisible);
        Rect viewRect = new Rect();
        decorView.getHitRect(viewRect);

        int bottomDiff = viewRect.bottom - rectVisible.bottom;
        // Recomputes only when the hidden strip or the decor bottom changed since the last pass.
        if (lastBottomDiff != bottomDiff || lastRectBottom != viewRect.bottom) {
            lastRectBottom = viewRect.bottom;

            int bottomDiffDelta = bottomDiff - lastBottomDiff;
            lastBottomDiff = bottomDiff;

            // A hidden strip taller than the navigation bar counts as an open keyboard.
            if (bottomDiff > navigationBarHeight) {

                //这里判断当且仅当底部隐藏区域等于导航栏区域时，才减掉偏移量，其余情况可以认为是键盘显示、隐藏
                if (bottomDiffDelta == navigationBarHeight || bottomDiffDelta == -navigationBarHeight) {
                    if (keyboardVisible) {
                        keyboardHeightOffset += bottomDiffDelta;
                    }
                }

                keyboardHeight = bottomDiff - keyboardHeightOffset;
                int bottomHeight = keyboardHeight;
                int addHeight = 0;
                // The container is never shorter than the input bar. A 100 px keyboard with a 150
                // px bar gives a 150 px container and addHeight 50, which also extends this view.
                if (bottomHeight < inputBarHeight) {
                    addHeight = inputBarHeight - bottomHeight;
                    bottomHeight = inputBarHeight;
                }

                if (bottomContainerHeight != bottomHeight) {
                    bottomContainerHeight = bottomHeight;
                    bottomContainer.getLayoutParams().height = bottomHeight;
                    bottomContainer.requestLayout();
                }

                keyboardVisible = true;

                //兼容多次显示键盘情况
                panelMode = PANEL_MODE_SOFTKEYBOARD;

                // The target bottom is the visible frame pushed down by keyboardHeight plus
                // addHeight. That is about where the else branch puts it after the keyboard
                // closes, so switching to a panel keeps this view's height.
                fitHeightToWindow(addHeight + rectVisible.bottom + keyboardHeight);

            } else {
                //这里判断当且仅当底部隐藏区域等于导航栏区域时，才减掉偏移量，其余情况可以认为是键盘显示、隐藏
                if (bottomDiffDelta == navigationBarHeight || bottomDiffDelta == -navigationBarHeight) {
                    // With the keyboard closed, a navigation-bar-sized jump is absorbed into the
                    // offset in the same way.
                    if (!keyboardVisible) {
                        keyboardHeightOffset += bottomDiffDelta;
                    }
                }

                //矫正偏移量
                if (bottomDiff != keyboardHeightOffset) {
                    keyboardHeightOffset = bottomDiff;
                }

                fitHeightToWindow(rectVisible.bottom);
                keyboardVisible = false;

                // Panel modes survive the keyboard closing; only plain keyboard mode falls back to
                // NONE.
                if (panelMode == PANEL_MODE_SOFTKEYBOARD) {
                    panelMode = PANEL_MODE_NONE;
                }
            }
        }
    }

    private void updateButtonIcons() {
        // The active panel's button gets a fixed icon in place of its selector. In emotion mode
        // the emotion button shows a keyboard icon, since tapping it again returns to the
        // keyboard.
        if (PANEL_MODE_NONE == panelMode || PANEL_MODE_SOFTKEYBOARD == panelMode) {

            albumButton.setImageResource(R.drawable.selector_input_album);
            courseButton.setImageResource(R.drawable.selector_input_course);
            emotionButton.setImageResource(R.drawable.selector_input_emotion);

        } else if (PANEL_MODE_ALBUM == panelMode) {

            albumButton.setImageResource(R.drawable.icon_input_album_sel);
            courseButton.setImageResource(R.drawable.selector_input_course);
            emotionButton.setImageResource(R.drawable.selector_input_emotion);

        } else if (PANEL_MODE_COURSE == panelMode) {

            albumButton.setImageResource(R.drawable.selector_input_album);
            courseButton.setImageResource(R.drawable.icon_input_course_sel);
            emotionButton.setImageResource(R.drawable.selector_input_emotion);

        } else if (PANEL_MODE_EMOTION == panelMode) {

            albumButton.setImageResource(R.drawable.selector_input_album);
            courseButton.setImageResource(R.drawable.selector_input_course);
            emotionButton.setImageResource(R.drawable.selector_input_keyboard);

        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 处理选额外资源的结果
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Both picker request codes return true even when cancelled, so the result counts as
        // handled; any other code returns false. On RESULT_OK, data must be non-null.
        if (requestCode == 1437) {

            if (resultCode != Activity.RESULT_OK) {
                return true;
            }

            ArrayList list = data.getParcelableArrayListExtra("selected");
            // The panel is refilled from the picker's "selected" list, then the album panel is
            // opened to show it.
            inputImageView.updateImages(list);

            //显示图片选择,隐藏表情和选课
            panelMode = PANEL_MODE_ALBUM;
            updateButtonIcons();
            inputCourseView.setVisibility(View.GONE);
            emotionView.setVisibility(View.GONE);
            inputImageView.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);

            return true;

        } else if (requestCode == 1438) {

            if (resultCode != Activity.RESULT_OK) {
                return true;
            }

            DBCommentCourse dbCommentCourse = (DBCommentCourse) data.getParcelableExtra("selected");
            // Stores the picked course, which also makes later course taps skip the picker.
            inputCourseView.setCourse(dbCommentCourse);

            //显示课程选择，隐藏图片和表情
            panelMode = PANEL_MODE_COURSE;
            updateButtonIcons();
            inputImageView.setVisibility(View.GONE);
            emotionView.setVisibility(View.GONE);
            inputCourseView.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard() {
        // Focus moves to the text field first, since the keyboard is shown for that view.
        editText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    public boolean dismissPanel() {
        // Returns true only after closing an open custom panel; in keyboard or NONE mode nothing
        // changes and false is returned.
        if (panelMode == PANEL_MODE_SOFTKEYBOARD || panelMode == PANEL_MODE_NONE) {
            return false;
        }

        panelMode = PANEL_MODE_NONE;
        bottomContainer.setVisibility(View.GONE);
        updateButtonIcons();
        return true;
    }

    public EditText getEditText() {
        return editText;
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first measurement pins the layout height to the measured value, so later changes
        // come only from fitHeightToWindow. It also captures the navigation bar height used by
        // updateKeyboardState.
        if (navigationBarHeight == -1) {
            //首次测量时固定自身高度，并取得导航栏高度作为偏移量修正的依据
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            layoutParams.height = getMeasuredHeight();
            navigationBarHeight = ((BaseActivity) getContext()).getNavigationBarHeight();
        }
    }

    public void setMomentId(String momentId) {
        // Set this before the course button opens its picker, which receives the id.
        this.momentId = momentId;
    }
}
