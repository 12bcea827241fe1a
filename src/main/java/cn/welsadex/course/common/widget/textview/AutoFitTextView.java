/*
 * Text view that shrinks its font whenever the text wraps past maxLines. Each onMeasure first
 * restores originalTextSize, which the constructor and setTextSize record. It then measures, and
 * if there are too many lines it binary-searches the pixel size, re-measuring at each probe.
 * setTextSizeWithoutFit leaves originalTextSize unchanged, so the next measure puts the old size
 * back.
 */
package cn.welsadex.course.common.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AutoFitTextView extends TTFTextView
{

		private float originalTextSize;

		private final float sizeStep = 2.0F;

		private int maxLines = 2;

		public AutoFitTextView(Context context)
		{
				this(context, null);
		}

		public AutoFitTextView(Context context, AttributeSet attrs)
		{
				this(context, attrs, 0);
		}

		public AutoFitTextView(Context context, AttributeSet attrs, int defStyle)
		{
				super(context, attrs, defStyle);
				// Without attributes originalTextSize stays 0, so onMeasure does not reset the
				// size until setTextSize is called.
				if (attrs == null)
				{
						return;
				}
					
				originalTextSize = getTextSize();
				// Reads an attribute named "MaxLine" with no namespace and keeps the default of 2
				// if it is absent.
				maxLines = attrs.getAttributeIntValue(null, "MaxLine", maxLines);
		}

		/**
		 * 只设置文本大小，不进行大小调整
		 */
		public void setTextSizeWithoutFit(int unit, float size)
		{
				super.setTextSize(unit, size);
		}

		@Override
		protected void onMeasure(int wMeasureSpec, int hMeasureSpec)
		{
				float lTextSizeUpperBound = 0.0F;
				float lTextSizeLowerBound = lTextSizeUpperBound;
				if (originalTextSize > 0.0F)
				{
						// Restoring the full size before each measure lets the text grow again
						// after its width or content changes; without it, the size could only ever
						// shrink.
						super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
				}

				super.onMeasure(wMeasureSpec, hMeasureSpec);
				if ((maxLines > 0) && (getLineCount() > maxLines))
				{
						// With no measured width, the line count says nothing useful, so the view
						// keeps the full-size measurement.
						if (getMeasuredWidth() <= 0.0F)
						{
								return;
						}

						float lAvailableSpaceHeight = getTextSize();
						float lMidSize = 0.0F;
						lTextSizeLowerBound = lTextSizeUpperBound;
						lTextSizeUpperBound = lAvailableSpaceHeight;
						// binary search for the largest size that fits in maxLines
						while (lTextSizeUpperBound - lTextSizeLowerBound > 2)
						{
								// The search runs between 0 and the current size until the bounds
								// are within 2px. For 40px: 20 fits so lower=20, 30 wraps so
								// upper=30, 25 fits, 27.5 wraps, 26.25 fits, and the gap of 1.25
								// ends the loop at 26.25.
								lMidSize = (lTextSizeUpperBound + lTextSizeLowerBound) / 2F;
								super.setTextSize(TypedValue.COMPLEX_UNIT_PX, lMidSize);
								super.onMeasure(wMeasureSpec, hMeasureSpec);
								if (getLineCount() > maxLines)
								{
										lTextSizeUpperBound = lMidSize;
								}
								else
								{
										lTextSizeLowerBound = lMidSize;
								}
						}

						// If no probe ever fit, the lower bound stays below 1px, and the original
						// size is kept even though the text overflows.
						if (!(lTextSizeLowerBound < 1.0F))
						{
								lAvailableSpaceHeight = lTextSizeLowerBound;
						}
						super.setTextSize(TypedValue.COMPLEX_UNIT_PX, lAvailableSpaceHeight);
						// The final measure is skipped when the last probe already measured at
						// exactly this size.
						if (lMidSize != lAvailableSpaceHeight)
						{
								super.onMeasure(wMeasureSpec, hMeasureSpec);
						}
				}
		}

		/**
		 * 设置允许的最大行数，当文本显示的行数大于最大行数的时候进行字体大小调整
		 */
		public void setMaxLine(int maxLines)
		{
				this.maxLines = maxLines;
		}

		@Override
		public void setTextSize(int unit, float size)
		{
				super.setTextSize(unit, size);
				originalTextSize = getTextSize();
		}
}
