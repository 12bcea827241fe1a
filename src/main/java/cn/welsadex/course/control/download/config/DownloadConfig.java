package cn.welsadex.course.control.download.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the legacy download core, and the registry of ids that hold one of its download
 * slots. An id keeps its slot from reserve until release or remove; isAllowed says whether an id
 * holds a slot or one is still free.
 */
public class DownloadConfig {
    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean LOGV = false;
    public static boolean LOGVV = false;

    /** Base of the retry backoff, in seconds (scaled by 1000..2000 per attempt). */
    public static long retryBaseDelay = 30;
    /** Downloads that may run at the same time. */
    public static int maxConcurrent = 2;
    /** Finished rows kept in the provider before the oldest are trimmed. */
    public static int MAX_DOWNLOADS = 1000;
    /** Space left free on a volume when checking room for a download (10 MB). */
    public static long RESERVED_SPACE_BYTES = 10485760L;
    /** Suffix of a file still being downloaded. */
    public static String TEMP_SUFFIX = ".tmp";

    private static DownloadConfig instance;

    private final Set<Long> reserved = Collections.synchronizedSet(new HashSet<Long>());

    public static synchronized DownloadConfig getInstance() {
        if (instance == null) {
            instance = new DownloadConfig();
        }
        return instance;
    }

    public boolean isAllowed(long id) {
        synchronized (reserved) {
            return reserved.contains(id) || reserved.size() < maxConcurrent;
        }
    }

    public void reserve(long id) {
        reserved.add(id);
    }

    public void release(long id) {
        reserved.remove(id);
    }

    public void remove(long id) {
        reserved.remove(id);
    }

    public void clear() {
        reserved.clear();
    }
}
