package cn.welsadex.pay.result;

/**
 * The answer of the Alipay SDK's pay call, a text of the form
 * "resultStatus={9000};memo={...};result={...}". 9000 means paid.
 */
public class PayResult {

    private final String rawResult;
    private int resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Reads the status and the memo; a field that is missing stays empty, and a status that is missing
     * or not a number reads as 0.
     */
    public void parse() {
        resultStatus = 0;
        memo = "";
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = unwrap(part.substring(eq + 1).trim());
            if ("resultStatus".equals(key)) {
                try {
                    resultStatus = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    resultStatus = 0;
                }
            } else if ("memo".equals(key)) {
                memo = value;
            }
        }
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    private static String unwrap(String value) {
        if (value.startsWith("{") && value.endsWith("}")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }
}
