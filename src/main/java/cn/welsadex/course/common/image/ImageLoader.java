/*
 * Loads images into ImageViews, and preloads them, through Glide, wrapping one RequestManager per
 * instance taken from getInstance (application context) or from one of the with factories. The
 * sizing entry points cap width at 1080 and height at 1920 and let ImageUrls rewrite image-host
 * URLs with resize parameters. They then go through displayWithFallback or displayWithCdnFallback,
 * which retry the unmodified URL when the rewritten one fails. Every display method ends in
 * display(url, view, options, listener), which fills defaults through ImageOptions.withDefaults
 * and attaches a listener; GIFs with click-to-reload go to loadBitmap instead.
 */
package cn.welsadex.course.common.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.utils.ImageFormatUtils;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {
    /**
     * Uses avatar_loading for the placeholder, error and empty images. Passing this object through
     * withDefaults writes drawables into it in place, so every later caller shares those
     * drawables.
     */
    public static ImageOptions DEFAULT_OPTIONS = new ImageOptions(
            R.drawable.avatar_loading, R.drawable.avatar_loading,
            R.drawable.avatar_loading);

    protected static ImageLoader instance;
    protected RequestManager requestManager;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one. The instance is
     * built from the application context, so its Glide requests follow the application's lifetime
     * rather than any screen's.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = with(MainApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Each with overload returns a fresh loader whose RequestManager Glide ties to the given
     * activity, context or fragment, so its requests pause and clear with that component; the
     * singleton is not touched.
     */
    public static ImageLoader with(Activity activity) {
        return new ImageLoader().setRequestManager(RequestManagerRetriever
                .get().get(activity));
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader().setRequestManager(RequestManagerRetriever
                .get().get(context));
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader().setRequestManager(RequestManagerRetriever
                .get().get(fragment));
    }

    /**
     * For a FragmentActivity argument, Java picks this overload over the Activity one because it
     * is more specific, so Glide's support-fragment lifecycle tracking is used.
     */
    public static ImageLoader with(FragmentActivity activity) {
        return new ImageLoader().setRequestManager(RequestManagerRetriever
                .get().get(activity));
    }

    // Debug builds carry a package suffix that resources are not published under
    private String toResourceUri(int resId) {
        String packageName = MainApplication.getAppContext().getPackageName();
        // For example, a package name a.b.debug becomes a.b; any name ending in debug loses
        // everything from its last dot.
        if (!TextUtils.isEmpty(packageName) && packageName.endsWith("debug")) {
            packageName = packageName.substring(0, packageName.lastIndexOf('.'));
        }

        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName
                        + "/" + resId).toString();
    }

    /**
     * Static: cancels any Glide request on the view and releases its resource, independent of this
     * loader's RequestManager.
     */
    public static void clear(ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * Clears Glide's disk cache for the whole app, not just this loader's requests; Glide expects
     * this call off the main thread.
     */
    public void clearDiskCache2() {
        Glide.get(MainApplication.getAppContext()).clearDiskCache();
    }

    /**
     * True only after layout has given the view a positive width and height; before layout, both
     * are 0.
     */
    private boolean isSized(ImageView imageView) {
        return imageView.getWidth() > 0 && imageView.getHeight() > 0;
    }

    /**
     * Returns this so the with factories can build and configure a loader in one expression.
     */
    public ImageLoader setRequestManager(final RequestManager requestManager) {

        this.requestManager = requestManager;
        return this;
    }

    /**
     * The id becomes an android.resource URI that is shown with no listener, so no fallback or
     * callback applies.
     */
    public void displayResource(int resourceId, ImageView imageView, ImageOptions options) {
        display(toResourceUri(resourceId), imageView, options, null);
    }

    /**
     * Uses the view's width once layout has run, else defWidth. For example, an unmeasured view
     * (width 0) with defWidth 300 requests 300 pixels, then displayAtWidth caps the width and
     * rewrites the URL.
     */
    public void displayWithWidth(final String url, final ImageView imageView, int defWidth) {
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : defWidth;
        displayAtWidth(url, imageView, width);
    }

    /**
     * Passes null options, which display later resolves to a new ImageOptions with the transparent
     * drawables.
     */
    public void displaySized(final String url, final ImageView imageView, int defWidth, int defHeight) {
        displaySized(url, imageView, defWidth, defHeight, null);
    }

    /**
     * Both dimensions come from the view only when both are positive; otherwise both defaults are
     * used, never a mix.
     */
    public void displaySized(final String url, final ImageView imageView, int defWidth, int defHeight, ImageOptions options) {
        if (isSized(imageView)) {
            displayAtSize(url, imageView, imageView.getWidth(), imageView.getHeight(), options);
        } else {
            displayAtSize(url, imageView, defWidth, defHeight, options);
        }
    }

    /**
     * Width is capped before rewriting, so 1440 becomes 1080. The original url is kept for the
     * retry, and no options are passed, so display resolves fresh defaults.
     */
    public void displayAtWidth(final String url, final ImageView imageView, int width) {
        if (width > 1080) {
            width = 1080;
        }
        Logger.debug("ImageLoader", "display image url: " + url + " width: " + width);
        final String actualUri = ImageUrls.resizeUrl(url, width);
        displayWithFallback(url, actualUri, imageView, null);
    }

    /**
     * Caps 2000x3000 to 1080x1920, then asks ImageUrls for a width-and-height variant. A non-host
     * or GIF URL comes back unchanged, so its failure triggers no retry.
     */
    public void displayAtSize(final String url, final ImageView imageView, int width, int height, ImageOptions options) {
        if (width > 1080) {
            width = 1080;
        }
        if (height > 1920) {
            height = 1920;
        }
        final String actualUri = ImageUrls.resizeUrlSize(url, width, height);
        displayWithFallback(url, actualUri, imageView, options);
    }

    /**
     * Same steps as the three-argument form, but the caller's options go to both the first load
     * and the retry.
     */
    public void displayAtWidth(String url, ImageView imageView, int width, ImageOptions options) {
        if (width > 1080) {
            width = 1080;
        }
        final String actualUri = ImageUrls.resizeUrl(url, width);
        displayWithFallback(url, actualUri, imageView, options);
    }

    /**
     * Caps the width at 1080, rewrites the URL by width only, and displays it with fallback using
     * the given options.
     */
    public void displayAtMaxWidth(String url, ImageView imageView, int width, ImageOptions options) {
        if (width > 1080) {
            width = 1080;
        }
        final String actualUri = ImageUrls.resizeUrl(url, width);
        displayWithFallback(url, actualUri, imageView, options);
    }

    /**
     * Like displayAtSize, but failures go through displayWithCdnFallback, which also skips the
     * retry when the original URL is on the image host.
     */
    public void displayResized(String url, ImageView imageView, int width, int height, ImageOptions options) {
        if (width > 1080) {
            width = 1080;
        }
        if (height > 1920) {
            height = 1920;
        }
        final String actualUri = ImageUrls.resizeUrlSize(url, width, height);
        displayWithCdnFallback(url, actualUri, imageView, options);

    }


    /**
     * One size is capped at 1080 and used for both sides, so the two-size overload takes its
     * equal-sides branch and does a width-only rewrite.
     */
    public void preload(String url, int size, final ImageLoadListener listener){
        if (size > 1080) {
            size = 1080;
        }
        preload(url, size, size, listener);
    }
    /**
     * Caps as display does, then picks the URL rewrite: equal sides such as 500x500 use resizeUrl,
     * unequal ones such as 500x300 use resizeUrlSize.
     */
    public void preload(String url, int width, int height, final ImageLoadListener listener){
        if (width > 1080) {
            width = 1080;
        }
        if (height > 1920) {
            height = 1920;
        }
        Logger.debug("ImageLoader", "load image url: " + url + " width: " + width + "   height:"+height);
        String actualUri = width == height ? ImageUrls.resizeUrl(url, width) : ImageUrls.resizeUrlSize(url, width, height);
        // override makes Glide decode at exactly the capped size, and preload loads into Glide's
        // caches without a target view.
        requestManager.load(actualUri)
                .override(width, height)
                .listener(new com.bumptech.glide.request.RequestListener<String,
                                GlideDrawable>() {
                    // The drawable is converted to a bitmap only for the listener; with no
                    // listener, false is returned so Glide carries on with its own handling.
                    public boolean handleResourceReady(GlideDrawable resource,
                                                       String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {

                        return listener != null && listener
                                .onLoaded(ImageUtil.drawableToBitmap(resource), model);
                    }

                    public boolean handleException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                        return listener != null && listener.onFailed(e, model);
                    }

                    // Both overrides only forward to the handle methods above, which hold the
                    // listener logic.
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        return handleException(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        return handleResourceReady(resource, model, target,
                                isFromMemoryCache, isFirstResource);
                    }
                }).preload();
    }

    /**
     * With no options, an empty url returns without touching the view, because display needs
     * options to show a loading drawable.
     */
    public void display(final String url, final ImageView imageView) {
        display(url, imageView, null, null);
    }

    public void display(final String url, final ImageView imageView,
                        final ImageOptions options) {
        display(url, imageView, options, null);
    }

    public void display(final String url, final ImageView imageView,
                        final ImageOptions options, final ImageLoadListener listener) {
        Logger.debug("ImageLoader", "display image url: " + url);
        // Returns early for a missing view, or for an empty url with no options, since there is
        // then nothing to load and no drawable to show.
        if (imageView == null || (TextUtils.isEmpty(url) && options == null)) {
            Logger.debug("ImageLoader",
                    "imageView is null or your image URL is empty");
            return;
        }

        // A GIF with click-to-reload set goes to loadBitmap, which requests a Bitmap, so only a
        // still frame is shown. displayWithFlags sets click-to-reload whenever alwaysReload is
        // false.
        if (options != null && options.isClickToReload()
                && ImageFormatUtils.isGif(url)) {
            loadBitmap(url, imageView, options, listener);

        } else {

            // Fills missing drawables in place, so the caller's options object (or the shared
            // default) is changed; null options get a new transparent set.
            final ImageOptions resolved = ImageOptions.withDefaults(options);

            // An empty url reaches here only with non-null options, and shows the loading
            // drawable, which withDefaults takes from the error resource id.
            if (TextUtils.isEmpty(url)) {
                imageView.setImageDrawable(resolved.getLoadingDrawable());

            } else {

                // The tap handler runs display again with the resolved options and the same
                // listener, so a tap restarts the whole load.
                if (resolved.isFadeIn()) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            display(url, (ImageView) v, resolved, listener);
                        }
                    });
                }
                try {
                    // The placeholder comes from the resolved drawable, but the error image comes
                    // from emptyResId. GIFs and skip-memory options use the SOURCE disk cache;
                    // others use the options' strategy, which is ALL unless setCacheMode changed
                    // it. A full-size thumbnail (1.0) is requested when thumbnails are enabled or
                    // for GIFs; otherwise a tenth, so a 1000-pixel target gets a 100-pixel
                    // thumbnail first. The cross-fade lasts 600 ms only when ignoreDiskCache is
                    // set, otherwise 0.
                    requestManager
                            .load(url)
                            .placeholder(resolved.getPlaceholderDrawable())
                            .diskCacheStrategy(
                                    (ImageFormatUtils.isGif(url) || resolved
                                            .isSkipMemory()) ? DiskCacheStrategy.SOURCE
                                            : resolved.getDiskCacheStrategy())
                            .error(resolved.getEmptyResId())
                            .thumbnail(resolved.isThumbnailEnabled() || ImageFormatUtils.isGif(url) ? 1.0f : 0.1f)
                            .crossFade(
                                    resolved.isIgnoreDiskCache() ? 600 : 0)
                            .listener(
                                    new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {

                                        // Converts the drawable only for the listener; returning
                                        // false when there is none lets Glide set the drawable on
                                        // the view.
                                        public boolean handleResourceReady(
                                                GlideDrawable resource, String model,
                                                Target<GlideDrawable> target,
                                                boolean isFromMemoryCache,
                                                boolean isFirstResource) {

                                            return listener != null
                                                    && listener
                                                    .onLoaded(
                                                            ImageUtil
                                                                    .drawableToBitmap(resource),
                                                            model);
                                        }

                                        // With no listener, false lets Glide put the error image
                                        // in place; a listener returning true takes over instead,
                                        // as the fallback listeners do.
                                        public boolean handleException(Exception e,
                                                                       String model,
                                                                       Target<GlideDrawable> target,
                                                                       boolean isFirstResource) {
                                            return listener != null
                                                    && listener.onFailed(e, model);
                                        }

                                        @Override
                                        public boolean onException(Exception e,
                                                                   String model,
                                                                   Target<GlideDrawable> target,
                                                                   boolean isFirstResource) {
                                            return handleException(e, model, target,
                                                    isFirstResource);
                                        }

                                        @Override
                                        public boolean onResourceReady(
                                                GlideDrawable resource, String model,
                                                Target<GlideDrawable> target,
                                                boolean isFromMemoryCache,
                                                boolean isFirstResource) {
                                            return handleResourceReady(resource, model,
                                                    target, isFromMemoryCache, isFirstResource);
                                        }
                                    }).into(imageView);

                } catch (Throwable th) {
                    // Any throw while building or starting the request is printed and swallowed,
                    // so the view keeps whatever it showed before.
                    th.printStackTrace();
                }
            }
        }
    }

    public void displayWithFlags(final String url, final ImageView imageView,
                                 final boolean alwaysReload, final boolean ignoreDiskCache, ImageOptions options) {
        // Null options fall back to a new instance with DisplayOptions.DEFAULT's drawables, so the
        // shared instance keeps its flags. The two flags below are written into whichever options
        // object ends up being used.
        if (options == null) {
            options = new ImageOptions(DisplayOptions.DEFAULT.getPlaceholderResId(),
                    DisplayOptions.DEFAULT.getErrorResId(), DisplayOptions.DEFAULT.getEmptyResId());
        }
        // clickToReload is the inverse of alwaysReload, so with alwaysReload false a GIF URL takes
        // display's loadBitmap branch.
        options.setClickToReload(!alwaysReload);
        // display reads this flag only to choose the 600 ms cross-fade.
        options.setIgnoreDiskCache(ignoreDiskCache);
        display(url, imageView, options, null);
    }

    /**
     * Loads the URL as given, with no rewrite, cap or size override, into Glide's caches; the
     * listener gets the bitmap or the error as in the sized preload.
     */
    public void preload(final String url, final ImageLoadListener listener) {
        requestManager.load(url).listener(new com.bumptech.glide.request.RequestListener<String,
                                GlideDrawable>() {
                    public boolean handleResourceReady(GlideDrawable resource,
                                                       String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {

                        return listener != null && listener
                                .onLoaded(ImageUtil.drawableToBitmap(resource), model);
                    }

                    public boolean handleException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                        return listener != null && listener.onFailed(e, model);
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        return handleException(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        return handleResourceReady(resource, model, target,
                                isFromMemoryCache, isFirstResource);
                    }
                }).preload();
    }

    /**
     * Loads the rewritten URI first; onLoaded returns false so Glide shows the image as usual. On
     * failure, the original url is displayed with the same options and no listener, so a second
     * failure ends there instead of looping. True is returned either way, so Glide sets no error
     * image for the rewritten URI; when the two URLs match, the view keeps its placeholder.
     */
    private void displayWithFallback(final String url, final String configedUri, final
    ImageView imageView, final ImageOptions options) {
        display(configedUri, imageView, options, new ImageLoadListener() {
            @Override
            public boolean onLoaded(Bitmap resource, String model) {
                return false;
            }

            @Override
            public boolean onFailed(Exception e, String model) {
                if (!url.equals(configedUri)) {
                    Logger.warn("ImageLoader", " load image process image failed, reload origin image " + url + " configedUri " + configedUri);
                    display(url, imageView, options);
                }
                return true;
            }
        });
    }

    /**
     * Same as displayWithFallback, but a retry needs two things: the URL was actually rewritten,
     * and the original does not start with the image host prefix. A failing host URL is therefore
     * not retried at its original size.
     */
    public void displayWithCdnFallback(final String url, final String configedUri, final ImageView imageView, final ImageOptions options) {
        display(configedUri, imageView, options, new ImageLoadListener() {
            @Override
            public boolean onLoaded(Bitmap resource, String model) {
                return false;
            }

            @Override
            public boolean onFailed(Exception e, String model) {
                if (!url.equals(configedUri) && !url.startsWith("http://img.cdn.example")) {
                    Logger.warn("ImageLoader", " load image process image failed, reload origin image " + url + " configedUri " + configedUri);
                    display(url, imageView, options);
                }
                return true;
            }
        });
    }

    /**
     * Bitmap form of display, with the same early return, default filling and empty-url handling.
     * The request decodes a Bitmap, sets no disk cache strategy or cross-fade, and passes the
     * Bitmap to the listener without conversion.
     */
    public void loadBitmap(final String url, final ImageView imageView, final ImageOptions options,
                            final ImageLoadListener listener) {
        requestManager.load(url).asBitmap();

        if (imageView == null || (TextUtils.isEmpty(url) && options == null)) {
            Logger.debug("ImageLoader",
                    "imageView is null or your image URL is empty");
            return;
        }

        final ImageOptions resolved = ImageOptions.withDefaults(options);

        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(resolved.getLoadingDrawable());

        } else {

            // The tap handler calls display, not loadBitmap; with click-to-reload options and a
            // GIF, display sends it back here.
            if (resolved.isFadeIn()) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        display(url, (ImageView) v, resolved, listener);
                    }
                });
            }
            try {
                // The error image again comes from emptyResId, and the thumbnail size follows the
                // same 1.0 or 0.1 rule as display.
                requestManager
                        .load(url)
                        .asBitmap()
                        .placeholder(resolved.getPlaceholderDrawable())
                        .error(resolved.getEmptyResId())
                        .thumbnail(resolved.isThumbnailEnabled() || ImageFormatUtils.isGif(url) ? 1.0f : 0.1f)
                        .listener(
                                new com.bumptech.glide.request.RequestListener<String, Bitmap>() {

                                    public boolean handleResourceReady(
                                            Bitmap resource, String model,
                                            Target<Bitmap> target,
                                            boolean isFromMemoryCache,
                                            boolean isFirstResource) {

                                        // The listener gets Glide's Bitmap directly; with no
                                        // listener, false lets Glide set it on the view.
                                        return listener != null
                                                && listener
                                                .onLoaded(
                                                        resource,
                                                        model);
                                    }

                                    public boolean handleException(Exception e,
                                                                   String model,
                                                                   Target<Bitmap> target,
                                                                   boolean isFirstResource) {
                                        return listener != null
                                                && listener.onFailed(e, model);
                                    }

                                    @Override
                                    public boolean onException(Exception e,
                                                               String model,
                                                               Target<Bitmap> target,
                                                               boolean isFirstResource) {
                                        return handleException(e, model, target,
                                                isFirstResource);
                                    }

                                    @Override
                                    public boolean onResourceReady(
                                            Bitmap resource, String model,
                                            Target<Bitmap> target,
                                            boolean isFromMemoryCache,
                                            boolean isFirstResource) {
                                        return handleResourceReady(resource, model,
                                                target, isFromMemoryCache,
                                                isFirstResource);
                                    }
                                }).into(imageView);

            } catch (Throwable th) {
                // A throw while building the request is printed and swallowed, leaving the view as
                // it was.
                th.printStackTrace();
            }
        }
    }
}
