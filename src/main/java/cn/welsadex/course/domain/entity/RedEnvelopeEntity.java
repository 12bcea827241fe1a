/*
 * Holds one red envelope: title, amount, balance, time received, end time and an expired flag, all
 * behind plain accessors.
 */
package cn.welsadex.course.domain.entity;

public class RedEnvelopeEntity {

    private String mTitle;
    private int mAmount;
    private int mBalance;
    private long mGetTime;
    private long mEndTime;
    /**
     * Stored as given by setExpired, not worked out from mEndTime, so it stays whatever the caller
     * last set.
     */
    private boolean mExpired;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    public int getBalance() {
        return mBalance;
    }

    public void setBalance(int balance) {
        mBalance = balance;
    }

    public long getGetTime() {
        return mGetTime;
    }

    public void setGetTime(long getTime) {
        mGetTime = getTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public boolean isExpired() {
        return mExpired;
    }

    public void setExpired(boolean expired) {
        mExpired = expired;
    }
}
