// Stand-in for the customised RongCloud IM kit's HighLightUtils: the text steps before a message is
// shown. No emoji table or highlight markup comes with it, so both steps hand the text on as it is
// (null becomes "").
package io.rong.imkit.utils;

public class HighLightUtils {

    public static String replaceEmoji(String text) {
        return text == null ? "" : text;
    }

    public static String loadHighLight(String text) {
        return text == null ? "" : text;
    }
}
