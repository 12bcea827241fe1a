package cn.welsadex.course.control.publish.record;

import android.content.Context;
import android.util.Log;

import cn.welsadex.course.control.publish.record.session.RecordSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.ffmpeg.FFmpegApi;

/**
 * Recorder helpers shared by the recorder, the album import and the storage checks.
 */
public class RecordHelper {

    /**
     * Video work done through the bundled FFmpeg: copying the watermark asset, transcoding recorded
     * sessions and imported clips, and telling whether a clip was already made by this app (it then
     * carries the comment tag written by transcode).
     */
    public static class VideoProcessor {

        private static final String TAG = "VideoProcessor";
        static final String COMMENT_TAG = "cn.welsadex.course";
        private static final int MAX_LONG_SIDE = 960;
        private static final int MAX_SHORT_SIDE = 540;

        /**
         * Copies an asset to dest. Returns false when the asset cannot be read or dest written.
         */
        public static boolean copyAsset(Context context, String asset, String dest) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getAssets().open(asset);
                out = new FileOutputStream(dest);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                return true;
            } catch (IOException e) {
                Log.e(TAG, "copyAsset " + asset, e);
                new File(dest).delete();
                return false;
            } finally {
                close(in);
                close(out);
            }
        }

        /**
         * True when the video at path carries the comment tag that transcode writes.
         */
        public static boolean isValid(String path) {
            String comment = FFmpegApi.get_meta_comment(path);
            return comment != null && comment.contains(COMMENT_TAG);
        }

        /**
         * Joins the session's segments into outPath, turned upright for the screen rotation and
         * with the watermark when its file exists.
         */
        public static boolean transcode(RecordSession session, String outPath, int orientation, String watermarkPath) {
            String list = session.writeConcatList();
            if (list == null) {
                return false;
            }
            new File(outPath).delete();
            StringBuilder cmd = new StringBuilder("ffmpeg -y -f concat -safe 0 -i ").append(list);
            String rotate = rotateFilter(orientation);
            boolean mark = watermarkPath != null && new File(watermarkPath).exists();
            if (mark) {
                cmd.append(" -i ").append(watermarkPath).append(" -filter_complex [0:v]")
                        .append(rotate == null ? "null" : rotate).append("[v];[v][1:v]overlay=W-w-10:10");
            } else if (rotate != null) {
                cmd.append(" -vf ").append(rotate);
            }
            cmd.append(" -b:v ").append(session.getBitrate()).append("k");
            cmd.append(" -metadata comment=").append(COMMENT_TAG).append(' ').append(outPath);
            FFmpegApi.ffmpeg_run(cmd.toString());
            File out = new File(outPath);
            return out.exists() && out.length() > 0;
        }

        /**
         * Transcodes src (width x height) into dest, scaled to fit 960x540 (either orientation) and
         * with the watermark when watermarkPath is not null. Returns the output {width, height}, or
         * null when nothing was written.
         */
        public static int[] transcode(String src, int width, int height, String dest, String watermarkPath) {
            int[] size = fitSize(width, height);
            new File(dest).delete();
            StringBuilder cmd = new StringBuilder("ffmpeg -y -i ").append(src);
            String scale = "scale=" + size[0] + ":" + size[1];
            if (watermarkPath != null && new File(watermarkPath).exists()) {
                cmd.append(" -i ").append(watermarkPath).append(" -filter_complex [0:v]").append(scale)
                        .append("[v];[v][1:v]overlay=W-w-10:10");
            } else {
                cmd.append(" -vf ").append(scale);
            }
            cmd.append(" -metadata comment=").append(COMMENT_TAG).append(' ').append(dest);
            FFmpegApi.ffmpeg_run(cmd.toString());
            File out = new File(dest);
            if (!out.exists() || out.length() == 0) {
                return null;
            }
            return size;
        }

        /**
         * Scales width x height down (never up) to fit 960x540 in its own orientation, keeping even
         * sides. For example 1920x1080 gives 960x540 and 720x1280 gives 304x540.
         */
        static int[] fitSize(int width, int height) {
            int maxW = width >= height ? MAX_LONG_SIDE : MAX_SHORT_SIDE;
            int maxH = width >= height ? MAX_SHORT_SIDE : MAX_LONG_SIDE;
            double scale = Math.min(1.0, Math.min(maxW * 1.0 / Math.max(1, width), maxH * 1.0 / Math.max(1, height)));
            int w = ((int) (width * scale)) / 2 * 2;
            int h = ((int) (height * scale)) / 2 * 2;
            return new int[]{w, h};
        }

        /**
         * The camera frames are landscape: the screen rotation (Surface.ROTATION_0..3) tells how
         * far they must turn to stand as the user held the phone.
         */
        private static String rotateFilter(int rotation) {
            switch (rotation) {
                case 0:
                    return "transpose=1";
                case 2:
                    return "transpose=2";
                case 3:
                    return "transpose=1,transpose=1";
                default:
                    return null;
            }
        }

        private static void close(java.io.Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
