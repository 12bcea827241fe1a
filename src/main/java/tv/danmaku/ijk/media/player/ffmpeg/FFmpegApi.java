/*
 * Static native entry points that run an ffmpeg command line, base64-encode bytes, read a video's
 * width, height and comment metadata, convert a frame to YUV420P and clip a video; each call goes
 * straight to the native library.
 */
package tv.danmaku.ijk.media.player.ffmpeg;

import android.util.Log;

public class FFmpegApi
{   // Loads the native ffmpeg and player libraries when the class is first used.
    static {
        try {
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("ijksdl");
            System.loadLibrary("ijkplayer");
        } catch (UnsatisfiedLinkError e) {
            // Any load failure ends the process, since every method in this class is native.
            Log.e("ffdebug", "Can't load library: " + e); System.exit(1);
        } catch (SecurityException e) {
            Log.e("ffdebug", "Encountered a security issue when loading library: " + e); System.exit(1);
        }
    }

    public native static void ffmpeg_run(String cmd);
    public native static String av_base64_encode(byte[] data);
    public native static int get_video_width(String url);
    public native static int get_video_height(String url);
    public native static String get_meta_comment(String url);
    public native static byte[] convert_to_yuv420p(byte[] data, int width, int height);
    public native static int ffmpeg_video_clip(String url, String output, int start, int duration); }
