/*
 * Wraps a single int credit value with a getter and setter.
 */
package cn.welsadex.course.domain.entity;

public class Credit {

    private int mCredit;

    public int getCredit() {
        return mCredit;
    }

    public void setCredit(int credit) {
        this.mCredit = credit;
    }
}
