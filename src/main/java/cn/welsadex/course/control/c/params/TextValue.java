/*
 * Holds one String that is set at construction.
 */
package cn.welsadex.course.control.c.params;

public class TextValue {
    private String value;

    public TextValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
