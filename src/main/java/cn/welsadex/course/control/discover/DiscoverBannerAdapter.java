/*
 * Builds one ViewPager page per BannerEntity: an entry of type -1 becomes a page holding the
 * DisplayAd view given through setDisplayAd, and every other entry loads its banner image at
 * screen width and a height scaled by AspectRatio.scaleByHalfAlt. Only one ad page is kept, and
 * building it again first detaches the ad view from the old page. Pages are added to the container
 * by instantiateItem and removed by destroyItem. destroyAd releases the ad.
 */
package cn.welsadex.course.control.discover;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.adv.BannerEntity;
import cn.welsadex.course.utils.ScreenUtils2;

import com.torrobex.sdk.DisplayAd;

import java.util.List;

public class DiscoverBannerAdapter extends PagerAdapter
{
    private Context context;
    private List<BannerEntity> banners;
    private int coverHeight;
    private int screenWidth;

    public DiscoverBannerAdapter(Context context, List<BannerEntity> banners)
    {
        this.context = context;
        this.banners = banners;
        screenWidth = ScreenUtils2.getScreenWidth(context);
        // The cover height is derived once from the screen width, so every banner image is loaded
        // at the same size.
        coverHeight = AspectRatio.scaleByHalfAlt(screenWidth);
    }

    public void destroyAd()
    {
        if (displayAd != null)
        {
            displayAd.destroy();
            displayAd = null;
        }
    }

    public void setBanners(List<BannerEntity> banners)
    {
        // Does not call notifyDataSetChanged; the caller must do so for the pager to pick up the
        // new list.
        this.banners = banners;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The object is the page view itself, since both create methods return the view they
        // added.
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Type -1 marks the slot reserved for the display ad
        return banners.get(position).getType() == -1 ? createAdView(container, position) : createBannerView(container, position);
    }

    private DisplayAd displayAd = null;

    public void setDisplayAd(DisplayAd displayAd)
    {
        this.displayAd = displayAd;
    }

    private View adView = null;

    /**
     * An Android view can have only one parent, so the old ad page's frame is emptied before the
     * same DisplayAd view is added to a new page; the old page is then taken out of the container.
     */
    private View createAdView(ViewGroup parent, int position)
    {
        if (adView != null)
        {
            FrameLayout bannerAds = (FrameLayout) adView.findViewById(R.id.banner_ads);
            bannerAds.removeAllViews();
            parent.removeView(adView);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        adView = inflater.inflate(R.layout.discover_item_banner, parent, false);
        FrameLayout bannerAds = (FrameLayout) adView.findViewById(R.id.banner_ads);
        // The ad page reuses the banner layout: the ad frame and its tips label are shown and the
        // cover image is made invisible.
        bannerAds.setVisibility(View.VISIBLE);
        View banner = adView.findViewById(R.id.banner_cover);
        banner.setVisibility(View.INVISIBLE);
        View bannerAdsTips = adView.findViewById(R.id.banner_ads_tips);
        bannerAdsTips.setVisibility(View.VISIBLE);
        // Without an ad set, the page still shows the ad frame and tips, only empty.
        if (displayAd != null)
        {
            bannerAds.addView(displayAd.getView());
        }
        parent.addView(adView, 0);
        return adView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity match, because instantiateItem returns the page view as its key object.
        return view == object;
    }

    private View createBannerView(ViewGroup parent, int position)
    {
        BannerEntity entity = banners.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.discover_item_banner, parent, false);
        ImageView banner = (ImageView) rowView.findViewById(R.id.banner_cover);
        final String imageUrl = entity.getBannerUrl();
        ImageLoader.with(context).displaySized(imageUrl, banner, screenWidth, coverHeight, DisplayOptions.DEFAULT);
        parent.addView(rowView, 0);
        return rowView;
    }

    public Object getItem(int position)
    {
        return banners.get(position);
    }
}
