package cn.welsadex.course.common.widget;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class DebouncedClickListenerTest {

    @Test
    public void aSecondClickWithinTheIntervalIsDropped() {
        final int[] clicks = {0};
        View.OnClickListener listener = DebouncedClickListener.wrapListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        View view = new View(RuntimeEnvironment.getApplication());
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks[0]);

        ShadowSystemClock.advanceBy(Duration.ofMillis(DebouncedClickListener.MIN_CLICK_INTERVAL));
        listener.onClick(view);
        assertEquals(2, clicks[0]);
    }
}
