package cn.welsadex.course.utils;

public class ArrayIndexUtil {

    /**
     * The first index holding an equal string (null matches null), or -1 when there is none or
     * the array is null.
     */
    public static int indexOf(String[] array, String value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
