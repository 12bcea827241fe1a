package cn.welsadex.course.control.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the sources played in this process, by video id and by path, with the position each
 * reached, so playing one again resumes there.
 */
public class PlayerManager {

    public enum ProgressKey {
        MEDIA_TIME
    }

    private static PlayerManager instance;

    private final Map<String, PlayItem> itemsById = new HashMap<String, PlayItem>();
    private final Map<String, PlayItem> itemsByPath = new HashMap<String, PlayItem>();

    public static synchronized void init() {
        if (instance == null) {
            instance = new PlayerManager();
        }
    }

    public static PlayerManager getInstance() {
        init();
        return instance;
    }

    public synchronized void saveItem(PlayItem item) {
        if (item.getVideoId() != null) {
            itemsById.put(item.getVideoId(), item);
        }
        if (item.getPath() != null) {
            itemsByPath.put(item.getPath(), item);
        }
    }

    public synchronized boolean containsId(String videoId) {
        return itemsById.containsKey(videoId);
    }

    public synchronized boolean containsPath(String path) {
        return itemsByPath.containsKey(path);
    }

    public synchronized PlayItem findById(String videoId) {
        return itemsById.get(videoId);
    }

    public synchronized PlayItem findByPath(String path) {
        return itemsByPath.get(path);
    }

    public synchronized void putProgressById(String videoId, ProgressKey key, long value) {
        putProgress(itemsById.get(videoId), key, value);
    }

    public synchronized void putProgressByPath(String path, ProgressKey key, long value) {
        putProgress(itemsByPath.get(path), key, value);
    }

    private void putProgress(PlayItem item, ProgressKey key, long value) {
        if (item != null && key == ProgressKey.MEDIA_TIME) {
            item.position = value;
        }
    }
}
