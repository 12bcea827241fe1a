/*
 * A GestureViewPager whose makeExactSpec override turns the incoming spec size into an EXACTLY
 * spec of AspectRatio.scaleByHalfAlt of that size, the same scaling the banner adapter uses for
 * its cover height.
 */
package cn.welsadex.course.control.discover;

import android.content.Context;
import android.util.AttributeSet;

import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.viewpager.GestureViewPager;

public class DiscoverBannerViewPager extends GestureViewPager {

    public DiscoverBannerViewPager(Context context) {
        super(context);
    }

    public DiscoverBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int makeExactSpec(int spec) {
        int width = AspectRatio.scaleByHalfAlt(MeasureSpec.getSize(spec));
        return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    }
}
