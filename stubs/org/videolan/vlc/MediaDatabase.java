// Stand-in for the VLC app's MediaDatabase: the media played, by video id, with their path and saved
// position (kept in memory).
package org.videolan.vlc;

import org.videolan.libvlc.Media;

import java.util.HashMap;
import java.util.Map;

public class MediaDatabase {

    public enum mediaColumn {
        MEDIA_PATH, MEDIA_TIME
    }

    private static final MediaDatabase INSTANCE = new MediaDatabase();

    private final Map<String, Media> media = new HashMap<String, Media>();

    public static MediaDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized boolean mediaItemExists(String videoId) {
        return media.containsKey(videoId);
    }

    public synchronized void addMedia(Media item) {
        media.put(item.getVideoId(), new Media(item.getVideoPath(), item.getVideoId()));
    }

    public synchronized Media getMedia(String videoId) {
        return media.get(videoId);
    }

    public synchronized Media getMediaByVideoId(String videoId) {
        return media.get(videoId);
    }

    public synchronized void updateMediaByVideoId(String videoId, mediaColumn column, Object value) {
        Media item = media.get(videoId);
        if (item == null) {
            return;
        }
        if (column == mediaColumn.MEDIA_PATH) {
            item.setVideoPath((String) value);
        } else {
            item.setTime(((Number) value).longValue());
        }
    }
}
