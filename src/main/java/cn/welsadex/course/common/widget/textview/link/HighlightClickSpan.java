/*
 * A touchable span that forwards clicks to an optional listener. It draws in theme colors by
 * default, with an optional fixed text size.
 */
package cn.welsadex.course.common.widget.textview.link;

import android.view.View;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;

public class HighlightClickSpan extends TouchableSpan implements View.OnClickListener {

    /**
     * Both colors are read once when the class loads, so the application context must be available
     * before this class is first used.
     */
    private static final int themeColor =  MainApplication.getAppContext().getResources().getColor(R.color.theme_color);
    private static final int highlightColor = MainApplication.getAppContext().getResources().getColor (R.color.trends_item_title_high_light_color);
	private final View.OnClickListener listener;
	
	public HighlightClickSpan(int normalTextColor, int pressedTextColor,
			int pressedBackgroundColor, View.OnClickListener listener) {
		super(normalTextColor, pressedTextColor, pressedBackgroundColor);
		this.listener = listener;
	}

    public HighlightClickSpan(int normalTextColor, int pressedTextColor,
                              int pressedBackgroundColor, View.OnClickListener listener, int textSize) {
        super(normalTextColor, pressedTextColor, pressedBackgroundColor);
        this.listener = listener;

        // A positive size overrides the paint's text size when drawn; zero or less leaves the size
        // unchanged.
        setTextSize(textSize);
    }
	
	public HighlightClickSpan(View.OnClickListener listener) {
		this(themeColor, themeColor, highlightColor, listener);
	}

	@Override
	public void onClick(View v) {

		// A null listener turns the click into a no-op.
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
