/*
 * Gives touchable spans press feedback. On a down event, the span under the finger is marked
 * pressed and its text selected, and moving off it cancels the press. Any other event ends the
 * gesture, and if a span is still pressed the link movement method handles it. The shared instance
 * tracks the pressed span in one field.
 */
package cn.welsadex.course.common.widget.textview.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanTouchHandler extends LinkMovementMethod {

	private TouchableSpan currentSpan;
	
	private TouchableSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
		
		// Removes padding and adds scroll to turn view coordinates into layout coordinates, then
		// maps them to a line and a character offset.
		int x = ((int)event.getX()) - widget.getTotalPaddingLeft();
		int y = ((int) event.getY()) - widget.getTotalPaddingTop();
		
		x += widget.getScrollX();
		y += widget.getScrollY();
		
		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, (float)x);
		
		TouchableSpan[] spans = buffer.getSpans(off, off, TouchableSpan.class);
		
		// Where spans overlap at that offset, only the first one returned is used.
		return spans.length > 0 ? spans[0] : null;

	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			currentSpan = findTouchedSpan(widget, buffer, event);
			if(currentSpan != null) {
				currentSpan.setPressed(true);
				Selection.setSelection(buffer, buffer.getSpanStart(currentSpan),
						buffer.getSpanEnd(currentSpan));
			}
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			TouchableSpan touchedSpan = findTouchedSpan(widget, buffer, event);
			if(currentSpan != null && touchedSpan != currentSpan) {
				currentSpan.setPressed(false);
				currentSpan = null;
				Selection.removeSelection(buffer);
			}
		} else {
			if(currentSpan != null) {
				currentSpan.setPressed(false);
				// Delegating only while a span is still pressed keeps a dragged-off touch from
				// triggering a click.
				super.onTouchEvent(widget, buffer, event);
			}
			currentSpan = null;
			Selection.removeSelection(buffer);
		}

		return true;
	}

	private static SpanTouchHandler instance = null;
	public static SpanTouchHandler getInstance() {
		if(instance == null) {
			instance = new SpanTouchHandler();
		}
		return instance;
	}
}
