/*
 * Rebuilds the uncollected bills as groups keyed by house name: one group row with nodeId 0 per
 * house, with bill rows of nodeId 1 beneath it. It then refreshes the total and the adapter.
 * Unlike the date view, clearing bills get no group of their own.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Bill;

/**
 * 未收账单 按房源：the bills grouped by house, in the house order the query returns.
 */
public class BillUnCollectByHouseFragment extends BaseBillUnCollectFragment {

    public BillUnCollectByHouseFragment() {
        groupType = 1;
    }

    @Override
    public void groupBills() {
        super.groupBills();
        groupBills.clear();
        contentBills.clear();
        if (oldBills == null) return;
        Map<String, Bill> groupMap = new HashMap<>();
        for (Bill bill : oldBills) {
            // Prefers the house name reached through the bill's customer and room, and falls back
            // to the name stored on the bill.
            String houseName = bill.customer != null && bill.customer.room != null && bill.customer.room.house != null
                    ? bill.customer.room.house.getHouseName() : bill.getHouseName();
            // Bills with no house name all share one group with an empty title.
            if (TextUtils.isEmpty(houseName)) houseName = "";
            Bill group = groupMap.get(houseName);
            if (group == null) {
                group = new Bill();
                group.setNodeId(0);
                group.setKey(houseName);
                group.setHouseName(houseName);
                group.setStatus(R.drawable.wrap_round_bill_num_bg_default);
                groupMap.put(houseName, group);
                groupBills.add(group);
            }
            bill.setNodeId(1);
            bill.group = group;
            group.getChildren().add(bill);
            contentBills.add(bill);
        }
        bills.addAll(groupBills);
        calcTotalMoney();
        adapter.notifyDataSetChanged();
        adapterChange();
    }
}
