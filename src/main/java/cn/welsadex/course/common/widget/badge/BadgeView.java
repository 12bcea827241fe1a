package cn.welsadex.course.common.widget.badge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.welsadex.course.common.widget.textview.TTFTextView;

/**
 * Badge view
 *
 */
public class BadgeView extends TextView {

  private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#ffff6700");

  private Context context;
  private ShapeDrawable background;

  private View target;
  private int badgePosition;
  private int horizontalMargin;
  private int verticalMargin;

  private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
  private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

  private int marginLeft;
  private int marginTop;
  private int marginRight;
  private int marginBottom;
  private int customGravity;

  private int badgeBackgroundColor;
  /**
   * Static, so each new badge replaces the animations shared by every badge.
   */
  private static Animation inAnimation;
  private static Animation outAnimation;

  private boolean shown;
  private int targetTabIndex;

  public BadgeView(Context context) {
    this(context, (AttributeSet) null, android.R.attr.textViewStyle);
  }

  public BadgeView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public BadgeView(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs, defStyle, null, 0);
  }

  public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) {
    super(context, attrs, defStyle);
    init(context, target, tabIndex);
  }

  public BadgeView(Context context, View target) {
    this(context, null, android.R.attr.textViewStyle, target, 0);
  }

  public BadgeView(Context context, TabWidget target, int tabIndex) {
    this(context, null, android.R.attr.textViewStyle, target, tabIndex);
  }

  private void init(Context context, View target, int tabIndex) {
    this.context = context;
    this.target = target;
    targetTabIndex = tabIndex;
    // apply defaults, position 2 is the top right corner
    badgePosition = 2;
    horizontalMargin = dipToPx(5);
    verticalMargin = horizontalMargin;
    badgeBackgroundColor = DEFAULT_BADGE_COLOR;
    setTypeface(TTFTextView.loadTypeface(context));
    final int paddingPixels = dipToPx(2);
    setPadding(paddingPixels, 0, paddingPixels, 0);
    setTextColor(Color.WHITE);

    // set default animations
    inAnimation = new AlphaAnimation(0, 1);
    inAnimation.setInterpolator(new DecelerateInterpolator());
    inAnimation.setDuration(200);
    outAnimation = new AlphaAnimation(1, 0);
    outAnimation.setInterpolator(new AccelerateInterpolator());
    outAnimation.setDuration(200);
    shown = false;
    // With no target the badge stays standalone for the caller to place in a layout: it gets its
    // default background and starts hidden until the caller makes it visible.
    if (this.target != null) {
      applyToTarget(this.target);
    } else {
      show(false, null);
      hide();
    }
  }

  /**
   * Inserts a FrameLayout so the badge is drawn over the target. For an ordinary view the
   * container takes the target's index and layout params in its parent, which must be a ViewGroup,
   * and the target moves inside it. For a TabWidget the container goes inside the chosen tab's
   * view.
   */
  private void applyToTarget(View target) {
    ViewGroup.LayoutParams lp = target.getLayoutParams();
    ViewParent parent = target.getParent();
    FrameLayout container = new FrameLayout(context);

    if (target instanceof TabWidget) {
      // set target to the relevant tab child container
      target = ((TabWidget) target).getChildTabViewAt(targetTabIndex);
      this.target = target;

      ((ViewGroup) target).addView(container,
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      // Added hidden; it becomes visible only through show.
      setVisibility(View.GONE);
      container.addView(this);
    } else {
      // TODO verify that parent is indeed a ViewGroup
      ViewGroup group = (ViewGroup) parent;
      int index = group.indexOfChild(target);

      group.removeView(target);
      group.addView(container, index, lp);

      container.addView(target);

      setVisibility(View.GONE);
      container.addView(this);

      group.invalidate();
    }
  }

  /**
   * Truncates toward zero, e.g. 5 dip at density 1.5 is 7.5, giving 7 px.
   */
  private int dipToPx(int dip) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
        getResources().getDisplayMetrics());
  }

  private void show(boolean animate, Animation anim) {
    // A background set by the caller is kept; the rounded default is built once and reused.
    if (getBackground() == null) {
      if (background == null) {
        background = getDefaultBackground();
      }
      setBackgroundDrawable(background);
    }
    // Layout params are rebuilt on every show, so position, margin and size setters take effect
    // only at the next show.
    applyLayoutParams();

    if (animate) {
      this.startAnimation(anim);
    }
    setVisibility(View.VISIBLE);
    shown = true;
  }

  @SuppressLint("RtlHardcoded")
  private void applyLayoutParams() {
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
    // A position not listed here keeps the default gravity and zero margins.
    switch (badgePosition) {
      case 3: // bottom left
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.setMargins(horizontalMargin, 0, 0, verticalMargin);
        break;
      case 4: // bottom right
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, horizontalMargin, verticalMargin);
        break;
      case 1: // top left
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.setMargins(horizontalMargin, verticalMargin, 0, 0);
        break;
      case 2: // top right
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.setMargins(0, verticalMargin, horizontalMargin, 0);
        break;
      case 5: // center
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, 0, 0, 0);
        break;
      case -1: // custom gravity and margins
        lp.gravity = customGravity;
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        break;
    }
    setLayoutParams(lp);
  }

  private ShapeDrawable getDefaultBackground() {
    int r = dipToPx(8);
    // Eight values, an x and a y radius for each of the four corners, all 8 dip.
    float[] outerR = new float[] { r, r, r, r, r, r, r, r };
    RoundRectShape rr = new RoundRectShape(outerR, null, null);

    ShapeDrawable drawable = new ShapeDrawable(rr);
    drawable.getPaint().setColor(badgeBackgroundColor);
    return drawable;
  }

  /**
   * Hides the badge without animation
   *
   */
  public void hide() {
    setVisibility(View.GONE);
    shown = false;
  }

  /**
   * Returns the badge color
   *
   * @return the badge color
   */
  public int getBadgeBackgroundColor() {
    return badgeBackgroundColor;
  }

  /**
   * Returns the position of the badge
   *
   * @return the position of the badge
   */
  public int getBadgePosition() {
    return badgePosition;
  }

  /**
   * Returns the horizontal margin from the target View that is applied to the badge.
   *
   * @return the horizontal margin from the target View that is applied to the badge
   */
  public int getHorizontalBadgeMargin() {
    return horizontalMargin;
  }

  /**
   * Returns the target View this badge has been attached to
   *
   * @return the target View this badge has been attached to
   */
  public View getTarget() {
    return target;
  }

  /**
   * Returns the vertical margin from the target View that is applied to the badge
   *
   * @return the vertical margin from the target View that is applied to the badge
   */
  public int getVerticalBadgeMargin() {
    return verticalMargin;
  }

  /**
   * Returns if the badge is visible
   *
   * @return TRUE if the badge is visible
   */
  @Override
  public boolean isShown() {
    // Reports the flag kept by show, not View's own visibility check up the hierarchy.
    return shown;
  }

  /**
   * Set the color of the badge background
   *
   * @param badgeColor Color of the badge background
   */
  public void setBadgeBackgroundColor(int badgeColor) {
    // Replaces any background, including one the caller set, with a new rounded shape in this
    // color.
    badgeBackgroundColor = badgeColor;
    background = getDefaultBackground();
    setBackgroundDrawable(background);
  }

  /**
   * Set the top/bottom & left/right margins for the badge in pixels
   *
   * @param badgeMargin margin in pixels
   */
  public void setBadgeMargin(int badgeMargin) {
    horizontalMargin = badgeMargin;
    verticalMargin = badgeMargin;
  }

  /**
   * Position the badge relative to the target
   *
   * @param layoutPosition 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 center, -1 custom
   */
  public void setBadgePosition(int layoutPosition) {
    badgePosition = layoutPosition;
  }

  /**
   * Overrides TextView sizing: the value, in pixels or a LayoutParams constant, is only stored and
   * used as the badge's layout size at the next show.
   */
  @Override
  public void setHeight(int height) {
    this.height = height;
  }

  @Override
  public void setWidth(int width) {
    this.width = width;
  }
}
