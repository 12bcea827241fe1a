/*
 * Tip overlay drawn over the player, made of a tip icon, tip text and a cover image. It inflates
 * its own layout into itself and exposes setters for the icon and text, plus the cover ImageView
 * for callers to fill. Every constructor calls initViews, so the three child fields are looked up
 * however the view is created.
 */
package cn.welsadex.course.control.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsadex.course.R;

/**
 * 播放器提示信息浮层，覆盖在播放器上面。有提示图标图片，提示文字。
 */
public class PlayerTipOverlay extends RelativeLayout {

    private ImageView tipButton;
    private TextView tipText;
    private ImageView coverImage;

    public PlayerTipOverlay(Context context) {
        super(context);
        initViews(context);
    }

    public PlayerTipOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlayerTipOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // 挂载子视图
        LayoutInflater.from(context).inflate(R.layout.player_tip_overlay_layout, this, true);
        tipButton = (ImageView) findViewById(R.id.player_tip_overlay_tip_btn);
        tipText = (TextView) findViewById(R.id.player_tip_overlay_tip_text);
        coverImage = (ImageView) findViewById(R.id.player_tip_overlay_cover_imageview);
    }

    public ImageView getCoverImageView() {
        return coverImage;
    }

    /**
     * 设置提示图标
     */
    public void setTipImage(int res) {
        // The icon is set as the ImageView's background, not as its image source.
        tipButton.setBackgroundResource(res);
    }

    /**
     * Takes a string resource id; the CharSequence overload below sets literal text instead.
     */
    public void setTipText(int res) {
        tipText.setText(res);
    }

    public void setTipText(CharSequence text) {
        tipText.setText(text);
    }
}
