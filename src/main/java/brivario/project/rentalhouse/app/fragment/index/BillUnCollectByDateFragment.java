/*
 * Rebuilds the uncollected-bill list as a two-level tree from oldBills: group rows with nodeId 0,
 * and bill rows with nodeId 1 that point back to their group. Clearing bills share one group.
 * Every other bill goes to a group chosen by the whole days between its rent day and today, found
 * by group name in a map. The finished groups go into bills, then the total is recalculated and
 * the adapter refreshed.
 */
package brivario.project.rentalhouse.app.fragment.index;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * 未收账单 按日期：clearing bills first, then the bills grouped by how far their rent day is from
 * today (overdue, today, within 7 days, 30 days, 3 months, half a year, a year, later). The
 * badge of a group is red when overdue, orange for today and green within a week.
 */
public class BillUnCollectByDateFragment extends BaseBillUnCollectFragment {

    public BillUnCollectByDateFragment() {
        // Selects date grouping in the base class; the house view uses 1.
        groupType = 0;
    }

    @Override
    public void groupBills() {
        super.groupBills();
        groupBills.clear();
        contentBills.clear();
        // With no bills loaded, the group lists stay empty and the method returns before the total
        // and adapter updates.
        if (oldBills == null) return;
        Map<String, Bill> groupMap = new HashMap<>();
        Bill cleanGroup = null;
        long today = CalendarUtils.formatDate(CalendarUtils.getCurrentDate());
        for (Bill bill : oldBills) {
            Bill group;
            if (bill.getBillType() == Bill.cleanBill_type) {
                if (cleanGroup == null) {
                    cleanGroup = newGroup(getString(R.string.title_activity_clear_bill),
                            R.drawable.wrap_round_bill_num_bg_red);
                }
                group = cleanGroup;
            } else {
                // Divides the milliseconds by 86,400,000 per day. A rent day 10 days ahead gives
                // 10 and lands in the 30-day group with the default badge; 3 days past gives -3
                // and lands in the overdue group.
                long diffDay = (CalendarUtils.formatDate(bill.getRentDay()) - today) / (1000 * 60 * 60 * 24);
                String name;
                int badge = R.drawable.wrap_round_bill_num_bg_default;
                if (diffDay < 0) {
                    name = getString(R.string.text_onwer_billtimeout);
                    badge = R.drawable.wrap_round_bill_num_bg_red;
                } else if (diffDay == 0) {
                    name = getString(R.string.text_bill_today);
                    badge = R.drawable.wrap_round_bill_num_bg_orange;
                } else if (diffDay <= 7) {
                    name = getString(R.string.text_onwer_billtime7);
                    badge = R.drawable.wrap_round_bill_num_bg_green;
                } else if (diffDay <= 30) {
                    name = getString(R.string.text_onwer_billtime30);
                } else if (diffDay <= 90) {
                    name = getString(R.string.text_onwer_billtime3moth);
                } else if (diffDay <= 180) {
                    name = getString(R.string.text_onwer_billtimehalfyear);
                } else if (diffDay <= 365) {
                    name = getString(R.string.text_onwer_billtimeyearin);
                } else {
                    name = getString(R.string.text_onwer_billtimeyearout);
                }
                // Groups are keyed by their display name and appended in the order their first
                // bill appears, not by distance in time.
                group = groupMap.get(name);
                if (group == null) {
                    group = newGroup(name, badge);
                    groupMap.put(name, group);
                    groupBills.add(group);
                }
            }
            bill.setNodeId(1);
            bill.group = group;
            group.getChildren().add(bill);
            contentBills.add(bill);
        }
        // The clearing group is added last but at index 0, so it heads the list wherever its first
        // bill was.
        if (cleanGroup != null) groupBills.add(0, cleanGroup);
        bills.addAll(groupBills);
        calcTotalMoney();
        adapter.notifyDataSetChanged();
        adapterChange();
    }

    private Bill newGroup(String name, int badge) {
        Bill group = new Bill();
        group.setNodeId(0);
        group.setKey(name);
        // For a group row, status carries the badge drawable id.
        group.setStatus(badge);
        return group;
    }
}
