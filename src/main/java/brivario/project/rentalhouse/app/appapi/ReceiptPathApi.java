/*
 * Adds, updates or deletes a saved way of receiving payment. The path's id decides the call: 0
 * selects the add URL with an empty ReceiptPathId, and any other id selects the update URL.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.Map;

import brivario.project.rentalhouse.app.entity.ReceiptPath;

/**
 * 常用收款方式
 */
public class ReceiptPathApi extends BaseApi {

    /** A path with id 0 is new: the server gives its ReceiptPathId. */
    public static AppApiResponse pathAddOrUpdate(ReceiptPath receiptPath) {
        boolean add = receiptPath.getReceiptPathId() == 0;
        Map<String, Object> p = putAll(add ? params("ReceiptPathId", "") : params(), receiptPath);
        return post(add ? URL_ADD_RECEIPT_PATH : URL_UPD_RECEIPT_PATH, p);
    }

    public static AppApiResponse pathDel(Object receiptPathId) {
        return post(URL_DEL_RECEIPT_PATH, "ReceiptPathId", receiptPathId);
    }
}
