package cn.welsadex.course.control.guide.register;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.category.Category;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The interests a user taps are what the preference page sends: in the order picked, a second
 * tap takes one back, and the saved ones start selected.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class InterestGridAdapterTest {

    @Test
    public void tappedInterestsBecomeTheSentIds() {
        InterestGridAdapter adapter = new InterestGridAdapter(RuntimeEnvironment.getApplication());
        adapter.setCategories(Arrays.asList(category("c1", "摄影"), category("c2", "烹饪"), category("c3", "旅行")));
        adapter.setSelectedIds(new String[]{"c2"});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View second = adapter.getView(1, null, parent);
        assertTrue(second.isSelected());
        assertEquals("烹饪", ((TextView) second.findViewById(R.id.interest_title)).getText().toString());

        adapter.getView(2, null, parent).performClick();
        adapter.getView(0, null, parent).performClick();
        second.performClick();

        assertEquals(2, adapter.getSelectedCount());
        assertEquals("c3,c1", adapter.getSelectedIdString());
        assertArrayEquals(new String[]{"c3", "c1"}, adapter.getSelectedIds());
    }

    private static Category category(String id, String title) {
        Category category = new Category();
        category.setId(id);
        category.setTitle(title);
        return category;
    }
}
