/*
 * Installs a space-blocking filter ahead of any filters the caller passes, replacing the filters
 * the edit text had before.
 */
package cn.welsadex.course.common.widget.textview.edittext;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextFilters {

	/**
	 * 不使用有空格的
	 * 
	 * @param editText
	 */
	public static void addNoSpaceFilter(EditText editText, InputFilter... filters) {
		InputFilter inputfilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; ++i) {
					char c = source.charAt(i);
					if(c == ' ') {
						// Returning an empty string drops the whole inserted chunk, so pasting "a
						// b" inserts nothing at all. Returning null keeps the input unchanged.
						return "";
					}
				}
				return null;
			}
		};
		InputFilter[] afilters = new InputFilter[filters.length + 1];
		afilters[0] = inputfilter;
		for (int i = 0; i < filters.length; ++i) {
			afilters[i + 1] = filters[i];
		}
		editText.setFilters(afilters);
	}

}
