package cn.welsadex.course.utils;

import java.util.List;

public class ArrayUtils {

    /**
     * Null gives an empty array.
     */
    public static String[] toStringArray(List<String> list) {
        if (list == null) {
            return new String[0];
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Null gives an empty array; a null element becomes 0.
     */
    public static long[] toLongArray(List<Long> list) {
        if (list == null) {
            return new long[0];
        }
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            Long value = list.get(i);
            result[i] = value == null ? 0 : value;
        }
        return result;
    }
}
