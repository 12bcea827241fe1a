package cn.welsadex.course.control.publish.display;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageOptions;

/**
 * Shared image load settings of the lists and pages. Like ImageLoader.DEFAULT_OPTIONS these
 * instances are shared, so setters called on them affect every later caller.
 */
public class DisplayOptions {

    /** Network images of lists and pages. */
    public static final ImageOptions DEFAULT = new ImageOptions(
            R.drawable.loading_picture, R.drawable.loading_picture, R.drawable.loading_picture);

    /** Images of comments and discussions, and course covers beside them. */
    public static final ImageOptions IMAGE_OPTIONS = new ImageOptions(
            R.drawable.loading_picture, R.drawable.loading_picture, R.drawable.loading_picture);

    /** Images of a course's own detail page. */
    public static final ImageOptions placeholder = new ImageOptions(
            R.drawable.loading_picture, R.drawable.loading_picture, R.drawable.loading_picture);

    /** Covers of subjects and categories, loaded at full size. */
    public static final ImageOptions COVER = new ImageOptions(
            R.drawable.loading_picture, R.drawable.loading_picture, R.drawable.loading_picture)
            .setThumbnailEnabled(false);

    /** Banners of topics, loaded at full size. */
    public static final ImageOptions BANNER = new ImageOptions(
            R.drawable.loading_picture, R.drawable.loading_picture, R.drawable.loading_picture)
            .setThumbnailEnabled(false);

    /** Network images of drafts and of the editor. */
    public static final ImageOptions NETWORK = new ImageOptions(
            R.drawable.loading_picture, R.drawable.loading_picture, R.drawable.loading_picture);

    /** Files on the device: nothing is written to the disk cache. */
    public static final ImageOptions LOCAL = new ImageOptions(
            R.drawable.loading_picture, R.drawable.loading_picture, R.drawable.loading_picture)
            .setCacheMode(ImageOptions.CacheMode.NONE);

    /** Course covers of the feed lists, taken by row position so that neighbouring rows differ. */
    public static final ImageOptions[] COVER_OPTIONS = {
            new ImageOptions(R.drawable.cover_placeholder_1, R.drawable.cover_placeholder_1, R.drawable.cover_placeholder_1),
            new ImageOptions(R.drawable.cover_placeholder_2, R.drawable.cover_placeholder_2, R.drawable.cover_placeholder_2),
            new ImageOptions(R.drawable.cover_placeholder_3, R.drawable.cover_placeholder_3, R.drawable.cover_placeholder_3),
            new ImageOptions(R.drawable.cover_placeholder_4, R.drawable.cover_placeholder_4, R.drawable.cover_placeholder_4)
    };
}
