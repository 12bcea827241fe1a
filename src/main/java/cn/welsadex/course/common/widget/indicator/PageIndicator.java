/*
 * Marks a page indicator as a listener for a ViewPager's page changes.
 */
package cn.welsadex.course.common.widget.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
