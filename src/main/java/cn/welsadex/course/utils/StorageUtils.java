/*
 * Queries external storage: free and total bytes through StatFs, whether the primary volume is
 * mounted and has room, and which extra removable volume exists. listMountedStoragePaths parses
 * the mount command's output into candidate mount points plus the primary path. findExtSdCardPath
 * picks the single non-primary entry from that list, and getWritableSdCardPath confirms it by
 * creating and deleting a probe file under its Android/data/<package> directory. The StatFs
 * helpers use the 64-bit getters from API 18 and the int getters before that.
 */
package cn.welsadex.course.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    /**
     * Returns free bytes on the primary external storage. blockNum and blockSize are longs, so the
     * pre-18 int values are widened before the multiplication.
     */
    @SuppressLint("NewApi")
    public static long getAvailableExternalBytes() {
        long availableBytes = 0;
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        StatFs statFs = new StatFs(path.getPath());
        long blockSize, blockNum;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            blockNum = statFs.getAvailableBlocksLong();
        } else {
            blockNum = statFs.getAvailableBlocks();
            blockSize = statFs.getBlockSize();
        }
        availableBytes = blockNum * blockSize;
        return availableBytes;
    }

    @SuppressLint("NewApi")
    public static long getTotalBytes(String path) {
        StatFs statFs = new StatFs(path);
        long blockNum, blockSize;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            blockNum = statFs.getBlockCountLong();
        } else {
            blockNum = statFs.getBlockCount();
            blockSize = statFs.getBlockSize();
        }
        return blockNum * blockSize;
    }

    /**
     * Returns false when the primary volume is not mounted. Otherwise it returns true only if
     * fileSize is strictly below the free bytes, so an exact fit counts as no space.
     */
    public static boolean isSpaceAvailable(long fileSize){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false)
        {
            return false;
        }
        else if(fileSize < getAvailableExternalBytes())
        {
            return true;
        }
        else{
            return false;
        }
    }

    @SuppressLint("NewApi")
    public static long getExternalTotalBytes(){
        File externalFile = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(externalFile.getPath());
        long blockSize, blockNum;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            blockNum = statFs.getBlockCountLong();
        } else {
            blockNum = statFs.getBlockCount();
            blockSize = statFs.getBlockSize();
        }
        return blockSize * blockNum;
    }

    @SuppressLint("NewApi")
    public static long getAvailableBytes(String path) {
        StatFs statFs = new StatFs(path);
        long availableBytes = 0;
        if(Build.VERSION.SDK_INT < 18)
        {
            availableBytes = (long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize();
        }
        else
        {
            availableBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        }
        return availableBytes;
    }

    public static String findExtSdCardPath() {
        // Acts only when the list has exactly two entries. The list always holds the primary path
        // exactly once, so two entries means one other volume, and that volume is returned. With
        // no extra volume, or with several, the result is null.
        List<String> mountedPathList = listMountedStoragePaths();
        if (mountedPathList.size() == 2) {
            for (String mountedPath : mountedPathList) {
                if (mountedPath != null) {
                    if (mountedPath.equals(getExternalStoragePath())) {
                        continue;
                    } else {
                        return mountedPath;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isExternalPath(String path) {
        // Returns true for any non-empty path that does not start with the primary storage root,
        // such as a path on a removable card; null or empty gives false.
        if (!TextUtils.isEmpty(path) && !path.startsWith(getExternalStoragePath())) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Needs a non-null path and an application context. It makes sure
     * <path>/Android/data/<package>/ exists as a directory, then returns true only if a probe file
     * can be newly created there, deleting the probe again.
     */
    private static boolean isPathWritable(String path) {
        boolean result = false;
        if (path != null) {
            Context context = MainApplication.getAppContext();
            if (context != null) {
                String androidDirPath = path + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator ;
                File androidDir = new File(androidDirPath);
                boolean androidDirOk = true;
                if (!androidDir.exists()) {
                    if (!androidDir.mkdirs()) {
                        androidDirOk = false;
                    }
                } else if (!androidDir.isDirectory()) {
                    if (!(androidDir.delete() && androidDir.mkdirs())) {
                        androidDirOk = false;
                    }
                }

                if (androidDirOk) {
                    File pathFile = new File(androidDir, ".keysharetestgzc");
                    try {
                        // A leftover probe is removed first, because createNewFile returns false
                        // for an existing file and the check needs a fresh write.
                        if (pathFile.exists()) {
                            pathFile.delete();
                        }
                        if (pathFile.createNewFile()) {
                            pathFile.delete();
                            result = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Each line of the mount output is split on single spaces, and its second token is taken as
     * the mount point. Lines naming extSdCard are kept unless they contain an excluded word: the
     * first three words are checked on the path and the rest on the whole line. Other lines need
     * fat, fuse or ntfs, no excluded word, and "sd" in the mount point. Duplicates are skipped.
     */
    public static List<String> listMountedStoragePaths() {
        List<String> mountedPathList = new ArrayList<>();
        String primaryPath = getExternalStoragePath();
        Process process = null;
        BufferedReader br = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            // Any failure starting or reading the process is logged and keeps the paths parsed so
            // far. The reader is closed and the process destroyed in either case.
            process = runtime.exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while((line = br.readLine()) != null) {
                if(line.contains("extSdCard")) {
                    String[] arr = line.split(" ");
                    if(arr != null && arr.length > 1) {
                        String path = arr[1];
                        if (path != null) {
                            if (!mountedPathList.contains(path) &&
                                    !path.contains("secure") &&
                                    !path.contains("asec") &&
                                    !path.contains("media") &&
                                    !line.contains("system") &&
                                    !line.contains("cache") &&
                                    !line.contains("sys") &&
                                    !line.contains("data") &&
                                    !line.contains("tmpfs") &&
                                    !line.contains("shell") &&
                                    !line.contains("root") &&
                                    !line.contains("acct") &&
                                    !line.contains("proc") &&
                                    !line.contains("misc") &&
                                    !line.contains("obb") &&
                                    !line.contains("internal")) {
                                mountedPathList.add(path);
                            }
                        }
                    }
                } else if (!line.contains("secure") &&
                        !line.contains("asec") &&
                        !line.contains("media") &&
                        !line.contains("system") &&
                        !line.contains("cache") &&
                        !line.contains("sys") &&
                        !line.contains("data") &&
                        !line.contains("tmpfs") &&
                        !line.contains("shell") &&
                        !line.contains("root") &&
                        !line.contains("acct") &&
                        !line.contains("proc") &&
                        !line.contains("misc") &&
                        !line.contains("obb") &&
                        !line.contains("internal") &&
                        (line.contains("fat") ||
                         line.contains("fuse") ||
                         line.contains("ntfs"))) {
                    // For a line "dev /mnt/sdcard2 vfat rw", the token /mnt/sdcard2 is added,
                    // because vfat contains "fat" and the path contains "sd".
                    String columns[] = line.split(" ");
                    if(columns != null && columns.length > 1) {
                        String mountPath = columns[1];
                        if (mountPath != null &&
                                !mountedPathList.contains(mountPath) &&
                                mountPath.contains("sd")) {
                            mountedPathList.add(columns[1]);
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // The primary path is appended last if parsing did not find it, so the list is never empty
        // and always contains it exactly once.
        if (!mountedPathList.contains(primaryPath)) {
            mountedPathList.add(primaryPath);
        }
        return mountedPathList;
    }

    public static String getWritableSdCardPath() {
        // A null result from findExtSdCardPath fails isPathWritable, so null is returned both when
        // no card is found and when the card cannot be written.
        String sdcardPath = findExtSdCardPath();
        if (!isPathWritable(sdcardPath)) {
            return null;
        }
        return sdcardPath;
    }
}
