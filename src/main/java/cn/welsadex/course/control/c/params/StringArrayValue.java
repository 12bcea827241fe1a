/*
 * Wraps a varargs String array and stores the given array itself.
 */
package cn.welsadex.course.control.c.params;

public class StringArrayValue {
    private String[] values;

    public StringArrayValue(String... values) {
        // An explicit null array is replaced by an empty one, so getValues never returns null.
        if (values == null) {
            this.values = new String[0];
        } else {
            this.values = values;
        }
    }

    public String[] getValues() {
        return values;
    }
}
