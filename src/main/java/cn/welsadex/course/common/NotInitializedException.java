package cn.welsadex.course.common;

/**
 * Thrown by a holder's getInstance when its init has not run yet. The message names the holder.
 */
public class NotInitializedException extends RuntimeException {

    public NotInitializedException(String name) {
        super(name + " is not initialized");
    }
}
