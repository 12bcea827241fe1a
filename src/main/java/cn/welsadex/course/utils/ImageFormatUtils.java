package cn.welsadex.course.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Image and media formats. A local file is judged by its first bytes (GIF "GIF8", PNG 89 50 4E 47,
 * JPEG FF D8 FF); a URL or a file that can't be read by the extension of its path.
 */
public class ImageFormatUtils {

    /**
     * A media file kind, with the same numbers as the platform's media scanner (21 is MP4).
     */
    public static class MediaFileInfo {
        public final int fileType;
        public final String mimeType;

        MediaFileInfo(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final int FORMAT_UNKNOWN = 0;
    private static final int FORMAT_GIF = 1;
    private static final int FORMAT_PNG = 2;
    private static final int FORMAT_JPEG = 3;

    private static final Map<String, MediaFileInfo> MEDIA_TYPES = new HashMap<String, MediaFileInfo>();

    static {
        MEDIA_TYPES.put("mp4", new MediaFileInfo(21, "video/mp4"));
        MEDIA_TYPES.put("m4v", new MediaFileInfo(22, "video/mp4"));
        MEDIA_TYPES.put("3gp", new MediaFileInfo(23, "video/3gpp"));
        MEDIA_TYPES.put("jpg", new MediaFileInfo(31, "image/jpeg"));
        MEDIA_TYPES.put("jpeg", new MediaFileInfo(31, "image/jpeg"));
        MEDIA_TYPES.put("gif", new MediaFileInfo(32, "image/gif"));
        MEDIA_TYPES.put("png", new MediaFileInfo(33, "image/png"));
    }

    public static boolean isGif(String path) {
        return detect(path) == FORMAT_GIF;
    }

    public static boolean isPng(String path) {
        return detect(path) == FORMAT_PNG;
    }

    public static boolean isJpeg(String path) {
        return detect(path) == FORMAT_JPEG;
    }

    /**
     * The kind of a media file from its extension, or null for an extension not in the table.
     */
    public static MediaFileInfo getFileType(String path) {
        return MEDIA_TYPES.get(extensionOf(path));
    }

    private static int detect(String path) {
        if (path == null) {
            return FORMAT_UNKNOWN;
        }
        File file = new File(path);
        if (!path.contains("://") && file.isFile()) {
            int format = readHeader(file);
            if (format != FORMAT_UNKNOWN) {
                return format;
            }
        }
        String ext = extensionOf(path);
        if ("gif".equals(ext)) {
            return FORMAT_GIF;
        } else if ("png".equals(ext)) {
            return FORMAT_PNG;
        } else if ("jpg".equals(ext) || "jpeg".equals(ext)) {
            return FORMAT_JPEG;
        }
        return FORMAT_UNKNOWN;
    }

    private static int readHeader(File file) {
        byte[] head = new byte[4];
        int n = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                int r;
                while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                    n += r;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return FORMAT_UNKNOWN;
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return FORMAT_GIF;
        }
        if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return FORMAT_PNG;
        }
        if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return FORMAT_JPEG;
        }
        return FORMAT_UNKNOWN;
    }

    /**
     * The lower-case extension of the path, ignoring a URL's query or fragment.
     */
    private static String extensionOf(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        int cut = p.indexOf('?');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        cut = p.indexOf('#');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        int slash = p.lastIndexOf('/');
        int dot = p.lastIndexOf('.');
        if (dot <= slash) {
            return "";
        }
        return p.substring(dot + 1).toLowerCase(Locale.US);
    }
}
