package cn.welsadex.course;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class StyleablesTest {

    /** obtainStyledAttributes matches attributes only when the ids come in ascending order. */
    @Test
    public void everyArrayListsItsAttrsInAscendingOrder() throws Exception {
        Field[] fields = Styleables.AttrStyleables.class.getFields();
        assertTrue(fields.length > 0);
        for (Field field : fields) {
            int[] ids = (int[]) field.get(null);
            for (int i = 1; i < ids.length; i++) {
                assertTrue(field.getName() + "[" + i + "]", ids[i] > ids[i - 1]);
            }
        }
    }
}
