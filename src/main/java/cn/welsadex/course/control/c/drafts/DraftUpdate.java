/*
 * Holds an integer id and an optional Draft; the one-argument constructor leaves the draft null.
 */
package cn.welsadex.course.control.c.drafts;

import cn.welsadex.course.domain.dao.draft.Draft;

public class DraftUpdate {
    private int id;
    private Draft draft;

    /**
     * Creates an update that carries only the id, so getDraft returns null.
     */
    public DraftUpdate(int id) {
        this.id = id;
    }

    public DraftUpdate(int id, Draft draft) {
        this.id = id;
        this.draft = draft;
    }

    public int getId() {
        return id;
    }

    public Draft getDraft() {
        return draft;
    }
}
