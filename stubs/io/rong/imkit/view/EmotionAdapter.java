// Stand-in for the customised RongCloud IM kit's EmotionAdapter: only its click listener is used.
package io.rong.imkit.view;

import android.graphics.drawable.Drawable;

public class EmotionAdapter {

    public interface OnEmotionItemClickListener {
        /** index -1 is the delete key, 0 an emotion. */
        void onEmotionClick(Drawable drawable, String key, int index);
    }
}
