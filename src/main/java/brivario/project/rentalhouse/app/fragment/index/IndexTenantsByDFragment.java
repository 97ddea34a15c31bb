/*
 * Groups the base class's oldCustomers into one GroupInfo per move-in month, adding each header to
 * customers the first time it is met and expanding all groups afterwards.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;

/**
 * 首页租客 按入住时间：one group per month of moving in ("2024年05月"), newest first.
 */
public class IndexTenantsByDFragment extends BaseIndexTenantsFragment {

    public IndexTenantsByDFragment() {
        groupType = 1;
    }

    @Override
    public void groupList() {
        super.groupList();
        Map<String, GroupInfo> groups = new HashMap<>();
        for (Customer customer : oldCustomers) {
            String start = customer.getRentalStartDate();
            // Reads year and month by position, e.g. 2024-05-17 gives 2024年05月; dates that are
            // empty or shorter than 7 characters go to a group with an empty title.
            String month = !TextUtils.isEmpty(start) && start.length() >= 7
                    ? start.substring(0, 4) + "年" + start.substring(5, 7) + "月" : "";
            GroupInfo group = groups.get(month);
            if (group == null) {
                group = new GroupInfo(month);
                group.groupType = groupType;
                groups.put(month, group);
                customers.add(group);
            }
            group.addSubItem(customer);
        }
        adapter.notifyDataSetChanged();
        adapter.expandAll();
    }
}
