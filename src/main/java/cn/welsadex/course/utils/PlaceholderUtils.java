package cn.welsadex.course.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cn.welsadex.course.R;

/**
 * The default background shown where a picture (a page header, a screen background) is not
 * loaded yet or is missing: a plain dark colour under light text.
 */
public class PlaceholderUtils {

    public static Drawable getDefaultDrawable(Context context) {
        return new ColorDrawable(context.getResources().getColor(R.color.utils_default_background));
    }
}
