/*
 * Full-screen preview of one image whose URL arrives as the "url" intent extra, as written by
 * start. onCreate wires the back button, reads the URL, shows a loading view and hands the URL to
 * ImageLoader. The loader callback hides the loading view on either success or failure. Tapping
 * the image fades the title bar out when it is visible and back in otherwise, so the image can be
 * seen without the bar.
 */
package cn.welsadex.course.control.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.image.ImageLoadListener;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageOptions;
import cn.welsadex.course.common.widget.imageview.TouchImageView;
import cn.welsadex.course.utils.statistics.ViewAnimationHelper;

public class AvatarPreviewActivity extends BaseActivity {

    private String imageUrl;

    private View titleBar;
    private TouchImageView imageView;
    private ImageOptions displayOptions;
    private View loadingView;

    /**
     * Null when the activity was launched without the "url" extra; the value is passed to the
     * loader unchanged.
     */
    private void readIntentUrl() {
        imageUrl = getIntent().getStringExtra("url");
    }

    /**
     * The extra key written here must match the one read in readIntentUrl, or the preview loads a
     * null URL.
     */
    public static void start(Context context, String imageUrl) {
        Intent intent = new Intent(context, AvatarPreviewActivity.class);
        intent.putExtra("url", imageUrl);
        context.startActivity(intent);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getStatisticTag() {
        return "ImageDisplayActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        initViews();
        readIntentUrl();

        //初始图片
        displayOptions = new ImageOptions()
                .setPlaceholderResId(R.drawable.loading_picture_black)
                .setErrorResId(R.drawable.loading_picture_black).setErrorResId(R.drawable.loading_picture_black);
        imageView = (TouchImageView) findViewById(R.id.imageview);
        loadingView = findViewById(R.id.loading_view);
        // Shown before the load starts; each of the two loader outcomes hides it again.
        loadingView.setVisibility(View.VISIBLE);
        ImageLoader.with(AvatarPreviewActivity.this).display(imageUrl, imageView, displayOptions, new ImageLoadListener() {
            @Override
            public boolean onLoaded(Bitmap resource, String data) {
                loadingView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onFailed(Exception e, String model) {
                loadingView.setVisibility(View.GONE);
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar's current visibility is the only toggle state: one tap hides a visible
                // bar, the next tap shows it again.
                if (titleBar.getVisibility() == View.VISIBLE) {
                    ViewAnimationHelper.fadeOut(AvatarPreviewActivity.this, titleBar);
                } else {
                    ViewAnimationHelper.fadeIn(AvatarPreviewActivity.this, titleBar);
                }
            }
        });
    }


}
