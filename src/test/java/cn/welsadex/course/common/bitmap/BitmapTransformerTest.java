package cn.welsadex.course.common.bitmap;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapTransformerTest {

    @Test
    public void blurSpreadsAPointEvenlyAndKeepsTheSource() {
        Bitmap source = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(10, 10, Color.WHITE);

        Bitmap blurred = new BitmapTransformer(source).transform(3);

        assertEquals(Color.WHITE, source.getPixel(10, 10));
        int centre = Color.red(blurred.getPixel(10, 10));
        int near = Color.red(blurred.getPixel(11, 10));
        int far = Color.red(blurred.getPixel(13, 10));
        assertTrue(centre > near && near > far && far > 0);
        assertEquals(near, Color.red(blurred.getPixel(9, 10)));
        assertEquals(near, Color.red(blurred.getPixel(10, 11)));
        assertEquals(0, Color.red(blurred.getPixel(14, 10)));
        assertEquals(0xFF, Color.alpha(blurred.getPixel(0, 0)));
    }
}
