package cn.welsadex.course.common.widget.picker;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class BirthdayPickerTest {

    @Test
    public void birthdayReadsAsDecadeAndSign() {
        Application context = RuntimeEnvironment.getApplication();
        assertEquals("85后、白羊座", BirthdayPicker.getHoroscope(context, 1987, 3, 25));
        // before the 20th, January still belongs to the sign that began in December
        assertEquals("90后、摩羯座", BirthdayPicker.getHoroscope(context, 1990, 1, 10));
        assertEquals("90后、摩羯座", BirthdayPicker.getHoroscope(context, 1992, 12, 25));
        assertEquals("00后、双鱼座", BirthdayPicker.getHoroscope(context, 2001, 2, 19));
    }
}
