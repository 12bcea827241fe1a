package cn.welsadex.course.common.activity;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.welsadex.course.R;

/**
 * A one-line tip that slides down over the top of the activity's window and slides back up after
 * a few seconds. It is added to the decor view once, in the constructor, so the margin, minimum
 * height and text size given there stay for its whole life. A later show replaces the text and
 * the tap action and restarts the timer.
 */
public class TipsHeaderView {

    /**
     * How long a tip stays before it hides itself.
     */
    static final long SHOW_DURATION = 3000;

    private static final long ANIM_DURATION = 250;

    private final TextView textView;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * @param topMargin distance in px from the top of the window, e.g. the status bar height
     * @param minHeight minimum height in px
     * @param textSize  text size in px
     */
    public TipsHeaderView(Activity activity, int topMargin, int minHeight, int textSize) {
        textView = new TextView(activity);
        textView.setId(R.id.tips_header_view);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight(minHeight);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.tips_header_text));
        textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.tips_header_background));
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.tips_header_padding);
        textView.setPadding(padding, 0, padding, 0);
        textView.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        params.topMargin = topMargin;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(textView, params);
    }

    /**
     * A tap hides the tip and then runs the listener. With a null listener a tap does nothing.
     */
    public void show(String text, final View.OnClickListener listener) {
        textView.removeCallbacks(hideRunnable);
        textView.setText(text);
        if (listener != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    listener.onClick(v);
                }
            });
        } else {
            textView.setOnClickListener(null);
            textView.setClickable(false);
        }
        if (textView.getVisibility() != View.VISIBLE) {
            textView.setVisibility(View.VISIBLE);
            TranslateAnimation slideDown = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            slideDown.setDuration(ANIM_DURATION);
            textView.startAnimation(slideDown);
        }
        textView.postDelayed(hideRunnable, SHOW_DURATION);
    }

    private void hide() {
        textView.removeCallbacks(hideRunnable);
        if (textView.getVisibility() == View.VISIBLE) {
            TranslateAnimation slideUp = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
            slideUp.setDuration(ANIM_DURATION);
            textView.startAnimation(slideUp);
            textView.setVisibility(View.GONE);
        }
    }
}
