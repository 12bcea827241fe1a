/*
 * Holds one int that is set at construction.
 */
package cn.welsadex.course.control.c.params;

public class IntValue {
    private int value;

    public IntValue(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
