/*
 * Binds a two-level customer list through ExpendAdapter. View type 0 rows are groups showing a
 * name and a checkbox. Type 1 rows are single customers showing an initial, a house-room hint, a
 * bind icon and a checkbox. The list given to the constructor is kept as customers, so the checked
 * flags on those Customer objects are what getSelectsIds reads back and what checkOthers clears
 * before it redraws.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;

public class NoticeGroupUpdCustomerAdapter extends ExpendAdapter {

    private List<Customer> customers;

    public NoticeGroupUpdCustomerAdapter(Context context,List<Customer> data) {
        super(context,data);
        // Type numbers 0 and 1 pair each layout with a case in convert's switch, so the two must
        // stay in step.
        addItemType(0, R.layout.item_notice_customer_group);
        addItemType(1, R.layout.item_quick_notice_group_customer);
        this.customers = data;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        super.convert(helper, item);
        // Both group and child items are cast to Customer, so every entry at either level must be
        // a Customer.
        final Customer customer = (Customer) item;
        switch (helper.getItemViewType()) {

            case 0:
                helper.setText(R.id.tv_group_name,customer.getName());
                helper.setVisible(R.id.iv_arrow,false);
                helper.setChecked(R.id.cb_group,customer.isChecked());

                break;
            case 1:
                // substring(0,1) takes the first character as the avatar text, so an empty name
                // throws StringIndexOutOfBoundsException.
                helper.setText(R.id.iv_left_icon,customer.getName().substring(0,1));
                helper.setText(R.id.tv_item_name,customer.getName());
                // room and room.house must both be non-null for a child row, or this line throws.
                helper.setText(R.id.tv_item_hint,customer.room.house.getHouseName()+"-"+customer.room.getRoomName());
                // A bind status of 1 shows bind_yes, and any other value shows bind_no.
                helper.setBackgroundRes(R.id.iv_bind,customer.getTenantBindStatus()==1?R.drawable.bind_yes : R.drawable.bind_no);
                helper.setEnable(R.id.ck_ck,customer.isEnable());
                helper.setChecked(R.id.ck_ck, customer.isChecked());

                break;

        }
    }

    /**
     * Walks only the top-level customers list and joins the ids of checked entries whose nodeId is
     * 1, leaving a trailing comma. For example, checked ids 3 and 7 give "3,7,", and no match
     * gives an empty string.
     */
    public String getSelectsIds(){
        String result="";
        for (Customer customer: customers) {
            if (customer.isChecked()&& customer.getNodeId()==1){
                result = result+customer.getId()+",";
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void checkOthers(int fatherPosition){
        //取消当前父类之外的其他父类及其子项的选中
        Customer parent = (Customer) findParentItem(fatherPosition);
        for (Customer temp:customers) {
            if (parent.getId()!=temp.getId()){
                for (EntityBase cus:(List<EntityBase>) temp.getChildren()){
                    cus.setChecked(false);
                    temp.setChecked(false);
                }
            }
        }
        // Redraws every row so the cleared checkboxes show at once.
        notifyDataSetChanged();
    }

    ItemViewClick itemViewClick;

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick{
        public void viewOnclick(View view, Customer customer, int position);
    }
}
