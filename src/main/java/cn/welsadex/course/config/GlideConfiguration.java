/*
 * Glide module that sets up caching: a disk cache under the image cache path, a memory cache and
 * bitmap pool sized by MemorySizeCalculator, and RGB_565 decoding. No components are registered.
 */
package cn.welsadex.course.config;

import android.content.Context;

import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String sdCard = StoragePathUtil.getImageCachePath(context);
        final File cacheDir = new File(sdCard);
        // The directory is created before the cache is pointed at it; a failure is only logged and
        // setup goes on.
        if (!cacheDir.exists()) {
            final boolean mkdirs = cacheDir.mkdirs();
            if (!mkdirs) {
                Logger.debug("GlideConfiguration", " create cache dir failed ");
            }
        }
        // The limit is 300 × 1024 × 1024 = 314,572,800 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(sdCard, 300 * 1024 * 1024));

        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));

        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory but storing no alpha.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
