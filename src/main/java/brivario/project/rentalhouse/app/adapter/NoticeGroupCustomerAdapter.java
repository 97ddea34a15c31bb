/*
 * Shows customers in expandable groups: type 0 rows are group headers with a check box and counts,
 * and type 1 rows are single customers under them. An order number of 99 marks an owner entry
 * rather than a tenant one, which changes the wording, how the location line is built and whether
 * the bind icon shows. The two flags given at construction decide whether rows are dimmed by
 * WeChat bind status or by a missing phone number. The selection helpers walk the same customers
 * list given to the base adapter.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.utils.Tools;

public class NoticeGroupCustomerAdapter extends ExpendAdapter {
    private List<Customer> customers;
    private android.content.Context context;
    ItemViewClick itemViewClick;
    private boolean isShowWxEnable;
    private boolean isShowSmsEnable;

    public NoticeGroupCustomerAdapter(android.content.Context cxt, List<Customer> customers, boolean isShowWxEnable, boolean isShowSmsEnable) {
        super(cxt, customers);
        this.addItemType(0, R.layout.item_notice_customer_group);
        this.addItemType(1, R.layout.item_quick_notice_group_customer);
        context = cxt;
        this.customers = customers;
        this.isShowWxEnable = isShowWxEnable;
        this.isShowSmsEnable = isShowSmsEnable;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        super.convert(helper, item);
        Customer bill = (Customer) item;
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_group_name, bill.getName());
                helper.setBackgroundRes(R.id.iv_arrow, bill.isExpend() ? R.drawable.up_arrow : R.drawable.down_arrow);
                helper.setChecked(R.id.cb_group, bill.isChecked());
                // The group check box only answers clicks while the group is expanded, and
                // collapsed groups have the listener removed so a recycled view cannot keep a
                // stale one.
                if (bill.isExpend()) {
                    helper.setOnClickListener(R.id.cb_group, (view) -> {
                        if (itemViewClick != null) {
                            itemViewClick.viewOnclick(view, helper.getAdapterPosition());
                        }
                    });
                } else {
                    helper.getView(R.id.cb_group).setOnClickListener(null);
                }
                // The count line is shown only when at least one sending channel is enabled.
                helper.setVisible(R.id.tv_group_num, isShowWxEnable || isShowSmsEnable);
                // Order number 99 marks an owner group; any other value counts tenants, as in
                // "共5个租客,可发送3个".
                if (bill.getOrderNum() != 99) {
                    helper.setText(R.id.tv_group_num, "共" + bill.getTotalCustomer() + "个租客,可发送" + bill.getPaymentNum() + "个");
                } else {
                    helper.setText(R.id.tv_group_num, "共" + bill.getTotalCustomer() + "个业主,可发送" + bill.getPaymentNum() + "个");
                }
                ConstraintLayout fl_content = (ConstraintLayout) helper.getView(R.id.fl_content);
                // The header height is fixed at 51dp, and db_status 1 adds a 10dp gap above it.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 51));
                params.setMargins(0, bill.getDb_status() == 1 ? Tools.dip2px(context, 10) : 0, 0, 0);
                fl_content.setLayoutParams(params);
                break;
            case 1:
                // The first character of the name serves as the avatar text, so the name must be
                // non-empty.
                helper.setText(R.id.iv_left_icon, bill.getName().substring(0, 1));
                helper.setText(R.id.tv_item_name, bill.getName());
                if (bill.getOrderNum() != 99) {
                    helper.setText(R.id.tv_item_hint, bill.room.house.getHouseName() + "-" + bill.room.getRoomName());
                } else {
                    String houseName = bill.room.house.getHouseName();
                    // An owner with no room name owns the whole building, so house "A" shows as
                    // "A整栋"; otherwise it shows as "A-101".
                    helper.setText(R.id.tv_item_hint, TextUtils.isEmpty(bill.room.getRoomName()) ? houseName + "整栋" : houseName + "-" + bill.room.getRoomName());
                }
                helper.setBackgroundRes(R.id.iv_bind, bill.getTenantBindStatus() == 1 ? R.drawable.bind_yes : R.drawable.bind_no);
                helper.setEnable(R.id.ck_ck, bill.isEnable());
                helper.setChecked(R.id.ck_ck, bill.isChecked());
                helper.setVisible(R.id.iv_bind, bill.getOrderNum() != 99);
                // If both flags are on, the SMS block runs last and its visibility and alpha
                // replace the WeChat ones; unusable rows are dimmed to 40%.
                if (isShowWxEnable) {
                    helper.setVisible(R.id.tv_send_status, bill.getTenantBindStatus() != 1);
                    helper.setAlpha(R.id.rl_content1, bill.getTenantBindStatus() != 1 ? 0.4f : 1f);
                }
                if (isShowSmsEnable) {
                    helper.setText(R.id.tv_send_status, "先填写租客手机号，才能发送短信通知");
                    helper.setVisible(R.id.tv_send_status, TextUtils.isEmpty(bill.getPhone()));
                    helper.setAlpha(R.id.rl_content1, TextUtils.isEmpty(bill.getPhone()) ? 0.4f : 1f);
                }
                break;
        }
    }

    /**
     * Only checked entries with node id 1 count, and each id is followed by a comma, so ids 5 and
     * 8 give "5,8,"; no selection gives an empty string.
     */
    public String getSelectsIds() {
        String lsCusIds = "";
        for (Customer customer : customers) {
            if (customer.isChecked() && customer.getNodeId() == 1) {
                lsCusIds += customer.getId() + ",";
            }
        }
        return lsCusIds;
    }

    /**
     * The id is an adapter position, as delivered by the click callback, and it is resolved to its
     * parent group. Every other group is unchecked along with all its children, the group found is
     * left as it is, and the view is then refreshed.
     */
    public void setOthersUnchecked(int id) {
        Customer currentCustomer = (Customer) findParentItem(id);
        for (Customer customer : customers) {
            if (currentCustomer.getId() != customer.getId()) {
                for (EntityBase base : (List<EntityBase>) customer.getChildren()) {
                    base.setChecked(false);
                }
                customer.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unchecks the groups flagged isNoticeSelSys and all their children; unlike setOthersUnchecked
     * it does not refresh the view.
     */
    public void setNotHouseGroupChecked() {
        for (Customer customer : customers) {
            if (customer.isNoticeSelSys) {
                for (EntityBase base : (List<EntityBase>) customer.getChildren()) {
                    base.setChecked(false);
                }
                customer.setChecked(false);
            }
        }
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    /**
     * Callback that receives the tapped group check box and its adapter position.
     */
    public interface ItemViewClick {
        void viewOnclick(View view, int id);
    }
}
