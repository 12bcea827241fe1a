/*
 * Full-screen pager of article images, opened from ArticleLectureFragment's script interface. The
 * intent carries a comma-separated list of image urls, an optional base url that is prefixed to
 * each, and the starting index. Each page inflates a TouchImageView loaded through Universal Image
 * Loader with memory and disk caching. position follows the page on screen so the action bar title
 * reads like "3/5", and tapping an image shows or hides the action bar, which overlays the
 * content.
 */
package cn.welsadex.course.control.my.lecture.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.imageview.TouchImageView;
import cn.welsadex.course.common.widget.toolbar.ToolbarHelper;

public class ImageDisplayActivity extends ActionBarActivity {

    private ViewPager pager;
    private ImagePagerAdapter adapter;
    private String[] imageUrls;
    /**
     * Zero-based index of the page on screen; updateTitle adds one for display.
     */
    int position;

    /**
     * update title, for example:
     * 1/5
     */
    final void updateTitle() {
        // With position 2 and five urls the title reads "3/5"; before readIntent has run nothing
        // is set.
        if (imageUrls != null) {
            getSupportActionBar().setTitle((position + 1) + "/" + imageUrls.length);
        }
    }


    /**
     * When null, each url is used as it stands.
     */
    private String baseUrl;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * read intent
     */
    private void readIntent() {
        final Intent intent = getIntent();
        // Keys must match those ArticleLectureFragment's openImage writes.
        baseUrl = intent.getStringExtra("base_url");
        String set = intent.getStringExtra("image_urls");
        position = intent.getIntExtra("position", 0);

        // "a.png,b.png,c.png" gives three pages; a single url with no comma gives one.
        imageUrls = set.split(",");
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(ImageDisplayActivity.this.getResources().
                    getDrawable(R.drawable.shaow_icon));
            // A single space keeps the default title from showing until updateTitle sets the
            // count.
            actionBar.setTitle(" ");
            ToolbarHelper.setupToolbar(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The overlay feature must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_image_display);

        setupActionBar();
        // Must run before the adapter is created, since its count and urls come from imageUrls.
        readIntent();

        // The same placeholder covers loading, an empty url and failure; images are decoded with
        // integer subsampling to keep bitmaps small.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_picture_black)
                .showImageForEmptyUri(R.drawable.loading_picture_black)
                .showImageOnFail(R.drawable.loading_picture_black)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .build();

        pager = (ViewPager) findViewById(R.id.lecture_image_display_viewpager);
        adapter = new ImagePagerAdapter(ImageDisplayActivity.this);
        pager.setAdapter(adapter);
        // The listener is attached only after the jump to the start page, so updateTitle is called
        // directly below for that first page.
        pager.setCurrentItem(position);
        pager.setOnPageChangeListener(new PageChangeListener(this));

        updateTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Inner class so it reads imageUrls, baseUrl and displayOptions from the activity.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, matching isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.lecture_image_item, container, false);
            final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.lecture_display_imageview);
            final View loadingView = view.findViewById(R.id.loading_view);
            String url = imageUrls[position];
            if (baseUrl != null) {
                url = baseUrl + url;
            }

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new ImageLoadingListener(this, loadingView));

            imageView.setOnClickListener(new ImageClickListener(this));

            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Keeps position and the "n/total" title in step with the shown page.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        PageChangeListener(ImageDisplayActivity activity) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ImageDisplayActivity.this.position = position;
            updateTitle();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Shows a page's loading view until its image has loaded, failed or been cancelled.
     */
    class ImageLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

        private final View loadingView;

        ImageLoadingListener(ImagePagerAdapter adapter, View loadingView) {
            this.loadingView = loadingView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            onLoadingCancelled(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
            onLoadingCancelled(imageUri, view);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A tap on an image shows or hides the action bar.
     */
    class ImageClickListener implements View.OnClickListener {

        ImageClickListener(ImagePagerAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                return;
            }
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }
}
