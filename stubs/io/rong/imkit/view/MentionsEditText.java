// Stand-in for the customised RongCloud IM kit's MentionsEditText: the app's cursor-reporting edit
// text with the two edits the emotion panel makes (delete one character, insert an emotion).
package io.rong.imkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import cn.welsadex.course.common.widget.textview.edittext.CursorEditText;

public class MentionsEditText extends CursorEditText {

    public MentionsEditText(Context context) {
        super(context);
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Deletes the selection, or the character before the cursor. */
    public void deleteChar() {
        Editable text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start < 0 || text == null) {
            return;
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            int from = Character.isLowSurrogate(text.charAt(start - 1)) && start > 1 ? start - 2 : start - 1;
            text.delete(from, start);
        }
    }

    /**
     * Inserts the emotion's key at index (-1: at the cursor), shown as the drawable when there is one.
     */
    public void insertImage(String key, Drawable drawable, int index) {
        Editable text = getText();
        if (key == null || text == null) {
            return;
        }
        int at = index >= 0 && index <= text.length() ? index : Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), at);
        text.replace(at, index >= 0 ? at : end, key);
        if (drawable != null) {
            text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), at, at + key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setSelection(at + key.length());
    }
}
