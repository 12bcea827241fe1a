package cn.welsadex.course.control.discover.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.textview.ExpandableTextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** The older provider page: its head (the user page's head with the provider layout) shows the provider. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProviderDetailActivityTest {

    /** Provider p1's page as ProviderDetailActivity.start opens it, the server answering from the data folder. */
    private static ProviderDetailActivity open(String data) throws Exception {
        BackendServer.start(new File(data));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ProviderDetailActivity.start(caller, "p1");
        return Robolectric.buildActivity(ProviderDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void theHeadShowsTheProviderAndTheirCoursesAreAskedFor() throws Exception {
        Activity page = open("src/test/resources/moments");
        TextView name = (TextView) page.findViewById(R.id.provider_head_username_text);
        for (int i = 0; i < 200 && !("老张摄影".contentEquals(name.getText())
                && BackendServer.requests().toString().contains("/api/v2/provider/courses?")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("老张摄影", name.getText().toString());
        assertEquals("二十年风光摄影", ((TextView) page.findViewById(R.id.provider_head_introduce_text)).getText().toString());
        assertTrue(BackendServer.requests().toString().contains("/api/v2/provider/courses?"));
    }

    /** Details shown in full by a tap, then a pull's refresh brings a short text: the view takes the new text's height. */
    @Test
    public void refreshedDetailsTakeTheNewTextsHeightAfterAToggle() throws Exception {
        ProviderDetailActivity page = open("src/test/resources/provider");
        ExpandableTextView details = (ExpandableTextView) page.findViewById(R.id.expand_text_view);
        idleUntilShown(details, "第1行");
        details.findViewById(R.id.expand_collapse).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        BackendServer.start(new File("src/test/resources/moments"));
        // a pull down released: the refresh starts, then the head is back at its height
        page.onRefresh();
        new ProviderDetailActivity.HeadRestoreListener(page).onRestore();
        idleUntilShown(details, "拍山拍海");
        assertEquals(details.findViewById(R.id.expandable_text).getBottom(), details.getHeight());
    }

    private static void idleUntilShown(ExpandableTextView details, String start) throws InterruptedException {
        for (int i = 0; i < 200 && !details.getText().toString().startsWith(start); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
