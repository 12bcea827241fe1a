/*
 * A clickable span drawn in a normal color, or in a pressed text and background color while
 * flagged pressed. It is never underlined and can use a set text size.
 */
package cn.welsadex.course.common.widget.textview.link;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TouchableSpan extends ClickableSpan {
	
	private boolean pressed;
	private int normalColor;
	private int pressedColor;
	private int pressedBgColor;
	private float textSize;

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setPressed(boolean isPressed) {
		pressed = isPressed;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {

		if (textSize > 0){
			ds.setTextSize(textSize);
		}
		// The parent applies link color and underline, so color, background and underline are set
		// after it. A zero background means none is drawn.
		super.updateDrawState(ds);
		ds.setColor(pressed ? pressedColor : normalColor);
		ds.bgColor = pressed ? pressedBgColor : 0;
		ds.setUnderlineText(false);
	}

	public TouchableSpan() {
		this(Color.BLACK, Color.BLACK, Color.TRANSPARENT);
	}
	
	public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
		this.normalColor = normalTextColor;
		this.pressedColor = pressedTextColor;	
		this.pressedBgColor = pressedBackgroundColor;
	}
}
