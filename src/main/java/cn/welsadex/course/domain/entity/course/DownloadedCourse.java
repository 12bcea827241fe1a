package cn.welsadex.course.domain.entity.course;

import cn.welsadex.course.control.newdonwload.DownloadHelper2;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.download.RichMessage;
import cn.welsadex.course.domain.dao.download.UserProfile;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.domain.entity.topic.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline copy of a course, read back from its download record in the columns
 * DownloadHelper2.createDownloadEntity wrote: the author profile JSON in filePath, the favourite
 * flag in totalSize, like/comment/repost counts in retryCount/priority/errorCode, topics in
 * fileName, categories in url, the cover message in md5 and the content messages in extra. Media
 * point at the files DownloadHelper saved under the record's extraInfo folder.
 */
public class DownloadedCourse {

    private String id;
    private String digest;
    private UserProfile author;
    private MediaItem cover;
    private List<MediaItem> content;
    private List<Category> categories;
    private List<Topic> topics;
    private boolean isFavorited;
    private boolean isLiked;
    private int likeNum;
    private int commentNum;
    private int repostNum;

    public DownloadedCourse(DownloadTask task) {
        String dir = task.getExtraInfo();
        id = task.getTaskId();
        digest = task.getDigest();
        author = UserProfile.fromJsonString(task.getFilePath());
        isFavorited = task.getTotalSize() == 1;
        isLiked = task.getLiked() == 1;
        likeNum = task.getRetryCount();
        commentNum = task.getPriority();
        repostNum = task.getErrorCode();
        topics = Topic.stringToList(task.getFileName());
        categories = Category.stringToList(task.getUrl());
        RichMessage coverMessage = RichMessage.fromJsonString(task.getMd5());
        if (coverMessage != null) {
            cover = toMediaItem(coverMessage, dir);
        }
        content = new ArrayList<>();
        List<RichMessage> messages = RichMessage.listFromJsonString(task.getExtra());
        if (messages != null) {
            for (RichMessage message : messages) {
                // listFromJsonString keeps a message that failed to parse as null.
                if (message == null) {
                    continue;
                }
                MediaItem item = toMediaItem(message, dir);
                if (item != null) {
                    content.add(item);
                }
            }
        }
    }

    /**
     * Message type 0 is text, 1 an image and 2 a video; any other type gives null.
     */
    private static MediaItem toMediaItem(RichMessage message, String dir) {
        MediaItem item = MediaItem.createItem(message.getType());
        if (item == null) {
            return null;
        }
        if (item.isText()) {
            TextItem text = item.toTextItem();
            text.setText(message.getText());
            text.setTextType(message.getTextType());
        } else if (item.isImage()) {
            ImageItem image = item.toImageItem();
            image.setIsUsedNet(false);
            image.setUsedId(message.getImgId());
            image.setUsedPath(DownloadHelper2.buildPath(dir, message.getImgUrl()));
            image.setSmallPath(DownloadHelper2.buildPath(dir, message.getSmallUrl()));
            image.setUsedWidth(message.getWidth());
            image.setUsedHeight(message.getHeight());
            image.setTags(message.getTags());
        } else {
            VideoItem video = item.toVideoItem();
            video.setIsUsedNet(false);
            video.setUsedId(message.getVideoId());
            video.setUsedPath(DownloadHelper2.buildPath(dir, message.getVideoUrl()));
            video.setIsCoverNet(false);
            video.setCoverId(message.getImgId());
            video.setCoverPath(DownloadHelper2.buildPath(dir, message.getImgUrl()));
            video.setCoverSmallPath(DownloadHelper2.buildPath(dir, message.getSmallUrl()));
            video.setCoverWidth(message.getWidth());
            video.setCoverHeight(message.getHeight());
            video.setUsedWidth(message.getWidth());
            video.setUsedHeight(message.getHeight());
        }
        return item;
    }

    public String getId() {
        return id;
    }

    public String getDigest() {
        return digest;
    }

    public UserProfile getAuthor() {
        return author;
    }

    public MediaItem getCover() {
        return cover;
    }

    public List<MediaItem> getContent() {
        return content;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getRepostNum() {
        return repostNum;
    }

    public void setRepostNum(int repostNum) {
        this.repostNum = repostNum;
    }
}
