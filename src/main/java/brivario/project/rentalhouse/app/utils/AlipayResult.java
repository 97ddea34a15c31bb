/*
 * Holds the resultStatus entry of an Alipay result map; a null map or a missing key leaves it
 * null.
 */
package brivario.project.rentalhouse.app.utils;

import java.util.Map;

/**
 * 支付宝支付结果（PayTask.payV2 返回的 Map）：resultStatus 9000 为成功，8000 为处理中
 */
public class AlipayResult {

    private String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }

}
