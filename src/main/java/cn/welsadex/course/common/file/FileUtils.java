package cn.welsadex.course.common.file;

import java.io.File;

public class FileUtils {
    /**
     * Returns 0 for null, for a plain file and for an unreadable folder, because listFiles gives
     * null in those cases. Subfolders are summed recursively.
     */
    public static long getFolderSize(File dir) {
        if (dir == null) {
            return 0;
        }
        if(dir.listFiles() == null){
        	return 0;
        }
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            } else
                size += getFolderSize(file);
        }
        return size;
    }

    public static boolean deleteFile(String file) {
        File f = new File(file);
        // Directories are emptied first because File.delete fails on a non-empty directory.
        return f.isDirectory() ? deleteRecursive(file) : f.delete();
    }

    /**
     * Only the last dot counts, so "a.tar.gz" becomes "a.tar". A name without a dot is returned
     * whole.
     */
    public static String stripExtension(String str) {
        int i = str.lastIndexOf(".");
        return i >= 0 ? str.substring(0, i) : str;
    }

    public static boolean fileExists(String filePath) {
        return filePath == null ? false : new File(filePath).exists();
    }

    private static boolean deleteRecursive(String path) {
        boolean isDeleted = false;
        // Exceptions while clearing are printed, and the delete is reported as false.
        try {
            clearDirectory(path);
            String pathString = path.toString();
            isDeleted = new File(pathString).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    private static void clearDirectory(String path) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            return;
        }
        if (!dirFile.isDirectory()) {
            dirFile.delete();
            return;
        }
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                deleteRecursive(file.getPath());
            } else {
                file.delete();
            }
        }
    }

}
