package cn.welsadex.course.domain.entity.course;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.welsadex.course.control.newdonwload.DownloadHelper2;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.download.RichMessage;
import cn.welsadex.course.domain.dao.download.UserProfile;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.topic.Topic;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A downloaded course is shown from its download record, with media read from the saved files. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DownloadedCourseTest {

    @Test
    public void readsTheDownloadRecord() {
        String dir = "/sdcard/course/c5/";
        DownloadTask task = new DownloadTask();
        task.setTaskId("c5");
        task.setExtraInfo(dir);
        task.setDigest("摘要");
        UserProfile author = new UserProfile();
        author.setUserId("u1");
        author.setName("老王");
        author.setRelation(3);
        task.setFilePath(UserProfile.toJsonString(author));
        task.setTotalSize(1);
        task.setLiked(0);
        task.setRetryCount(8);
        task.setPriority(4);
        task.setErrorCode(2);
        Topic topic = new Topic();
        topic.setId("t1");
        topic.setTitle("皮具");
        task.setFileName(Topic.listToString(Collections.singletonList(topic)));

        RichMessage cover = new RichMessage();
        cover.setType(2);
        cover.setVideoId("v1");
        cover.setImgUrl("http://img/v1.jpg");
        cover.setSmallUrl("http://img/v1-small.jpg");
        task.setMd5(RichMessage.toJsonString(cover));
        ArrayList<RichMessage> content = new ArrayList<>();
        RichMessage text = new RichMessage();
        text.setType(0);
        text.setText("第一步");
        content.add(text);
        RichMessage image = new RichMessage();
        image.setType(1);
        image.setImgUrl("http://img/1.jpg");
        image.setWidth(640);
        content.add(image);
        task.setExtra(RichMessage.toJsonArrayString(content));

        DownloadedCourse course = new DownloadedCourse(task);

        assertEquals("老王", course.getAuthor().getName());
        assertTrue(course.getAuthor().hasBothFlags());
        assertTrue(course.isFavorited());
        assertFalse(course.isLiked());
        assertEquals(8, course.getLikeNum());
        assertEquals(4, course.getCommentNum());
        assertEquals(2, course.getRepostNum());
        assertEquals("皮具", course.getTopics().get(0).getTitle());
        assertEquals("摘要", course.getDigest());

        MediaItem coverItem = course.getCover();
        assertTrue(coverItem.isVideo());
        assertEquals(DownloadHelper2.buildPath(dir, "http://img/v1-small.jpg"), coverItem.toVideoItem().getCoverSmallPath());
        assertEquals("v1", coverItem.toVideoItem().getUsedId());

        assertEquals(2, course.getContent().size());
        assertEquals("第一步", course.getContent().get(0).toTextItem().getText());
        assertEquals(DownloadHelper2.buildPath(dir, "http://img/1.jpg"), course.getContent().get(1).toImageItem().getUsedPath());
        assertEquals(640, course.getContent().get(1).toImageItem().getUsedWidth());
    }
}
