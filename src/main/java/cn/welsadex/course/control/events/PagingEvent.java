/*
 * Immutable event describing a paged query: a page index, a page size and a keyword, all set in
 * the constructor and exposed only through getters.
 */
package cn.welsadex.course.control.events;

public class PagingEvent {
    private int pageIndex;
    private int pageSize;
    private String keyword;

    public PagingEvent(int pageIndex, int pageSize, String keyword) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getKeyword() {
        return keyword;
    }
}
