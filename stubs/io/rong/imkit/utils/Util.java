// Stand-in for the customised RongCloud IM kit's Util.highLightLink: turns message text into styled
// text for a view. Here it marks the web links in it as clickable links.
package io.rong.imkit.utils;

import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

public class Util {

    public static SpannableStringBuilder highLightLink(String text, float textSize) {
        return highLightLink(new SpannableStringBuilder(text == null ? "" : text), textSize);
    }

    public static SpannableStringBuilder highLightLink(SpannableStringBuilder text, float textSize) {
        if (text == null) {
            return new SpannableStringBuilder();
        }
        Linkify.addLinks(text, Linkify.WEB_URLS);
        return text;
    }
}
