package cn.welsadex.course.control.publish.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;
import cn.welsadex.course.control.publish.gallery.AlbumAdapter;
import cn.welsadex.course.control.publish.record.session.RecordSession;
import cn.welsadex.course.domain.entity.media.VideoItem;

/**
 * The preview the recorder opens on its saved session: confirming hands the clip to the album,
 * which puts it first and selected.
 */
@RunWith(AppTestRunner.class)
public class RecordPreviewActivityTest {

    @Test
    public void confirmedClipIsSelectedInTheAlbum() throws Exception {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        File dir = new File(album.getCacheDir(), "record/1765800000");
        assertTrue(dir.mkdirs());
        RecordSession session = new RecordSession("1765800000", dir.getAbsolutePath(), 1800);
        Files.write(new File(session.getOutputPath()).toPath(), new byte[] {0, 0, 0, 24});
        assertTrue(RecordBaseActivity.saveSession(session));

        RecordPreviewActivity.start(album, session.getObjPath(), 0);
        Intent intent = shadowOf(album).getNextStartedActivity();
        RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.record_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(preview.isFinishing());
        AlbumAdapter adapter = (AlbumAdapter) album.getRecyclerView().getAdapter();
        assertEquals(1, adapter.getSelectedItems().size());
        VideoItem clip = adapter.getSelectedItems().get(0).toVideoItem();
        assertEquals(session.getOutputPath(), clip.getUsedPath());
        assertEquals(540, clip.getUsedHeight());
    }
}
