package cn.welsadex.pay.error;

import cn.welsadex.order.PaymentOrder;

import java.util.Map;

/**
 * The XML of a UnionPay order message: the fields AlipayErrorMessages signs for the same kind
 * (3 launch, 7 submit), followed by the order's sign, inside an &lt;upomp&gt; element whose
 * "application" names the kind. Values are XML-escaped.
 */
public class UnionPayErrorMessages {

    public static String describe(PaymentOrder order, int kind) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<upomp application=\"")
                .append(kind == AlipayErrorMessages.KIND_SUBMIT ? "SubmitOrder.Req" : "LaunchPay.Req")
                .append("\" version=\"1.0.0\">");
        for (Map.Entry<String, String> field : AlipayErrorMessages.fields(order, kind).entrySet()) {
            element(xml, field.getKey(), field.getValue());
        }
        element(xml, "sign", order.getSign() == null ? "" : order.getSign());
        xml.append("</upomp>");
        return xml.toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<':
                    xml.append("&lt;");
                    break;
                case '>':
                    xml.append("&gt;");
                    break;
                case '&':
                    xml.append("&amp;");
                    break;
                case '"':
                    xml.append("&quot;");
                    break;
                default:
                    xml.append(c);
            }
        }
        xml.append("</").append(name).append('>');
    }
}
