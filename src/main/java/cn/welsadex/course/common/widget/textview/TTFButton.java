/*
 * Button whose four constructors each apply the same styling as TTFTextView: extra letter spacing
 * on Lollipop and later, plus the shared typeface from TTFTextView.loadTypeface.
 */
package cn.welsadex.course.common.widget.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class TTFButton extends Button
{
    public TTFButton(Context context)
    {
        super(context);
        applyFont(context);
    }

    public TTFButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont(context);
    }

    public TTFButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    @SuppressLint("NewApi")
    public TTFButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyFont(context);
    }

    private void applyFont(Context context)
    {
        // setLetterSpacing exists only from API 21; 0.05 is measured in ems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setLetterSpacing(0.05f);
        }
        // Reuses TTFTextView's static cache, so buttons and text views share one Typeface
        // instance.
        setTypeface(TTFTextView.loadTypeface(context));
    }
}
