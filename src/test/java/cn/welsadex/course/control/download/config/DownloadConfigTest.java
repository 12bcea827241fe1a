package cn.welsadex.course.control.download.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The legacy core runs at most maxConcurrent downloads: a slot is held from reserve until release. */
public class DownloadConfigTest {

    @After
    public void clear() {
        DownloadConfig.getInstance().clear();
    }

    @Test
    public void slotsAreLimitedUntilReleased() {
        DownloadConfig config = DownloadConfig.getInstance();
        config.reserve(1);
        config.reserve(2);
        assertTrue(config.isAllowed(1));
        assertFalse(config.isAllowed(3));
        config.release(1);
        assertTrue(config.isAllowed(3));
    }
}
