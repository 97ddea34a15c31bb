/*
 * Sends a bill's cost calculation. The request carries the bill's id with the caller's results,
 * cost settings and cost items, each list serialized as a JSON array under its own key.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.List;

import brivario.project.rentalhouse.app.activity.house.BillReadingActivity.BillCalculateCostsResult;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;

/**
 * 账单费用计算
 */
public class CustomerBillCostApi extends BaseApi {

    public static AppApiResponse billCalculateCosts(List<BillCalculateCostsResult> results, Bill bill,
                                                    List<CalculateCostsSet> sets, List<CustomerBillCostItem> items) {
        // Only the id is taken from bill; its fees and fields are not sent.
        return post(URL_BILL_CALCULATE, "BillId", bill.getId(), "Results", jsonList(results),
                "CostsSets", jsonList(sets), "CostItems", jsonList(items));
    }
}
