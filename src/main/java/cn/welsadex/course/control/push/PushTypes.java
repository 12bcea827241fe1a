package cn.welsadex.course.control.push;

/**
 * Groups of the message types the server sends, as the message lists read them.
 */
public class PushTypes {

    /** Comments, replies and votes on courses and moments: 7, 23, 24, 26, 27. */
    public static boolean isCommentType(int type) {
        return type == 7 || type == 23 || type == 24 || type == 26 || type == 27;
    }

    /** The list of system messages: default 0, exception 8, activity 13. */
    public static boolean isLikeCollectionType(int type) {
        return type == 0 || type == 8 || type == 13;
    }

    /** The list of likes and favorites: 14, 15, 19, 20, 25. */
    public static boolean isNotifyType(int type) {
        return type == 14 || type == 15 || type == 19 || type == 20 || type == 25;
    }
}
