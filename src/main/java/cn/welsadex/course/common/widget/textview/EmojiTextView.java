/*
 * Text view in the shared TTF font that passes every non-null text through the IM kit's emoji
 * replacement, highlight markup and link highlighting before display. TextView's shorter setText
 * overloads route through this override, so all text assignments are converted.
 */
package cn.welsadex.course.common.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;

public class EmojiTextView extends TTFTextView
{

    public EmojiTextView(Context context)
    {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        // Null goes straight to the superclass because calling toString on it would throw.
        if (text == null)
        {
            super.setText(text, type);
            return;
        }
        // Converting to String drops any spans already on the incoming text; only the spans built
        // below are kept.
        String inputString = text.toString();
        // replace emoji codes, then apply highlighting and links
        inputString = HighLightUtils.replaceEmoji(inputString);
        inputString = HighLightUtils.loadHighLight(inputString);
        // The current text size in pixels is passed in when the text is set, so a later size
        // change does not rebuild this result.
        text = Util.highLightLink(inputString, getTextSize());
        super.setText(text, type);
    }

}
