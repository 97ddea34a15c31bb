/*
 * Sends account book and reason requests through BaseApi's post helpers and returns the raw server
 * answer. A book is posted as its plain fields, laid flat in the form by putAll. The FeeId key is
 * put in the form first, and putAll skips keys already present, so the book's own FeeId field
 * cannot replace that value.
 */
package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.AbookReason;
import brivario.project.rentalhouse.app.entity.AccountBook;

/**
 * 账本与常用事由。账本在服务器上以 FeeId 标识。
 */
public class AbookApi extends BaseApi {

    public static AppApiResponse addABook(AccountBook book) {
        // An empty FeeId asks the server to create the book.
        return post(URL_ADD_ABOOK, putAll(params("FeeId", ""), book));
    }

    public static AppApiResponse updateAbook(AccountBook book) {
        // An update names the book by its own id as FeeId.
        return post(URL_UPDATE_ABOOK, putAll(params("FeeId", book.getId()), book));
    }

    public static AppApiResponse deleteCredit(AccountBook book) {
        // Only the FeeId is sent to delete a book.
        return post(URL_DELETE_ABOOK, "FeeId", book.getId());
    }

    /**
     * Finishes a book. The answer's FeeId is the id of the next book, ArrearBill_FeeId that of
     * the arrears book.
     */
    public static AppApiResponse abookToAccount(AccountBook book, AccountBook next, String version) {
        // This changes the caller's book before it is sent, so the flag also goes into the form
        // through putAll.
        book.setToAccount(1); // the callers' AbookDao.toAccount writes this column
        // The next book goes in as one nested JSON object of its plain fields, with an empty FeeId
        // so the server assigns it one.
        Map<String, Object> p = params("ToAccountFeeId", book.getId(), "DataVersion", version,
                "FeeId", "", "NextAccountBook", json(next));
        // The arrears entries are added only when the book has an arrears book.
        if (book.getArrearBook() != null) {
            p.put("ArrearBill_FeeId", "");
            p.put("ArrearBook", json(book.getArrearBook()));
        }
        return post(URL_TO_ACCOUNT_ABOOK, putAll(p, book));
    }

    /** Sends the book to its tenant; the answer holds one send result. */
    public static AppApiResponse sendBatch(Object feeId) {
        JsonObject bill = new JsonObject();
        // The id is sent as text inside a one-element Bills array.
        bill.addProperty("FeeId", String.valueOf(feeId));
        JsonArray bills = new JsonArray();
        bills.add(bill);
        return post(URL_SENT_BILL_ZKLQ, "Bills", bills);
    }

    public static AppApiResponse getABookReasons(int type) {
        return post(URL_GET_ABOOK_REASONS, "Type", type);
    }

    public static AppApiResponse addABookReason(String reasonName, int type) {
        // An empty ReasonId creates a new reason.
        return post(URL_ADD_ABOOK_REASONS, "ReasonId", "", "ReasonName", reasonName, "Type", type);
    }

    public static AppApiResponse updABookReason(Object reasonName, Object reasonId) {
        return post(URL_UPD_ABOOK_REASONS, "ReasonId", reasonId, "ReasonName", reasonName);
    }

    public static AppApiResponse delABookReason(Object reasonId) {
        return post(URL_DEL_ABOOK_REASONS, "ReasonId", reasonId);
    }

    public static AppApiResponse sortABookReason(List<AbookReason> reasons) {
        StringBuilder ids = new StringBuilder();
        for (AbookReason r : reasons) {
            // Ids are joined with commas in list order, so reasons 3, 7 and 5 send "3,7,5". An
            // empty list sends an empty string.
            ids.append(ids.length() == 0 ? "" : ",").append(r.getReasonId());
        }
        return post(URL_SORT_ABOOK_REASONS, "ReasonIds", ids.toString());
    }
}
