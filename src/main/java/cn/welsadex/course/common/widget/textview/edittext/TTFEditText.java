/*
 * Gives every instance a shared typeface and slightly wider letter spacing, whichever constructor
 * builds the view.
 */
package cn.welsadex.course.common.widget.textview.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.welsadex.course.common.widget.textview.TTFTextView;

public class TTFEditText extends EditText {
	
	public TTFEditText(Context context) {
		super(context);
		initTTF(context);
	}
	
	public TTFEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTTF(context);
	}
	
	public TTFEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTTF(context);
	}
	
	/**
	 * The four-argument parent constructor exists only from API 21, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	public TTFEditText(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initTTF(context);
	}
	
	private void initTTF(Context context) {
		// setLetterSpacing was added in API 21, so older devices keep the default spacing. The
		// 0.05 is in ems, a twentieth of the text size.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setLetterSpacing(0.05f);
		}
		setTypeface(TTFTextView.loadTypeface(context));
	}
}
