/*
 * Holds per-request image settings: drawable resource ids, drawables filled in later, flags and a
 * Glide disk cache strategy. Setters return this for chaining. withDefaults turns the ids into
 * drawables by filling any drawable still null on the same object. ImageLoader reads the flags to
 * choose the cache strategy, thumbnail size and cross-fade, and to decide whether a GIF is loaded
 * as a bitmap.
 */
package cn.welsadex.course.common.image;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageOptions {

	private int placeholderResId;
	private int errorResId;
	private int emptyResId;
	/**
	 * These stay null until a setter or withDefaults fills them; a drawable set beforehand is kept
	 * as it is.
	 */
	private Drawable placeholderDrawable = null;
	private Drawable loadingDrawable = null;
	private Drawable errorDrawable = null;
    /**
     * On by default, which makes ImageLoader request a full-size thumbnail.
     */
    private boolean thumbnailEnabled = true;
	private boolean clickToReload = false;
	private boolean fadeIn = false;
	private boolean ignoreDiskCache = false;
	private boolean skipMemory = false;
	/**
	 * ALL unless setCacheMode changes it; ImageLoader replaces it with SOURCE for GIFs and
	 * skip-memory options.
	 */
	private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;

	/**
	 * All three ids default to the transprent drawable, which is what null options resolve to in
	 * ImageLoader.
	 */
	public ImageOptions() {
		placeholderResId = R.drawable.transprent;
		errorResId = R.drawable.transprent;
		emptyResId = R.drawable.transprent;
	}

	/**
	 * Only the ids are set; the drawables stay null until withDefaults reads these ids.
	 */
	public ImageOptions(int placeholderResId, int errorResId, int emptyResId) {
		this.placeholderResId = placeholderResId;
		this.errorResId = errorResId;
		this.emptyResId = emptyResId;
	}

	/**
	 * Returns the object it was given, or a new default one for null, after writing drawables into
	 * it, so a shared options object keeps them for later calls. The loading and error drawables
	 * both come from errorResId and the placeholder from placeholderResId. Ids changed after the
	 * first call do not replace drawables already filled.
	 */
	public static ImageOptions withDefaults(ImageOptions source) {

	    ImageOptions options = source;
		if (options == null) {
			options = new ImageOptions();
		}

		Resources resources = MainApplication.getAppResources();
		assert (resources != null);

		if (options.getLoadingDrawable() == null) {
			options.setLoadingDrawable(resources.getDrawable(options
					.getErrorResId()));
		}

		if (options.getErrorDrawable() == null) {
			options.setErrorDrawable(resources.getDrawable(options
					.getErrorResId()));
		}

		if (options.getPlaceholderDrawable() == null) {
			options.setPlaceholderDrawable(resources.getDrawable(options
					.getPlaceholderResId()));
		}

		return options;
	}

	public int getPlaceholderResId() {
		return placeholderResId;
	}

	public ImageOptions setPlaceholderResId(int placeholderResId) {
		this.placeholderResId = placeholderResId;
		return this;
	}

	public ImageOptions setPlaceholderDrawable(Drawable placeholderDrawable) {
		this.placeholderDrawable = placeholderDrawable;
		return this;
	}

    public ImageOptions setThumbnailEnabled(boolean thumbnailEnabled){
        this.thumbnailEnabled = thumbnailEnabled;
        return this;
    }

	public int getErrorResId() {
		return errorResId;
	}

	public ImageOptions setErrorResId(int errorResId) {
		this.errorResId = errorResId;
		return this;
	}

	public ImageOptions setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
		return this;
	}

	public ImageOptions setClickToReload(boolean clickToReload) {
		this.clickToReload = clickToReload;
		return this;
	}

	public int getEmptyResId() {
		return emptyResId;
	}

	public ImageOptions setErrorDrawable(Drawable errorDrawable) {
		this.errorDrawable = errorDrawable;
		return this;
	}

	public ImageOptions setIgnoreDiskCache(boolean ignoreDiskCache) {
		this.ignoreDiskCache = ignoreDiskCache;
		return this;
	}

	public ImageOptions setEmptyResId(int emptyResId) {
		this.emptyResId = emptyResId;
		return this;
	}

	public Drawable getPlaceholderDrawable() {
		return placeholderDrawable;
	}

	public ImageOptions setSkipMemory(boolean skipMemory) {
		this.skipMemory = skipMemory;
		return this;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public Drawable getErrorDrawable() {
		return errorDrawable;
	}

	public boolean isThumbnailEnabled() {
        return thumbnailEnabled;
    }

	public boolean isClickToReload() {
		return clickToReload;
	}

	public boolean isFadeIn() {
		return fadeIn;
	}

	public boolean isIgnoreDiskCache() {
		return ignoreDiskCache;
	}

	public boolean isSkipMemory() {
		return skipMemory;
	}

	public DiskCacheStrategy getDiskCacheStrategy() {
		return diskCacheStrategy;
	}

	/**
	 * Maps each enum value to the Glide strategy of the same name; ALL and a null mode both reach
	 * the else branch and give ALL.
	 */
	public ImageOptions setCacheMode(CacheMode mode) {
		if (mode == CacheMode.NONE) {
			diskCacheStrategy = DiskCacheStrategy.NONE;
		} else if (mode == CacheMode.RESULT) {
			diskCacheStrategy = DiskCacheStrategy.RESULT;
		} else if (mode == CacheMode.SOURCE) {
			diskCacheStrategy = DiskCacheStrategy.SOURCE;
		} else {
			diskCacheStrategy = DiskCacheStrategy.ALL;
		}
		return this;
	}

	public enum CacheMode {
		ALL, NONE, SOURCE, RESULT
	}

}
