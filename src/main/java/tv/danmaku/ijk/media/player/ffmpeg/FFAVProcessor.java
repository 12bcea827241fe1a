/*
 * Wraps a native media processor that reads frame size, grabs one frame as a bitmap and clips a
 * media file. Each constructor first creates the native object, and the filename constructor then
 * opens that file in it. finalize releases the native object through _destroy. A frame comes back
 * as packed color ints and becomes an ARGB_8888 bitmap.
 */
package tv.danmaku.ijk.media.player.ffmpeg;

import android.graphics.Bitmap;
import android.util.Log;

import cn.welsadex.course.utils.Logger;

public class FFAVProcessor {
    /**
     * Never assigned in Java; only the native methods can set it.
     */
    private long mNativeAVProcessor;

    static {
        try {
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("ijksdl");
            System.loadLibrary("ijkplayer");
        } catch (UnsatisfiedLinkError e) {
            Logger.debug("ffdebug", "Can't load library: " + e);
            // A failed load ends the whole process, since no native method here can work without
            // these libraries.
            System.exit(1);
        } catch (SecurityException e) {
            Log.e("ffdebug", "Encountered a security issue when loading library: " + e);
            System.exit(1);
        }
    }

    private native void _create_avprocessor();
    private native void _init_with_filename(String filename);
    private native int _get_width();
    private native int _get_height();
    private native int[] _get_picture(int index, int width, int height);
    private native int _media_clip(String media, int start, int duration);
    private native void _destroy();

    public FFAVProcessor() {
        _create_avprocessor();
    }

    public FFAVProcessor(String filename) {
        Logger.info("ffdebug", "FFAVProcessor new " + filename);
        _create_avprocessor();
        _init_with_filename(filename);
    }

    public int getWidth() {
        return _get_width();
    }
    public int getHeight() {
        return _get_height();
    }

    /**
     * The second and third arguments act as the bitmap width and height, not as an offset, and are
     * passed to the native call with the index. A null or empty pixel array yields null.
     */
    public Bitmap getPicture(int sec, int startx, int starty) {
        int bs[] = _get_picture(sec, startx, starty);
        if (bs != null && bs.length > 0) {
            return Bytes2Bimap(bs, startx, starty);
        }
        return null;
    }

    public int mediaClip(String media, int start, int duration) {
        return _media_clip(media, start, duration);
    }

    @Override
    protected void finalize() {
        try {
            _destroy();
            super.finalize();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private Bitmap Bytes2Bimap(int[] rgba, int width, int height) {
        if (rgba.length == 0) {
            return null;
        }
        return Bitmap.createBitmap(rgba, width, height, Bitmap.Config.ARGB_8888);
    }
}
