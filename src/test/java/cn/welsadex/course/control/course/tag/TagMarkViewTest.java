package cn.welsadex.course.control.course.tag;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.welsadex.course.domain.entity.course.tag.Tag;

/** Where a tag mark sits on a course image, as CourseDetailAdapter places it. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class TagMarkViewTest {

    private TagMarkView bound(double posX) {
        Tag tag = new Tag();
        tag.setTitle("咖啡壶");
        tag.setPosX(posX);
        tag.setPosY(0.5);
        TagMarkView view = new TagMarkView(RuntimeEnvironment.getApplication());
        new RelativeLayout(RuntimeEnvironment.getApplication()).addView(view);
        view.bindTag(tag);
        return view;
    }

    @Test
    public void rightFacingTagIsPlacedByItsLeftTopCorner() {
        TagMarkView view = bound(0.2);
        view.setPosition(86, 40);
        view.refresh();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(86, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals("咖啡壶", ((TextView) view.getChildAt(1)).getText().toString());
    }

    @Test
    public void leftFacingTagIsPlacedFromTheRightBottomWithTheDotLast() {
        TagMarkView view = bound(0.8);
        view.setOffset(120, 60);
        view.refresh();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(120, params.rightMargin);
        assertEquals(60, params.bottomMargin);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals("咖啡壶", ((TextView) view.getChildAt(0)).getText().toString());
    }
}
