// Stand-in for the Alipay SDK wrapper's PayResult: reads the result map Alipay hands back.
package apache.rio.kluas_third.alipay;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
