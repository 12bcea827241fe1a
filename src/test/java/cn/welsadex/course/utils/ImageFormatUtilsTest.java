package cn.welsadex.course.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageFormatUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String file(String name, int... bytes) throws IOException {
        File f = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        for (int b : bytes) {
            out.write(b);
        }
        out.close();
        return f.getPath();
    }

    @Test
    public void localFilesAreJudgedByHeaderUrlsByExtension() throws IOException {
        String gifNamedJpg = file("a.jpg", 'G', 'I', 'F', '8', '9', 'a');
        assertTrue(ImageFormatUtils.isGif(gifNamedJpg));
        assertFalse(ImageFormatUtils.isJpeg(gifNamedJpg));
        assertTrue(ImageFormatUtils.isPng(file("b.bin", 0x89, 'P', 'N', 'G')));
        assertTrue(ImageFormatUtils.isJpeg(file("c", 0xff, 0xd8, 0xff, 0xe0)));
        assertTrue(ImageFormatUtils.isPng("http://cdn.example/x/y.PNG?w=100"));
        assertFalse(ImageFormatUtils.isGif("http://cdn.example/x.gif/y"));
    }

    @Test
    public void mediaTypeComesFromTheExtension() {
        assertEquals(21, ImageFormatUtils.getFileType("/sdcard/DCIM/v.MP4").fileType);
        assertNull(ImageFormatUtils.getFileType("/sdcard/DCIM/v.mkv"));
    }
}
