/*
 * Builds a title bar from an inflated layout with an image button on each side, a centred title
 * and optional words tied to the two buttons. Each constructor runs initViews. That method
 * inflates the layout into this view, looks up the child views and, when XML attributes are given,
 * applies images, title text and colours from them with built-in defaults. On every measure pass
 * the words are shown or hidden to follow their buttons, so a screen that hides a button in code
 * also hides its word. Getters hand out the child views so screens can attach click listeners or
 * change them directly.
 */
package cn.welsadex.course.common.widget.toolbar.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.Styleables;

public class LImageRImageTitle extends RelativeLayout {

    private Context context;
    private ImageView backView;
    private TextView titleView;
    private ImageView nextView;
    private TextView backWord;
    private TextView nextWord;
    private View titleBar;

    @SuppressLint("NewApi")
    public LImageRImageTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    public LImageRImageTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public LImageRImageTitle(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    /**
     * Inflating with this as the root attaches the layout's children here, which is why the
     * findViewById lookups below can only come after the inflate.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.title_limage_rimage, this);
        this.context = context;

        backView = (ImageView) findViewById(R.id.title_back_image);
        titleView = (TextView) findViewById(R.id.title_title_text);
        nextView = (ImageView) findViewById(R.id.title_next_image);
        backWord = (TextView) findViewById(R.id.title_back_word);
        nextWord = (TextView) findViewById(R.id.title_next_word);
        titleBar = findViewById(R.id.title_bar_layout);

        if (attrs != null) {
            // The numeric indexes below follow the order of the LImageRImageTitle attribute array.
            // A missing image falls back to the normal back image for both buttons, a missing
            // title gives empty text, and missing colours fall back to the app's text and
            // title-bar colours.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AttrStyleables.LImageRImageTitle, defStyle, 0);

            backView.setImageResource(a.getResourceId(0, R.drawable.title_back_image_normal));
            titleView.setText(a.getString(1));
            titleView.setTextColor(a.getColor(2, getResources().getColor(R.color.common_text_color)));
            nextView.setImageResource(a.getResourceId(3, R.drawable.title_back_image_normal));
            int color = a.getColor(4, getResources().getColor(R.color.bg_title_bar));

            titleBar.setBackgroundColor(color);
            // Words laid over the two buttons: the back word stays 返回 unless a screen gives one.
            if (a.hasValue(5)) {
                backWord.setText(a.getString(5));
            }
            // Unlike the back word, the next word is always overwritten, so without the attribute
            // it becomes empty and onMeasure hides it.
            nextWord.setText(a.getString(6));
            // Recycling hands the array back for reuse, so it must come after the last read from
            // it.
            a.recycle();
        }
    }

    /** A word shows only while it has one and its button shows, which screens change in code. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This runs before the parent measures, so the new visibility counts in this same pass.
        // For example, a next word of Done with nextView set INVISIBLE becomes INVISIBLE and keeps
        // its space, while an empty word is GONE whatever its button does.
        backWord.setVisibility(backWord.length() > 0 ? backView.getVisibility() : GONE);
        nextWord.setVisibility(nextWord.length() > 0 ? nextView.getVisibility() : GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageView getBackView() {
        return backView;
    }

    public ImageView getNextView() {
        return nextView;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public View getTitleBar() {
        return titleBar;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a string resource id, which TextView.setText resolves, not a number to display.
     */
    public void setTitle(int title) {
        titleView.setText(title);
    }

}
