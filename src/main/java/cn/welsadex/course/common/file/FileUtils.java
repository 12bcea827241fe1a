package cn.welsadex.course.common.file;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    public static boolean deleteFile(File file) {
        return deleteFile(file.getPath());
    }

    /**
     * The part after the last dot of the name (not of a folder in the path), or "" when the name
     * has no dot: "a/b.c/d.tar.gz" gives "gz", "a/b.c/d" gives "".
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int i = name.lastIndexOf('.');
        return i >= 0 ? name.substring(i + 1) : "";
    }

    /**
     * The last part of a path, or null for a null path: "a/b/c.png" gives "c.png".
     */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /**
     * The name without its folder and without the part from the last dot: "a/b.c/d.tar.gz" gives
     * "d.tar".
     */
    public static String getNameWithoutExtension(String path) {
        return stripExtension(new File(path).getName());
    }

    public static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Moves a folder with everything in it; the target's parent folders are made. A rename is
     * tried first, then a copy followed by deleting the source. False when the source does not
     * exist or the copy fails (a partial copy is removed again).
     */
    public static boolean moveFolder(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.exists()) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (from.renameTo(to)) {
            return true;
        }
        try {
            copyRecursive(from, to);
        } catch (IOException e) {
            deleteFile(to);
            return false;
        }
        deleteFile(from);
        return true;
    }

    public static String readFileUtf8(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Writes the bitmap into dir/name (PNG when the name ends in ".png", else JPEG at quality
     * 90), making the folder. Returns the file's path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(format, 90, out)) {
                    return null;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    private static void copyRecursive(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.exists() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyRecursive(child, new File(to, child.getName()));
                }
            }
        } else {
            copyFile(from, to);
        }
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
