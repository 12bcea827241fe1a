/*
 * Carries no data and has only a no-argument constructor.
 */
package cn.welsadex.course.control.c.params;

public class EmptyHolder {
    public EmptyHolder() {
    }
}
