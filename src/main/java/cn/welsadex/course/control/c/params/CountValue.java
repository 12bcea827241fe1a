/*
 * Holds one int count that is set at construction.
 */
package cn.welsadex.course.control.c.params;

public class CountValue {
    private int value;

    public CountValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
