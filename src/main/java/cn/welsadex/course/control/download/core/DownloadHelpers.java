package cn.welsadex.course.control.download.core;

import java.util.Random;

/**
 * Shared helpers of the download core.
 */
class DownloadHelpers {
    /** Spreads the retry times of downloads that failed together. */
    static final Random random = new Random(System.currentTimeMillis());
}
