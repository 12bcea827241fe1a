package cn.welsadex.pay;

/**
 * A payment that can't be started (missing activity, handler or channel settings).
 */
public class PayException extends Exception {

    public PayException(String message) {
        super(message);
    }
}
