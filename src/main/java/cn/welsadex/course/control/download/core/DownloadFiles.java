/*
 * Turns a requested destination plus HTTP response headers into a free temporary file path,
 * numbered if needed, and offers helpers for storage roots, free space, MIME extensions and
 * deleting a download. resolveDownloadPath hands off to checkDestination, which checks that the
 * media is mounted, derives the directory from the hint, then calls generateTargetPath. That
 * method creates the directory, picks a name via resolveFileName and guessExtension, and asks
 * generateUniqueFile for a name not already on disk. Free space is checked last, so the directory
 * may already exist when a space error is thrown.
 */
package cn.welsadex.course.control.download.core;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.control.download.config.DownloadConfig;
import cn.welsadex.course.utils.StorageUtils;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadFiles {
    /**
     * 文件下载异常
     */
    public static class DownloadException extends Exception {
        /**
         * Numeric status kept alongside the message; the values thrown in this class are 197, 198,
         * 487, 488, 492 and 498.
         */
        int code;
        String message;

        public DownloadException(int code, String message) {
            super(message);
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Shared generator seeded from uptime, used by generateUniqueFile to spread its
     * sequence-number jumps.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Returns usable bytes on the filesystem holding path, minus
     * DownloadConfig.RESERVED_SPACE_BYTES, so the result can be zero or negative when the disk is
     * nearly full.
     */
    @SuppressLint("NewApi")
    public static long getAvailableSpace(File path) {
        StatFs stat = new StatFs(path.getPath());
        long availableSpace = -1L;
        if (Build.VERSION.SDK_INT < 18) {
            // Before API 18 the counts are ints; each is widened to long before multiplying so the
            // product of large volumes does not overflow.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } else {
            availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        availableSpace -= DownloadConfig.RESERVED_SPACE_BYTES;
        return availableSpace;
    }

    /**
     * Public entry point; it delegates to checkDestination, which throws DownloadException for
     * unmounted media, a bad path, name exhaustion or too little space.
     */
    public static String resolveDownloadPath(Context context, String url, String hint, String contentDisposition,
            String contentLocation, String mimeType, long length) throws DownloadException {

        return checkDestination(url, hint, contentDisposition, contentLocation, mimeType, length);
    }

    /**
     * Picks a bare file name by precedence: the hint's last segment, then the quoted
     * Content-Disposition filename, then Content-Location, then the URL, finally "downloadfile",
     * so the result is never null.
     */
    private static String resolveFileName(String url, String hint, String contentDisposition, String contentLocation) {
        String filename = null;

        // A hint ending in '/' names a directory, so the name must come from the headers or the
        // URL instead.
        if (filename == null && hint != null && !hint.endsWith("/")) {
            if (DownloadConfig.DEBUG)
                Log.v("DownloadManager", "getting filename from hint");
            int index = hint.lastIndexOf('/') + 1;
            if (index > 0) {
                filename = hint.substring(index);
            } else {
                filename = hint;
            }
        }

        if (filename == null && contentDisposition != null) {
            filename = parseContentDispositionFilename(contentDisposition);
            if (filename != null) {
                if (DownloadConfig.DEBUG)
                    Log.v("DownloadManager", "getting filename from content-disposition");
                // Only the text after the last '/' is kept, e.g. "a/b.mp4" becomes "b.mp4".
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }

        if (filename == null && contentLocation != null) {
            String decodedContentLocation = Uri.decode(contentLocation);
            // Content-Location is used only if, once decoded, it neither ends in '/' nor contains
            // a query, e.g. ".../lesson.mp4?t=1" is skipped.
            if (decodedContentLocation != null && !decodedContentLocation.endsWith("/")
                    && decodedContentLocation.indexOf('?') < 0) {
                if (DownloadConfig.DEBUG)
                    Log.v("DownloadManager", "getting filename from content-location");
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedContentLocation.substring(index);
                } else {
                    filename = decodedContentLocation;
                }
            }
        }

        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            // Unlike Content-Location, a decoded URL containing no '/' yields no name here,
            // because index must be above 0.
            if (decodedUrl != null && !decodedUrl.endsWith("/") && decodedUrl.indexOf('?') < 0) {
                int index = decodedUrl.lastIndexOf('/') + 1;
                if (index > 0) {
                    if (DownloadConfig.DEBUG)
                        Log.v("DownloadManager", "getting filename from uri");
                    filename = decodedUrl.substring(index);
                }
            }
        }

        if (filename == null) {
            if (DownloadConfig.DEBUG)
                Log.v("DownloadManager", "using default filename");
            filename = "downloadfile";
        }

        return filename;
    }

    private static String checkDestination(String url, String hint, String contentDisposition,
            String contentLocation, String mimeType, long length) throws DownloadException {
        String dirPath = null;
        Uri destinationUri = Uri.parse(hint);

        String downloadPath = destinationUri.getPath();
        boolean externalPath = StorageUtils.isExternalPath(downloadPath);
        // Paths StorageUtils classifies as external need a writable SD card path; all others need
        // primary external storage in MEDIA_MOUNTED state.
        if (externalPath) {
            if (TextUtils.isEmpty(StorageUtils.getWritableSdCardPath())) {
                throw new DownloadException(198, "external media not mounted");
            }
        } else {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                throw new DownloadException(197, "inner media not mounted");
            }
        }

        if (downloadPath.endsWith("/")) {
            downloadPath = downloadPath.substring(0, downloadPath.length() - 1);
            File isTatolFile = new File(downloadPath);
            // A plain file with the directory's name blocks the download with code 488.
            if (isTatolFile.exists() && !(new File(downloadPath).isDirectory())) {
                Log.d("DownloadManager", "File already exists: " + destinationUri.getPath());

                throw new DownloadException(
                        488,
                        "requested destination file already exists, the file have the same name as directory");
            }
            String generateSavePath = generateTargetPath(downloadPath, url, hint, contentDisposition,
                    contentLocation, mimeType, length);
            dirPath = generateSavePath;
        } else {
            int endPos = downloadPath.lastIndexOf(File.separator);
            // No separator, or one only at index 0, leaves no usable parent, e.g. "a.mp4" or
            // "/a.mp4", and is rejected with 492.
            if (endPos <= 0) {
                throw new DownloadException(492, " file save path error");
            }
            downloadPath = downloadPath.substring(0, endPos);

            String generateSavePath = generateTargetPath(downloadPath, url, hint, contentDisposition,
                    contentLocation, mimeType, length);
            dirPath = generateSavePath;
        }

        // Space is measured on the root that getFilesystemRoot finds for the final path; that call
        // throws an unchecked IllegalArgumentException if the path lies under none of its known
        // roots.
        if (getAvailableSpace(getFilesystemRoot(dirPath)) < length) {
            if (externalPath) {
                throw new DownloadException(487,
                        "insufficient space on external storage or download path error");
            } else {
                throw new DownloadException(498,
                        "insufficient space on inner storage or download path error");
            }
        }

        return dirPath;
    }

    /**
     * Creates the directory, resolves a name, splits or guesses its extension, and returns a
     * unique path with DownloadConfig.TEMP_SUFFIX appended.
     */
    private static String generateTargetPath(String downloadPath, String url, String hint, String contentDisposition,
            String contentLocation, String mimeType, long length) throws DownloadException {
        String filename;
        String extension;

        createDirectory(downloadPath);

        filename = resolveFileName(url, hint, contentDisposition, contentLocation);

        // The split is at the last dot, so "lesson.part1.mp4" keeps ".mp4"; a name without a dot
        // gets an extension from the MIME type, which with needExt true is never null.
        int dotIndex = filename.lastIndexOf(".");
        boolean missingExtension = dotIndex < 0;
        if (missingExtension) {
            extension = guessExtension(mimeType, true);
        } else {
            extension = filename.substring(dotIndex);
            filename = filename.substring(0, dotIndex);
        }
        // A combined name equal to "recovery" forces the numbered-name path in generateUniqueFile
        // even when nothing exists under that name.
        boolean recoveryDir = "recovery".equalsIgnoreCase(filename + extension);

        String fullFilename = downloadPath + File.separator + filename;
        if (DownloadConfig.DEBUG)
            Log.v("DownloadManager", "target file: " + fullFilename + extension);

        // Uniqueness covers both the final name and its temp-suffixed twin, so an unfinished
        // download also counts as taken.
        return generateUniqueFile(fullFilename, extension, recoveryDir) + DownloadConfig.TEMP_SUFFIX;
    }

    /**
     * Returns fullFilename plus extension if free; otherwise tries "name-N.ext" candidates. N
     * starts at 1 and grows by a random step, with nine tries per magnitude from 1 up to 10^8,
     * giving 81 tries before code 492. With magnitude 1 the step is always 1, so the first
     * candidates are -1 through -9 in order.
     */
    private static String generateUniqueFile(String fullFilename, String extension, boolean recoveryDir)
            throws DownloadException {
        int sequence = 1;
        String path = fullFilename + extension;
        if (!isUnusedPath(path, fullFilename + extension + DownloadConfig.TEMP_SUFFIX) || recoveryDir) {
            // file name collision, make up a new filename
            String format = fullFilename + "-";
            for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
                for (int iteration = 0; iteration < 9; ++iteration) {
                    path = format + sequence + extension;
                    if (isUnusedPath(path, path + DownloadConfig.TEMP_SUFFIX)) {
                        return path;
                    }
                    if (DownloadConfig.DEBUG) {
                        Log.v("DownloadManager", "file with sequence number " + sequence + " exists");
                    }
                    // nextInt(magnitude) is 0 to magnitude-1, so the step is 1 to magnitude and
                    // sequence only increases.
                    sequence += random.nextInt(magnitude) + 1;
                }
            }
            throw new DownloadException(492,
                    "failed to generate an unused filename on internal download storage");
        }
        return path;
    }

    /**
     * A path is free only when neither the file nor its temporary counterpart exists.
     */
    private static boolean isUnusedPath(String path, String tempPath) {
        File tempFile = new File(tempPath);
        if (new File(path).exists() || tempFile.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Matches path by prefix against the download cache, then primary external storage, then the
     * writable SD card; the SD card prefix carries a trailing '/' so only paths inside that
     * directory match.
     */
    public static File getFilesystemRoot(String path) {
        File cache = Environment.getDownloadCacheDirectory();
        if (path.startsWith(cache.getPath())) {
            return cache;
        }
        File external = Environment.getExternalStorageDirectory();
        if (path.startsWith(external.getPath())) {
            return external;
        }
        String externalSdCard = StorageUtils.getWritableSdCardPath() + "/";
        if (path.startsWith(externalSdCard)) {
            return new File(externalSdCard);
        }
        throw new IllegalArgumentException("Cannot determine filesystem root for " + path);
    }

    public static boolean isExternalStoragePath(String path) {
        // Collapses only the first run of slashes, e.g. "//sdcard//x" becomes "/sdcard//x", then
        // returns true for paths under the download cache, primary external storage or the
        // writable SD card.
        path = path.replaceFirst("/+", "/");
        String externalSdCard = StorageUtils.getWritableSdCardPath();

        if (path.startsWith(Environment.getDownloadCacheDirectory().toString())
                || path.startsWith(Environment.getExternalStorageDirectory().toString())
                || (externalSdCard != null && path.startsWith(externalSdCard))) {
            return true;
        }
        return false;
    }

    /**
     * Maps a MIME type to a dotted extension via MimeTypeMap; when none is known, "text/html"
     * gives ".html" regardless of needExt, while other text types give ".txt" and everything else,
     * including a null type, gives ".bin" only when needExt is true, otherwise null.
     */
    private static String guessExtension(String mimeType, boolean needExt) {
        String extension = null;
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                if (DownloadConfig.DEBUG)
                    Log.v("DownloadManager", "adding extension from type");
                extension = "." + extension;
            } else {
                if (DownloadConfig.DEBUG)
                    Log.v("DownloadManager", "couldn't find extension for " + mimeType);
            }
        }
        if (extension == null) {
            if (mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    if (DownloadConfig.DEBUG)
                        Log.v("DownloadManager", "adding default html extension");
                    extension = ".html";
                } else if (needExt) {
                    if (DownloadConfig.DEBUG)
                        Log.v("DownloadManager", "adding default text extension");
                    extension = ".txt";
                }
            } else if (needExt) {
                if (DownloadConfig.DEBUG)
                    Log.v("DownloadManager", "adding default binary extension");
                extension = ".bin";
            }
        }
        return extension;
    }

    /**
     * Deletes the file named by statusOrFilename when non-null, logging rather than propagating a
     * failure, then removes the row whose _id equals id; the row goes even if the file deletion
     * failed.
     */
    static void deleteDownload(ContentResolver contentResolver, long id, String statusOrFilename,
            String mediaProviderUri) {
        if (statusOrFilename != null) {
            try {
                FileUtils.deleteFile(statusOrFilename);
            } catch (Exception ex) {
                Log.w("DownloadManager", "file: '" + statusOrFilename + "' couldn't be deleted", ex);
            }
        }

        contentResolver.delete(DownloadContract.ALL_CONTENT_URI, "_id = ? ",
                new String[] {
                        String.valueOf(id)
                });
    }

    /**
     * Matches only the attachment form with a double-quoted name, case-sensitively: attachment;
     * filename="a.mp4" yields a.mp4, while inline or unquoted values yield null.
     */
    private static final Pattern contentDispositionPattern = Pattern
            .compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    private static String parseContentDispositionFilename(String contentDisposition) {
        try {
            Matcher m = contentDispositionPattern.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {

        }
        return null;
    }

    /**
     * Ensures savePath exists as a directory; any failure, including an exception raised inside
     * mkdirs, is reported as code 492.
     */
    public static void createDirectory(String savePath) throws DownloadException {
        File file = new File(savePath);
        if (!file.exists()) {
            try {
                // A false result from mkdirs is still accepted when the directory exists by the
                // time isDirectory is checked.
                if (!file.mkdirs() && !file.isDirectory()) {
                    throw new DownloadException(492, "无法创建下载目录" + savePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new DownloadException(492, "无法创建下载目录" + savePath);
            }
        }
    }

    /**
     * Any non-null network type counts as connected; AndroidDownloadSystem returns null when there
     * is no active network.
     */
    public static boolean isNetworkAvailable(DownloadSystem system) {
        Integer networkType = system.getNetworkType();
        if (networkType == null) {
            return false;
        } else {
            return true;
        }
    }
}
