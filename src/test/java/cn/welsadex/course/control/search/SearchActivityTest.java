package cn.welsadex.course.control.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** The search screen as the Discover tab starts it, searching a keyword on the server (courses, users, history). */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchActivityTest {

    @Test
    public void searchingAKeywordShowsTheServersCourses() throws Exception {
        BackendServer.start(new File("src/test/resources/search"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(caller, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();

        TitleSearchView title = (TitleSearchView) search.findViewById(R.id.title_layout);
        title.getmSearchEditText().setText("咖啡");
        title.getmSearchImage().performClick();

        View pager = search.findViewById(R.id.viewpager);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 200 && !texts.contains("冷萃咖啡的做法"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(pager, texts);
        }
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(texts.toString(), texts.contains("十分钟学会手冲咖啡"));
        assertTrue(texts.toString(), texts.contains("冷萃咖啡的做法"));
        // the users page beside it holds the server's users
        assertTrue(texts.toString(), texts.contains("小林"));

        // the keyword stays in the history the screen shows when it opens again
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
        View history = again.findViewById(R.id.listview);
        for (int i = 0; i < 200 && !texts.contains("咖啡"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(history, texts);
        }
        assertTrue(texts.toString(), texts.contains("咖啡"));
    }

    @Test
    public void anEmptyQueryOnlyAsksForAKeyword() throws Exception {
        BackendServer.start(new File("src/test/resources/search"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        TitleSearchView title = (TitleSearchView) search.findViewById(R.id.title_layout);
        title.getmSearchEditText().setText("  ");
        title.getmSearchImage().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void tappingAHotKeywordOrAHistoryEntrySearchesIt() throws Exception {
        BackendServer.start(new File("src/test/resources/search"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        View list = search.findViewById(R.id.listview);
        View pager = search.findViewById(R.id.viewpager);

        // the hot keyword, as the server lists it, searches its text
        tap(list, "水彩");
        waitForResults(pager, "searchMode=hot");
        TitleSearchView title = (TitleSearchView) search.findViewById(R.id.title_layout);
        assertEquals("水彩", title.getmSearchEditText().getText().toString());

        // an empty field shows the list again, the keyword on top as history, which searches again
        title.getmSearchEditText().setText("");
        assertEquals(View.GONE, pager.getVisibility());
        tap(list, "水彩");
        waitForResults(pager, "searchMode=history");
    }

    /** Taps the shown text the way a finger does: the pressable view that holds it takes the click. */
    private static void tap(View root, String text) throws Exception {
        ArrayList<View> found = new ArrayList<View>();
        for (int i = 0; i < 200 && found.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(text + " lies in a pressable view of some size",
                view.hasOnClickListeners() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    private static void waitForResults(View pager, String request) throws Exception {
        for (int i = 0; i < 200 && !(pager.getVisibility() == View.VISIBLE
                && BackendServer.requests().toString().contains(request)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BackendServer.requests().toString().contains(request));
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
