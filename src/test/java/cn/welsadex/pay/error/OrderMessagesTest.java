package cn.welsadex.pay.error;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import cn.welsadex.order.PaymentOrder;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OrderMessagesTest {

    @Test
    public void signTextAndXmlCarryTheOrderFieldsOfEachKind() {
        PaymentOrder order = new PaymentOrder();
        order.setAppId("m1");
        order.setOrderId("o2");
        order.setDescription("20240310120000");
        order.setFee(1999);
        order.setTitle("a<b");
        order.setSign("s&");
        assertEquals("merchantId=m1&merchantOrderId=o2&merchantOrderTime=20240310120000",
                order.describeAlipayError(3));
        assertEquals("merchantId=m1&merchantOrderId=o2&merchantOrderTime=20240310120000"
                + "&merchantOrderAmt=1999&merchantOrderDesc=a<b&backEndUrl=", order.describeAlipayError(7));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"SubmitOrder.Req\" version=\"1.0.0\">"
                + "<merchantId>m1</merchantId><merchantOrderId>o2</merchantOrderId>"
                + "<merchantOrderTime>20240310120000</merchantOrderTime><merchantOrderAmt>1999</merchantOrderAmt>"
                + "<merchantOrderDesc>a&lt;b</merchantOrderDesc><backEndUrl></backEndUrl><sign>s&amp;</sign></upomp>",
                order.describeUnionPayError(7));
    }
}
