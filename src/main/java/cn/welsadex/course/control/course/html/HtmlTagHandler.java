package cn.welsadex.course.control.course.html;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

import cn.welsadex.course.R;

/**
 * The tags of a course's rich text that Html.fromHtml leaves out: lists (ul/ol with li items,
 * bulleted or numbered, indented per level) and struck-through text (strike, del, s).
 */
public class HtmlTagHandler implements Html.TagHandler {

    private final int indent;
    /** One entry per open list: -1 for a bulleted list, else the next number of an ordered one. */
    private final Deque<int[]> lists = new ArrayDeque<int[]>();

    public HtmlTagHandler(Activity activity) {
        indent = activity.getResources().getDimensionPixelSize(R.dimen.course_detail_html_list_indent);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase();
        if (name.equals("ul") || name.equals("ol")) {
            if (opening) {
                lists.push(new int[]{name.equals("ul") ? -1 : 1});
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            ensureNewLine(output);
        } else if (name.equals("li")) {
            if (opening) {
                ensureNewLine(output);
                int[] list = lists.peek();
                if (list != null && list[0] > 0) {
                    output.append(String.valueOf(list[0]++)).append(". ");
                }
                start(output, new ListItem());
            } else {
                ensureNewLine(output);
                int depth = Math.max(1, lists.size());
                int[] list = lists.peek();
                Object span = list != null && list[0] > 0
                        ? new LeadingMarginSpan.Standard(indent * depth)
                        : new BulletSpan(indent * depth);
                end(output, ListItem.class, span);
            }
        } else if (name.equals("strike") || name.equals("del") || name.equals("s")) {
            if (opening) {
                start(output, new Strike());
            } else {
                end(output, Strike.class, new StrikethroughSpan());
            }
        }
    }

    private static void ensureNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    private static void start(Editable output, Object mark) {
        int len = output.length();
        output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable output, Class<?> kind, Object span) {
        Object[] marks = output.getSpans(0, output.length(), kind);
        if (marks.length == 0) {
            return;
        }
        Object mark = marks[marks.length - 1];
        int where = output.getSpanStart(mark);
        output.removeSpan(mark);
        int len = output.length();
        if (where != len) {
            output.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class ListItem {
    }

    private static class Strike {
    }
}
