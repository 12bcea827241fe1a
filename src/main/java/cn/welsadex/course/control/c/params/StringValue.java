/*
 * Holds one String that is set at construction.
 */
package cn.welsadex.course.control.c.params;

public class StringValue {
    private String value;

    public StringValue(String s) {
        this.value = s;
    }

    public String getValue() {
        return value;
    }
}
