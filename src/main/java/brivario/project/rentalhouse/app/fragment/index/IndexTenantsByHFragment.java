/*
 * Groups the base class's oldCustomers into one GroupInfo per house name, adding each header to
 * customers the first time it is met, then refreshes the adapter and expands every group.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;

/**
 * 首页租客 按房源：one group per house, in house order, each listing its tenants.
 */
public class IndexTenantsByHFragment extends BaseIndexTenantsFragment {

    public IndexTenantsByHFragment() {
        groupType = 0;
    }

    @Override
    public void groupList() {
        super.groupList();
        Map<String, GroupInfo> groups = new HashMap<>();
        for (Customer customer : oldCustomers) {
            // Customers without a room or house, or with an empty house name, share one group with
            // an empty title; groups follow the order in which their first tenant appears.
            String houseName = customer.room != null && customer.room.house != null
                    ? customer.room.house.getHouseName() : null;
            if (TextUtils.isEmpty(houseName)) houseName = "";
            GroupInfo group = groups.get(houseName);
            if (group == null) {
                group = new GroupInfo(houseName);
                group.groupType = groupType;
                groups.put(houseName, group);
                customers.add(group);
            }
            group.addSubItem(customer);
        }
        adapter.notifyDataSetChanged();
        adapter.expandAll();
    }
}
