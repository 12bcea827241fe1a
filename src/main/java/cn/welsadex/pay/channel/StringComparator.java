/*
 * Orders keys by String.compareTo for the TreeMap that PayChannel uses when signing parameters.
 */
package cn.welsadex.pay.channel;

import java.util.Comparator;

public class StringComparator implements Comparator {
    public int compareStrings(String s1, String s2) {
        return s1.compareTo(s2);
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareStrings((String)o, (String)o2);
    }
}
