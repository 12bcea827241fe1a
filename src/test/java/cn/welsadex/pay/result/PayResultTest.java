package cn.welsadex.pay.result;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

    private static PayResult parse(String raw) {
        PayResult result = new PayResult(raw);
        result.parse();
        return result;
    }

    @Test
    public void readsStatusAndMemo() {
        PayResult paid = parse("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
        assertEquals(9000, paid.getResultStatus());
        assertEquals("", paid.getMemo());
        PayResult cancelled = parse("resultStatus={6001};memo={用户取消};result={}");
        assertEquals(6001, cancelled.getResultStatus());
        assertEquals("用户取消", cancelled.getMemo());
    }

    @Test
    public void missingOrBrokenStatusReadsAsZero() {
        assertEquals(0, parse(null).getResultStatus());
        assertEquals(0, parse("resultStatus={abc};memo={x}").getResultStatus());
    }
}
