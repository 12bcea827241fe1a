package cn.welsadex.course.common.widget.recycler.decoration;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class GridSpacingDecorationTest {

    @Test
    public void cellsSitAtPaddingPlusWholeCellsAndSpacings() {
        // 1080 px, 3 columns, 30 px spacing and padding: cells of (1080 - 4 * 30) / 3 = 320 px
        GridSpacingDecoration decoration = new GridSpacingDecoration(30, 30, 12, 40, 20, 30, 3, 320, 1080);
        Rect rect = new Rect();
        int spanWidth = 1080 / 3;
        for (int column = 0; column < 3; column++) {
            decoration.getOffsets(rect, column, 7);
            assertEquals(30 + column * 350, column * spanWidth + rect.left);
            assertEquals(spanWidth, rect.left + 320 + rect.right);
            assertEquals(12, rect.top);
        }
        // 7 cells make 3 rows: the middle row gets the spacing, the last the bottom padding
        decoration.getOffsets(rect, 4, 7);
        assertEquals(20, rect.top);
        assertEquals(0, rect.bottom);
        decoration.getOffsets(rect, 6, 7);
        assertEquals(40, rect.bottom);
    }
}
