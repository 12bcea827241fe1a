/*
 * Builds a title bar with a back image on the left, a centred title and a text item on the right,
 * all inflated from one layout into this view. Each constructor funnels into initViews, which
 * looks up the child views. Only when XML attributes are present does it fill in the image, texts,
 * text colours and bar background from them. Screens reach the child views through the getters to
 * set click handling or change content after inflation.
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

public class LImageRTextTitle extends RelativeLayout {

    private Context context;
    private ImageView backView;
    private TextView titleView;
    private TextView rightText;
    private View titleBar;

    @SuppressLint("NewApi")
    public LImageRTextTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    public LImageRTextTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public LImageRTextTitle(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        // The children exist only once the layout is inflated into this view, so the lookups below
        // depend on this call coming first.
        LayoutInflater.from(getContext()).inflate(R.layout.title_limage_rtext, this);
        this.context = context;

        backView = (ImageView) findViewById(R.id.title_back_image);
        titleView = (TextView) findViewById(R.id.title_title_text);
        rightText = (TextView) findViewById(R.id.title_next_text);
        titleBar = findViewById(R.id.title_bar_layout);

        if (attrs != null) {
            // Indexes 0 to 5 are read in this order: back image, title, title colour, right text,
            // right text colour and bar background. Each has a fallback except the two texts,
            // which become empty when absent.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AttrStyleables.LImageRTextTitle, defStyle, 0);

            backView.setImageResource(a.getResourceId(0, R.drawable.title_back_image_normal));
            titleView.setText(a.getString(1));
            titleView.setTextColor(a.getColor(2, getResources().getColor(R.color.common_text_color)));
            rightText.setText(a.getString(3));
            rightText.setTextColor(a.getColor(4, getResources().getColor(R.color.common_text_color)));
            int color = a.getColor(5, getResources().getColor(R.color.bg_title_bar));
            titleBar.setBackgroundColor(color);
            // Recycled after every read, and the background has already been applied, so nothing
            // uses the array afterwards.
            a.recycle();
        }
    }

    public ImageView getBackView() {
        return backView;
    }

    public TextView getRightText() {
        return rightText;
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
     * Takes a string resource id, not a number to display.
     */
    public void setTitle(int title) {
        titleView.setText(title);
    }
}
