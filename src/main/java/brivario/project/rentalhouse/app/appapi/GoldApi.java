/*
 * Wraps the gold coin calls: account info and alerts, free trial, purchase info, placing and
 * cancelling orders, and paging through trades and gold logs. Each method builds its keys with
 * params and hands them to post; only parseTrade reads an answer.
 */
package brivario.project.rentalhouse.app.appapi;

import brivario.project.rentalhouse.app.entity.AccountPay;
import brivario.project.rentalhouse.app.entity.Trade;

/**
 * 金币：账户信息、购买、订单
 */
public class GoldApi extends BaseApi {

    public static AppApiResponse getGoldInfo() {
        return post(URL_GET_GOLD_INFO, params());
    }

    public static AppApiResponse GetGoldAlert() {
        return post(URL_GET_GOLD_ALERT, params());
    }

    public static AppApiResponse FreeTrial() {
        return post(URL_FREE_TRAIL, params());
    }

    public static AppApiResponse getPurchaseInfo(int path) {
        return post(URL_GET_PURCHASEINFO, "Path", path);
    }

    public static AppApiResponse newOrder(AccountPay accountPay) {
        return post(URL_NEW_ORDER, putAll(params(), accountPay));
    }

    public static AppApiResponse cancelOrder(int tradeId, String reason) {
        return post(URL_CANCEL_ORDER, "TradeId", tradeId, "Reason", reason);
    }

    public static AppApiResponse getTrade(int tradeId) {
        return post(URL_GET_TRADE, "TradeId", tradeId);
    }

    public static Trade parseTrade(String content) {
        // Reads the answer's Trade value as a string and builds the trade from it through
        // Trade.objectFromData.
        return Trade.objectFromData(str(body(content), "Trade"));
    }

    public static AppApiResponse getTrades(int pageIndex) {
        return post(URL_GET_TRADES, "PageIndex", pageIndex);
    }

    public static AppApiResponse getGoldLogs(int pageIndex) {
        return post(URL_GET_GOLD_LOGS, "PageIndex", pageIndex);
    }
}
