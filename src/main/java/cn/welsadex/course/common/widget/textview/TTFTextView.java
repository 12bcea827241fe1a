/*
 * Text view that applies a bundled font asset. loadTypeface creates the Typeface once, stores it
 * in a static field and shares it with every instance, with subclasses and with TTFButton. Each
 * constructor applies it together with the letter spacing.
 */
package cn.welsadex.course.common.widget.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class TTFTextView extends TextView
{
    /**
     * The field is volatile so that the double-checked locking in loadTypeface publishes a fully
     * constructed Typeface to other threads.
     */
    private static volatile Typeface cachedTypeface = null;

    public TTFTextView(Context context)
    {
        super(context);
        applyTypeface(context);
    }

    public TTFTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTypeface(context);
    }

    public TTFTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    @SuppressLint("NewApi")
    public TTFTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTypeface(context);
    }

    public static Typeface loadTypeface(Context context)
    {
        // The first check avoids taking the lock once the font is cached; the second, inside the
        // lock, stops two threads that both saw null from each creating a Typeface.
        if (cachedTypeface == null)
        {
            synchronized (TTFTextView.class)
            {
                if (cachedTypeface == null)
                {
                    // Only the first caller's context is used to reach the assets. If creation
                    // throws, the field stays null and the next call tries again.
                    cachedTypeface = Typeface
                            .createFromAsset(context.getAssets(), "fonts/fangzhenglantinggbk.ttf");
                }
            }
        }
        return cachedTypeface;
    }

    private void applyTypeface(Context context)
    {
        // Letter spacing in ems is available only from API 21, so older devices get the font with
        // default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setLetterSpacing(0.05f);
        }
        setTypeface(loadTypeface(context));
    }
}
