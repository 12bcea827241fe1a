/*
 * Pairs an int red envelope balance with a list of RedEnvelopeEntity items.
 */
package cn.welsadex.course.domain.entity;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopePage {

    private int mRedEnvelopeBalance = 0;
    /**
     * Starts as an empty list, so the getter returns null only after setRedEnvelopeList stores
     * null. The getter hands back the live list itself.
     */
    private List<RedEnvelopeEntity> mRedEnvelopeList = new ArrayList<>();

    public int getRedEnvelopeBalance() {
        return mRedEnvelopeBalance;
    }

    public void setRedEnvelopeBalance(int redEnvelopeBalance) {
        mRedEnvelopeBalance = redEnvelopeBalance;
    }

    public List<RedEnvelopeEntity> getRedEnvelopeList() {
        return mRedEnvelopeList;
    }

    public void setRedEnvelopeList(List<RedEnvelopeEntity> redEnvelopeList) {
        mRedEnvelopeList = redEnvelopeList;
    }
}
