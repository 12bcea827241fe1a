package cn.welsadex.pay.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyUtilsTest {

    @Test
    public void yuanToCentsIsExact() {
        assertEquals(1999, (int) MoneyUtils.multiply(19.99, 100.0));
        assertEquals(1, (int) MoneyUtils.multiply(0.01, 100.0));
    }

    @Test
    public void centsToYuanTextHasTwoDecimalsRoundedHalfUp() {
        assertEquals("19.99", MoneyUtils.format(MoneyUtils.divide(1999, 100.0, 4)));
        assertEquals("5.00", MoneyUtils.format(MoneyUtils.divide(500, 100.0, 4)));
        assertEquals("0.13", MoneyUtils.format(0.125));
        assertEquals(0.3333, MoneyUtils.divide(1, 3, 4), 0.0);
    }
}
