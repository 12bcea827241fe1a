/*
 * Runs a bottom input area that measures the soft keyboard from the window's visible frame and
 * sizes a bottom container to match. The same container holds the image, course, emotion and
 * "more" panels. A global layout listener on the decor view calls updateKeyboardState after each
 * layout and then syncs container visibility to inputState. The toggle, open, collapse and expand
 * methods set inputState first, then show or hide the keyboard, and leave the listener to settle
 * the final layout. Subclasses inflate the views, the host must be a BaseActivity, and it must
 * forward results for request codes 1437 and 1438 to handleActivityResult.
 */
package cn.welsadex.course.control.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.control.moment.share.MomentCourseShareActivity;
import cn.welsadex.course.control.sendcomment.album.CommentAlbumActivity;
import cn.welsadex.course.domain.entity.comment.DBCommentCourse;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;

import io.rong.imkit.view.EmotionView;

import java.util.ArrayList;

public abstract class BaseInputLayout extends LinearLayout {

    private InputBar inputBar;
    private EditText editText;
    private ImageView moreImage;
    private ImageView emotionImage;
    private View bottomContainer;
    private InputImageView inputImageView;
    private InputCourseView inputCourseView;
    private EmotionView emotionView;
    private View moreView;

    /**
     * Window root whose visible display frame and hit rect give the keyboard gap; the cast in
     * initialize requires the context to be an Activity.
     */
    private View decorView;
    private boolean softKeyboardShown;
    /**
     * Height last written to bottomContainer's params, so a resize is requested only when the
     * value changes.
     */
    private int bottomContainerHeight;
    private int defaultContainerHeight;
    /**
     * Part of the raw gap between the decor bottom and the visible frame that is not counted as
     * keyboard, such as a navigation bar; it is subtracted from the raw gap to give
     * keyboardHeight.
     */
    private int keyboardHeightBase;
    private int keyboardHeight;
    private int keyboardHeightTmp;
    // 0 collapsed, 1 keyboard, 2 images, 3 course, 4 emotions, 5 more panel
    private int inputState = 0;

    /**
     * Holds -1 until the first onMeasure reads the real value; while it is -1, a gap of 0 or more
     * counts as keyboard shown in updateKeyboardState.
     */
    private int navigationBarHeight = -1;
    /**
     * Raw gap and decor bottom from the previous pass; when both repeat, updateKeyboardState
     * returns at once, so repeated layout passes do no work.
     */
    private int lastKeyboardDiff;
    private int lastHitBottom;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public BaseInputLayout(Context context) {
        super(context);
        initialize();
    }

    public BaseInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BaseInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Sizes this view so its bottom edge falls at bottomY by subtracting the hit-rect top and the
     * window y from bottomY, e.g. 1800 - 0 - 200 = 1600.
     */
    private void adjustHeight(int bottomY) {
        final Rect hitRect = new Rect();
        getHitRect(hitRect);

        final int[] location = new int[2];
        getLocationInWindow(location);
        final int height = bottomY - hitRect.top - location[1];
        // Writing and requesting layout only on change matters because this runs inside a global
        // layout callback; an unconditional requestLayout would schedule another pass and fire the
        // listener again.
        if (height != getLayoutParams().height) {
            getLayoutParams().height = height;
            requestLayout();
        }
    }

    private void initialize() {
        final Context context = getContext();
        decorView = ((Activity) context).getWindow().getDecorView();
        // inflateLayout must add a view with id inputbar, because it is looked up right after and
        // every other child comes from it.
        inflateLayout();
        inputBar = (InputBar) findViewById(R.id.inputbar);
        inputBar.setInputBarLayout(this);
        editText = inputBar.getEditText();
        moreImage = inputBar.getMoreImage();
        emotionImage = inputBar.getEmotionImage();
        bottomContainer = inputBar.getBottomContainer();
        inputImageView = inputBar.getInputImageView();
        inputCourseView = inputBar.getInputCourseView();
        emotionView = inputBar.getEmotionView();
        moreView = inputBar.getMoreView();
        defaultContainerHeight = context.getResources().getDimensionPixelSize(R.dimen.inputbar_container_view_height);
        // Runs after every layout of the window. It first recomputes keyboard state, which may
        // force inputState to 1 or drop it from 1 to 0, and then updates the icon and the
        // container.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateKeyboardState();
                updateEmotionIcon();
                if (softKeyboardShown) {
                    // inputState can differ from 1 while the keyboard is still up, e.g. just after
                    // toggleEmotion set 4 and before the keyboard hides; in that case the chosen
                    // panel is left visible.
                    if (inputState == 1) {
                        inputImageView.setVisibility(GONE);
                        inputCourseView.setVisibility(GONE);
                        emotionView.setVisibility(GONE);
                        moreView.setVisibility(GONE);
                    }
                    bottomContainer.setVisibility(VISIBLE);
                } else if (inputState == 0) {
                    bottomContainer.setVisibility(GONE);
                } else {
                    bottomContainer.setVisibility(VISIBLE);
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    // Derives the soft keyboard height from the visible display frame and resizes the layout to match.
    private void updateKeyboardState() {
        final Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);

        final Rect hitRect = new Rect();
        decorView.getHitRect(hitRect);
        // Raw gap below the visible frame, e.g. decor bottom 2000 and visible bottom 1200 give
        // 800.
        int keyboardHeight = hitRect.bottom - rect.bottom;
        if (lastKeyboardDiff == keyboardHeight && lastHitBottom == hitRect.bottom) return;

        lastHitBottom = hitRect.bottom;

        int diff = keyboardHeight - lastKeyboardDiff;
        lastKeyboardDiff = keyboardHeight;

        // A gap larger than the navigation bar counts as a shown keyboard.
        if (keyboardHeight > navigationBarHeight) {
            // A change of exactly one navigation-bar height while the keyboard is up is taken as
            // the bar appearing or vanishing, so it moves the base rather than the keyboard
            // height.
            if ((diff == navigationBarHeight || diff == -navigationBarHeight) && softKeyboardShown) {
                keyboardHeightBase += diff;
            }
            this.keyboardHeight = keyboardHeight - keyboardHeightBase;
            int containerHeight = this.keyboardHeight;
            int offset = 0;
            // The container never shrinks below the default height; e.g. a default of 600 and a
            // keyboard of 500 give a container of 600 and an offset of 100.
            if (containerHeight < defaultContainerHeight) {
                offset = (defaultContainerHeight - containerHeight);
                containerHeight = defaultContainerHeight;
            }
            if (this.bottomContainerHeight != containerHeight) {
                this.bottomContainerHeight = containerHeight;
                bottomContainer.getLayoutParams().height = containerHeight;
                bottomContainer.requestLayout();
            }

            softKeyboardShown = true;
            // Any shown keyboard sets state 1, replacing a panel state.
            inputState = 1;
            // Adds up to rect.bottom plus the container height, so the layout reaches below the
            // visible frame by exactly the container, e.g. 1200 + 600 = 1800.
            adjustHeight(offset + rect.bottom + this.keyboardHeight);
        } else {
            if ((diff == navigationBarHeight || diff == -navigationBarHeight) && !softKeyboardShown) {
                keyboardHeightBase += diff;
            }
            // With the keyboard down, whatever gap remains becomes the new base, so the next shown
            // height is measured from it.
            if (keyboardHeight != keyboardHeightBase) {
                keyboardHeightBase = keyboardHeight;
            }
            adjustHeight(rect.bottom);
            softKeyboardShown = false;
            // Only state 1 falls back to 0; a panel state survives, so a panel opened by hiding
            // the keyboard stays open.
            if (inputState == 1) {
                inputState = 0;
            }
        }
    }

    private void updateEmotionIcon() {
        // The keyboard icon is shown only while inputState is 4. Every other state shows the
        // emotion icon.
        if (4 == inputState) {
            emotionImage.setImageResource(R.drawable.selector_inputbar_keyboard);
        } else {
            emotionImage.setImageResource(R.drawable.selector_inputbar_emotion);
        }
    }

    protected abstract void inflateLayout();

    /**
     * With no course picked yet, it collapses and opens the picker under code 1438, whose result
     * handleActivityResult shows; otherwise it shows the picked course in place of the more panel.
     */
    public void openCourseShare(String squareCircleId) {
        if (null == inputCourseView.getDBCommentCourse()) {
            inputState = 0;
            updateEmotionIcon();
            hideKeyboard();
            MomentCourseShareActivity.launch(((Activity) getContext()), 1438, squareCircleId);
        } else {
            inputState = 3;
            moreView.setVisibility(GONE);
            inputCourseView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns true for codes 1437 and 1438 even when the result is not OK, so the caller treats
     * both as consumed; the picked data is read from the "selected" extra.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        switch (requestCode) {
            case 1437:
                if (resultCode == Activity.RESULT_OK) {
                    final ArrayList<DBCommentImage> list = data.getParcelableArrayListExtra("selected");
                    inputImageView.updateImages(list);
                    inputState = 2;
                    updateEmotionIcon();
                    inputCourseView.setVisibility(GONE);
                    emotionView.setVisibility(GONE);
                    moreView.setVisibility(GONE);
                    inputImageView.setVisibility(VISIBLE);
                    bottomContainer.setVisibility(VISIBLE);
                }
                handled = true;
                break;
            case 1438:
                if (resultCode == Activity.RESULT_OK) {
                    final DBCommentCourse dbCommentCourse = data.getParcelableExtra("selected");
                    inputCourseView.setCourse(dbCommentCourse);
                    inputState = 3;
                    updateEmotionIcon();
                    inputImageView.setVisibility(GONE);
                    emotionView.setVisibility(GONE);
                    moreView.setVisibility(GONE);
                    inputCourseView.setVisibility(VISIBLE);
                    bottomContainer.setVisibility(VISIBLE);
                }
                handled = true;
                break;
        }
        return handled;
    }

    public void hideKeyboard() {
        inputBar.hideKeyboard();
    }

    public void showKeyboard() {
        inputBar.showKeyboard();
    }

    /**
     * Three cases: from state 5 it goes back to the keyboard, from the keyboard it swaps to the
     * panel, and from any other state it replaces the current panel with this one.
     */
    public void toggleMoreView() {
        if (5 == inputState) {
            inputState = 1;
            updateEmotionIcon();
            moreView.setVisibility(GONE);
            showKeyboard();
        } else if (1 == inputState) {
            // State 5 is set before the keyboard hides, so the layout listener, which then sees no
            // keyboard, keeps the container visible instead of collapsing it.
            inputState = 5;
            updateEmotionIcon();
            hideKeyboard();
            moreView.setVisibility(VISIBLE);
            bottomContainer.setVisibility(VISIBLE);
        } else {
            inputState = 5;
            updateEmotionIcon();
            inputImageView.setVisibility(GONE);
            inputCourseView.setVisibility(GONE);
            emotionView.setVisibility(GONE);
            moreView.setVisibility(VISIBLE);
            bottomContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses the same three-way switch as toggleMoreView, with state 4, which also turns the icon
     * into the keyboard icon.
     */
    public void toggleEmotion() {
        if (4 == inputState) {
            inputState = 1;
            updateEmotionIcon();
            emotionView.setVisibility(GONE);
            showKeyboard();
        } else if (1 == inputState) {
            inputState = 4;
            updateEmotionIcon();
            hideKeyboard();
            emotionView.setVisibility(VISIBLE);
            bottomContainer.setVisibility(VISIBLE);
        } else {
            inputState = 4;
            updateEmotionIcon();
            inputImageView.setVisibility(GONE);
            inputCourseView.setVisibility(GONE);
            moreView.setVisibility(GONE);
            emotionView.setVisibility(VISIBLE);
            bottomContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * With no images yet, it opens the album under code 1437 with a limit of 9; otherwise it shows
     * the existing images. The cast requires getData to return an ArrayList.
     */
    public void openAlbum() {
        if (inputImageView.getData().isEmpty()) {
            inputState = 0;
            updateEmotionIcon();
            hideKeyboard();
            CommentAlbumActivity.start((Activity) getContext(), 9, 1437, (ArrayList<DBCommentImage>) inputImageView.getData());
        } else {
            inputState = 2;
            moreView.setVisibility(GONE);
            inputImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns true only when a panel state (2 to 5) was closed; states 0 and 1 return false and
     * are left unchanged for the caller to handle.
     */
    public boolean tryCollapse() {
        boolean collapsed = true;
        if (inputState == 0 || 1 == inputState) {
            collapsed = false;
        } else {
            inputState = 0;
            bottomContainer.setVisibility(View.GONE);
            updateEmotionIcon();
        }

        return collapsed;
    }

    public void collapse() {
        int preState = inputState;
        inputState = 0;
        updateEmotionIcon();
        // When the keyboard was up, hiding it is enough: the listener then sees state 0 and hides
        // the container.
        if (1 == preState) {
            hideKeyboard();
        } else {
            bottomContainer.setVisibility(View.GONE);
        }
    }

    /**
     * From state 0 the container is shown straight away with no panel; from a panel state the
     * panels are hidden before the keyboard is shown; from state 1 only the icon is refreshed.
     */
    public void expand() {
        int preState = inputState;
        inputState = 1;
        updateEmotionIcon();
        if (preState == 0) {
            showKeyboard();
            inputImageView.setVisibility(View.GONE);
            emotionView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            inputCourseView.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
        } else if (1 != preState) {
            inputImageView.setVisibility(View.GONE);
            emotionView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            inputCourseView.setVisibility(View.GONE);
            showKeyboard();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps one registration, since initialize already added the same listener.
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The -1 sentinel makes this run once: it pins the params height to the measured height,
        // which adjustHeight then changes, and reads the navigation bar height.
        if (navigationBarHeight == -1) {
            getLayoutParams().height = getMeasuredHeight();
            navigationBarHeight = ((BaseActivity) getContext()).getNavigationBarHeight();
        }
    }
}
