/*
 * Groups a list of coupons with an int red envelope amount for a payment.
 */
package cn.welsadex.course.domain.entity;

import java.util.List;

public class PromotionalPayment {

    /**
     * Starts null until setCoupons is called.
     */
    private List<Coupon> mCoupons;
    private int mRedEnvelope;

    public List<Coupon> getCoupons() {
        return mCoupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        mCoupons = coupons;
    }

    public int getRedEnvelope() {
        return mRedEnvelope;
    }

    public void setRedEnvelope(int redEnvelope) {
        mRedEnvelope = redEnvelope;
    }
}
