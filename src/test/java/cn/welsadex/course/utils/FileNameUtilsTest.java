package cn.welsadex.course.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FileNameUtilsTest {

    @Test
    public void md5IsLowerCaseHexOfUtf8Bytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileNameUtils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileNameUtils.md5(""));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", FileNameUtils.md5("中文"));
        assertNull(FileNameUtils.md5(null));
    }

    @Test
    public void safeFileNameReplacesReservedCharacters() {
        assertEquals("a_b_c_d_e_f_g_h_i", FileNameUtils.toSafeFileName("a/b\\c:d*e?f\"g<h|i"));
        assertEquals("user-42.x", FileNameUtils.toSafeFileName("user-42.x"));
        assertEquals("", FileNameUtils.toSafeFileName(null));
    }
}
