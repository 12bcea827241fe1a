/*
 * Caps an EditText's input at maxLen characters with one LengthFilter; setFilters replaces any
 * filters the field already had.
 */
package cn.welsadex.course.utils.statistics;

import android.text.InputFilter;
import android.widget.EditText;

public class EditTextUtils {

    public static void setMaxLength(EditText editText,int maxLen){
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLen);

        editText.setFilters(filters);
    }
}
