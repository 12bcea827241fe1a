package cn.welsadex.course.common.widget.viewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the pages of a banner adapter. When the banners change, every page is built again and
 * the pager goes back to the first page if its current one no longer exists.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final PagerAdapter bannerAdapter;
    private final ViewPager viewPager;

    public BannerPagerAdapter(PagerAdapter bannerAdapter, ViewPager viewPager) {
        this.bannerAdapter = bannerAdapter;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return bannerAdapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return bannerAdapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        bannerAdapter.destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return bannerAdapter.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt on every change, since banners carry no stable keys
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        bannerAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
        if (viewPager.getCurrentItem() >= getCount()) {
            viewPager.setCurrentItem(0, false);
        }
    }
}
