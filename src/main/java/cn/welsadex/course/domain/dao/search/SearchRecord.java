/*
 * Row object for the SEARCH table holding a search term and the time it was saved. Its natural
 * order is by descending time, which lets a plain sort put the newest searches first.
 */
package cn.welsadex.course.domain.dao.search;

public class SearchRecord implements Comparable {

    /** Not-null value. */
    private String key;
    private Long time;

    public SearchRecord() {
    }

    public SearchRecord(String key, Long time) {
        this.key = key;
        this.time = time;
    }

    /**
     * Returns 1 when this time is smaller, so larger times come first: times 5 and 9 give
     * compareByTime = 1 for the 5, placing 9 before it. Both times are unboxed, so neither may be
     * null.
     */
    public int compareByTime(SearchRecord another) {
        if (time < another.time) {
            return 1;
        } else if (time > another.time){
            return -1;
        } else {
            return 0;
        }
    }

    /** Not-null value. */
    public String getKey() {
        return key;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setKey (String key) {
        this.key = key;
    }

    public Long getTime() {
        return time;
    }

    /**
     * The raw Comparable signature needs a cast; comparing with anything other than a SearchRecord
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByTime((SearchRecord)another);
    }
}
