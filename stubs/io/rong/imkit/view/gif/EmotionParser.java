// Stand-in for the customised RongCloud IM kit's EmotionParser: maps an emotion key to its image.
// No emotion images come with it, so no key has one (null), and the key's text stands for it.
package io.rong.imkit.view.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class EmotionParser {

    private static EmotionParser instance;

    public static synchronized EmotionParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionParser();
        }
        return instance;
    }

    public Drawable getSmileDrawable(String key, float textSize) {
        return null;
    }
}
