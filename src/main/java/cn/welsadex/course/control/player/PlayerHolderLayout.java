/*
 * Frame layout that holds the player. On phones it forces its height to 9/16 of the measured
 * width; other devices keep the parent's height spec. It can also report whether its tip overlay
 * child is showing.
 */
package cn.welsadex.course.control.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.welsadex.course.R;
import cn.welsadex.course.utils.ScreenUtils2;

public class PlayerHolderLayout extends FrameLayout {

    public PlayerHolderLayout(Context context) {
        super(context);
    }

    public PlayerHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerHolderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ScreenUtils2.isPhone(getContext())) {
            super.onMeasure(widthMeasureSpec, makeHeightSpec(widthMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Example: a 720 px width spec gives an EXACTLY height spec of 405 px.
     */
    private int makeHeightSpec(int widthMeasureSpec) {
        return MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 9f / 16),
                MeasureSpec.EXACTLY);
    }

    /** 是否隐藏了提示覆盖层 */
    public boolean isTipOverlayHidden() {
        // A missing overlay view counts as hidden.
        View tipOverlay = findViewById(R.id.player_tip_overlay);
        return tipOverlay == null || tipOverlay.getVisibility() != VISIBLE;
    }

}
