package cn.welsadex.course.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The transport form of the contact phone list and of the friends answer: the UTF-8 text in
 * Base64 without line breaks.
 */
public class DataUtils {

    public static String encode(String text) throws UnsupportedEncodingException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static String decode(String data) throws UnsupportedEncodingException {
        return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
    }
}
