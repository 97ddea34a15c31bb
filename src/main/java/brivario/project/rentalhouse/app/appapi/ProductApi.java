/*
 * Builds the calls for the service shop: listing products, placing an order, and reading,
 * cancelling or listing trades. newProductOrder sends the product as one nested object beside the
 * payment's own fields.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.Map;

import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.entity.ProductPay;

/**
 * 周边服务商品与订单
 */
public class ProductApi extends BaseApi {

    public static AppApiResponse GetProducts() {
        return post(URL_GET_PRODUCTS, params());
    }

    public static AppApiResponse newProductOrder(Product product, ProductPay productPay) {
        Map<String, Object> p = params("Product", json(product));
        return post(URL_NEW_PRODUCT_ORDER, putAll(p, productPay));
    }

    public static AppApiResponse getTrade(int productTradeId) {
        return post(URL_GET_PRODUCT_TRADE, "ProductTradeId", productTradeId);
    }

    /**
     * The trade is named by its numeric ProductTradeId, and the reason goes with it as text.
     */
    public static AppApiResponse cancelOrder(int productTradeId, String reason) {
        return post(URL_CANCEL_PRODUCT_ORDER, "ProductTradeId", productTradeId, "Reason", reason);
    }

    public static AppApiResponse getProductTrades() {
        return post(URL_GET_PRODUCT_TRADES, params());
    }
}
