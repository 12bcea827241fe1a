/*
 * Holds one balance record: an int amount, a type string and a time, with plain getters and
 * setters.
 */
package cn.welsadex.course.domain.entity;

public class BalanceEntity {

    private int mPayAmount;   //金额
    private String mPayType;  //类型  recharge-充值  course-支付课程  rollback-退款
    private long mPayTime;    //时间
    /**
     * The three mPayType values. setPayType stores any string without checking it against them.
     */
    public static final String OTYPE_RECHARGE = "recharge";
    public static final String OTYPE_COURSE = "course";
    public static final String OTYPE_ROLLBACK = "rollback";

    public int getPayAmount() {
        return mPayAmount;
    }

    public void setPayAmount(int payAmount) {
        mPayAmount = payAmount;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        mPayType = payType;
    }

    public long getPayTime() {
        return mPayTime;
    }

    public void setPayTime(long payTime) {
        mPayTime = payTime;
    }
}
