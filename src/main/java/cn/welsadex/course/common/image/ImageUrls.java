/*
 * Builds resized or cropped variants of image-host URLs by appending "@" and a parameter suffix
 * that ends in a supported extension. Null comes back as null, and URLs not on the image host or
 * ending in .gif come back unchanged. ImageLoader's fallbacks compare the result with the input to
 * decide whether a retry with the original URL is worthwhile.
 */
package cn.welsadex.course.common.image;

import java.util.HashMap;
import java.util.Map;

public class ImageUrls {
    /**
     * Keys match exactly, so ".JPG" is not a key and getExtension turns it into ".png".
     */
    public static final Map<String, Boolean> SUPPORTED_EXTENSIONS = new HashMap<String, Boolean>() {
        {
            put(".jpg", true);
            put(".jpeg", true);
            put(".webp", true);
            put(".png", true);
            put(".bmp", true);
        }
    };

    public static String getExtension(String uri) {
        if (uri == null) {
            return ".png";
        }

        int dotIndex = uri.lastIndexOf(".");
        if (dotIndex == -1)
            return ".png";

        String ext = uri.substring(dotIndex, uri.length());
        if (!SUPPORTED_EXTENSIONS.containsKey(ext)) {
            return ".png";
        }
        return ext;
    }

    // Appends resize parameters to non-gif URLs served from the image host
    public static String resizeUrl(String url, int size) {
        if (url == null) {
            return null;
        }

        if (!url.startsWith("http://img.cdn.example")) {
            return url;
        }

        if (url.endsWith(".gif")) {
            return url;
        }

        StringBuilder imageUrl = new StringBuilder(url);
        if (!url.endsWith("@")) {
            imageUrl.append("@");
        }
        imageUrl.append(size).append("w").append("_").append("1l")
                .append("_2o").append(getExtension(url));
        return imageUrl.toString();

    }

    public static String resizeUrlSize(String url, int width, int height) {
        if (url == null) {
            return null;
        }

        if (!url.startsWith("http://img.cdn.example")) {
            return url;
        }

        if (url.endsWith(".gif")) {
            return url;
        }

        StringBuilder imageUrl = new StringBuilder(url);
        if (!url.endsWith("@")) {
            imageUrl.append("@");
        }
        imageUrl.append(width).append("w").append("_").append(height).append("h")
                .append("_").append("1l")
                .append("_2o").append(getExtension(url));
        return imageUrl.toString();

    }

    /**
     * Same pass-through rules: a.jpg at 300x200 becomes a.jpg@300w_200h_1e_1l|0-0-300-200a_2o.jpg,
     * with width and height repeated after the "|".
     */
    public static String cropUrl(String url, int width, int height) {
        if (url == null) {
            return null;
        }

        if (!url.startsWith("http://img.cdn.example")) {
            return url;
        }

        if (url.endsWith(".gif")) {
            return url;
        }

        StringBuilder imageUrl = new StringBuilder(url);
        if (!url.endsWith("@")) {
            imageUrl.append("@");
        }
        imageUrl.append(width).append("w").append("_").append(height)
                .append("h").append("_").append("1e")
                .append("_").append("1l")
                .append("|")
                .append("0-0-")
                .append(width)
                .append("-")
                .append(height)
                .append("a")
                .append("_2o")
                .append(getExtension(url));
        return imageUrl.toString();
    }
}
