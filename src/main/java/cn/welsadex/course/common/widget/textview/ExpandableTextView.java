package cn.welsadex.course.common.widget.textview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.Styleables;

/**
 * A view that contains a TextView that dynamically expands or collapses to show a subset of the text it contains.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener
{
    private static final String TAG = ExpandableTextView.class.getSimpleName();
    /**
     * The <code>TextView</code> used to display text.
     */
    protected TextView textView;
    /**
     * The button used to expand or collapse the text.
     */
    protected ImageButton expandCollapseButton;
    /**
     * Drawable to show when text is collapsed.
     */
    private Drawable expandDrawable;
    /**
     * Drawable to show when text is expanded.
     */
    private Drawable collapseDrawable;
    /**
     * The expand and collapse arrow and text container.
     */
    private View footer;


    /**
     * Display state flag; while true the text is limited to maxLines.
     */
    private boolean expanded = true;

    /**
     * Click type.
     * 0=Click anywhere, 1=Click Arrow and footer only
     */
    private int clickType = -1;

    /**
     * The total number of lines to show of text while collapsed.
     */
    private int maxLines;
    /**
     * The duration of the expand and collapse animations in ms.
     */
    private int animationDuration;
    /**
     * The collapse ratio attribute.
     */
    private float collapseRatio;
    /**
     * Height of the layout outside the text, subtracted from the animated height.
     */
    private int textOffset;
    /**
     * The height of the content when collapsed.
     */
    private int collapsedHeight;
    /**
     * The full height of the text with all lines shown.
     */
    private int maxTextHeight;
    /**
     * Whether the text has changed and we need to force a measure.
     */
    private boolean needsMeasure;
    /**
     * Stores the display state per position.
     */
    private SparseBooleanArray expandState;
    /**
     * The position used as key in expandState.
     */
    private int position;

    /**
     * No attributes are read here. maxLines and animationDuration stay 0, the drawables stay null
     * and clickType stays -1.
     */
    public ExpandableTextView(Context context)
    {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private int calculateTextHeight(TextView tv)
    {
        // Needs a laid-out TextView, because getLayout() is null before measuring.
        // getLineTop(lineCount) is the bottom of the last line; for example 10 lines of 40px plus
        // 8px top and bottom padding give 416.
        return tv.getLayout().getLineTop(tv.getLineCount()) + tv.getCompoundPaddingTop() + tv.getCompoundPaddingBottom();
    }

    private void initViews()
    {
        textView = (TextView) findViewById(R.id.expandable_text);
        expandCollapseButton = (ImageButton) findViewById(R.id.expand_collapse);
        expandCollapseButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        footer = findViewById(R.id.expand_footer);
        // Type 0 toggles on a click anywhere. Type 1 toggles only from the button and footer, and
        // the text and container are made non-clickable. Any other value wires no listeners.
        if (clickType == 0)
        {
            expandCollapseButton.setOnClickListener(this);
            setOnClickListener(this);
            textView.setOnClickListener(this);
            footer.setOnClickListener(this);
        } else if (clickType == 1)
        {
            expandCollapseButton.setOnClickListener(this);
            textView.setClickable(false);
            setClickable(false);
            footer.setOnClickListener(this);
        }

    }

    private void initAttributes(AttributeSet attrs)
    {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.AttrStyleables.ExpandableTextView);
        // Indices 0 to 5 must follow the attribute order in the styleable array. The defaults are
        // 8 lines, 300 ms and a ratio of 0.7.
        maxLines = typedArray.getInt(0, 8);
        animationDuration = typedArray.getInt(1, 300);
        collapseRatio = typedArray.getFloat(2, 0.7f);
        expandDrawable = typedArray.getDrawable(3);
        collapseDrawable = typedArray.getDrawable(4);
        // At construction clickType is still -1, so the default here is always 0.
        clickType = typedArray.getInt(5, clickType != -1 ? clickType : 0);
        if (expandDrawable == null)
        {
            expandDrawable = getResources().getDrawable(R.drawable.ic_expand_small_holo_light);
        }
        if (collapseDrawable == null)
        {
            collapseDrawable = getResources().getDrawable(R.drawable.ic_collapse_small_holo_light);
        }
        typedArray.recycle();
    }

    /**
     * Set the text to be displayed.
     *
     * @param text - text to be shown
     */
    public void setContent(final CharSequence text, final TextView.BufferType type)
    {
        // Forces onMeasure to recount lines for the new text.
        needsMeasure = true;
        // Views are looked up and listeners wired only on the first call, so setClickType must be
        // called before it.
        if (textView == null)
        {
            initViews();
        }
        // A toggle leaves its last animated height in the layout params; the new text wraps again.
        if (getLayoutParams() != null)
        {
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        textView.setText(text, type);
        // Null or empty text hides the view, and onMeasure then skips the line-count pass.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Set the text to be displayed.
     *
     * @param text - text to be shown
     */
    public void setText(final CharSequence text)
    {
        setContent(text, TextView.BufferType.NORMAL);
    }

    public void setClickType(int clickType)
    {
        this.clickType = clickType;
    }

    /**
     * Get the text displayed.  Does not include the text used to indicate whether or not the text is expanded.
     *
     * @return the text being displayed by this <code>ExpandableTextView</code>
     */
    public CharSequence getText()
    {
        return textView == null ? "" : textView.getText();
    }

    @Override
    public void onClick(final View v)
    {
        // The footer is hidden when the text fits in maxLines, so nothing toggles.
        if (footer.getVisibility() != VISIBLE)
        {
            return;
        }
        expanded = !expanded;
        if (expandState != null)
        {
            expandState.put(position, expanded);
        }
        expandCollapseButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);


        final Animation animation;
        if (expanded)
        {
            // expanded true is the limited state, so this shrinks back to the height recorded in
            // onMeasure.
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else
        {
            // The target is the current height plus the text's hidden part. For example, a 300px
            // view with 240px of visible text and a 600px full text goes to 660.
            animation = new ExpandAnimation(this, getHeight(), (getHeight() + maxTextHeight - textView.getHeight()));
        }
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation)
            {
                // fillAfter keeps the final transform; clearing it at the end leaves the height
                // held by the layout params.
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }
        });

        // Stops any running toggle animation before starting the new one.
        clearAnimation();
        startAnimation(animation);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // The two-pass measurement below runs only once per new text. Otherwise the view measures
        // normally.
        if (!needsMeasure || getVisibility() == GONE)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsMeasure = false;
        // The first pass uses unlimited lines and a hidden footer to learn the full line count.
        footer.setVisibility(GONE);
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The text fits, so the footer stays hidden and the full-text measurement stands.
        if (textView.getLineCount() <= maxLines)
        {
            return;
        }
        maxTextHeight = calculateTextHeight(textView);
        Log.i(TAG, " mMaxTextHeight" + maxTextHeight);
        if (expanded)
        {
            // Lines are clamped only in the limited state.
            textView.setMaxLines(maxLines);
        }
        footer.setVisibility(VISIBLE);

        // The second pass includes the clamped text and the footer, which gives the collapsed
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (expanded)
        {
            // getHeight is only valid after layout, so the offset is taken later. Until then
            // textOffset keeps its earlier value, 0 at first.
            textView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    textOffset = getHeight() - textView.getHeight();
                }
            });
            collapsedHeight = getMeasuredHeight();
        }
    }

    /**
     * The <code>Animation</code> that expands or collapses the height of this view.
     */
    protected class ExpandAnimation extends Animation
    {
        private final int startHeight;
        private final int endHeight;

        private final View target;

        public ExpandAnimation(final View target, final int startHeight, final int endHeight)
        {
            this.target = target;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation transformation)
        {
            // Linear between the two heights. For example, 300 to 660 at time 0.5 gives 480.
            final int newHeight = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
            // The text is clipped to the new height minus the space outside the text.
            textView.setMaxHeight(newHeight - textOffset);
            // Sets a fixed pixel height that remains after the animation ends.
            target.getLayoutParams().height = newHeight;
            target.requestLayout();
        }

        @Override
        public void initialize(final int width, final int height, final int parentWidth, final int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds()
        {
            // Tells the framework that this animation changes the view's size.
            return true;
        }

    }

}
