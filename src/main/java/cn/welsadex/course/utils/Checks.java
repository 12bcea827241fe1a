package cn.welsadex.course.utils;

/**
 * Internal consistency checks. check fails (throws IllegalStateException) when the condition
 * describing the fault is true.
 */
public class Checks {

    private static volatile boolean rootUrlInvalid;

    public static void check(boolean fault) {
        check(fault, "check failed");
    }

    public static void check(boolean fault, String message) {
        if (fault) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Marks that a root URL was refused by the host whitelist.
     */
    public static void setRootUrlInvalid(boolean invalid) {
        rootUrlInvalid = invalid;
    }
}
