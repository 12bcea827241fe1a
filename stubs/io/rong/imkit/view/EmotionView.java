// Stand-in for the customised RongCloud IM kit's EmotionView: the emotion panel under an input bar.
// No emotion table comes with it, so the panel is empty; it keeps the listener it is given.
package io.rong.imkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmotionView extends LinearLayout {

    private EmotionAdapter.OnEmotionItemClickListener listener;

    public EmotionView(Context context) {
        super(context);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmotionItemClickListener(EmotionAdapter.OnEmotionItemClickListener listener) {
        this.listener = listener;
    }
}
