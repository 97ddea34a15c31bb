/*
 * Shows bills as selectable rows for batch printing. A boolean array parallel to the bill list
 * records which rows are ticked, and a running count tracks how many. setCheckedArray must be
 * called before the list is displayed or queried, because getView and the checked getters read
 * checkedArray, which starts null. After that, the owner toggles rows through setChecked or
 * setCheckedAll and reads the selection back as a bill list from getCheckList or as a
 * comma-separated id string from getCheckIds.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class BillBatchPrintAdapter extends BaseAdapter {

    /**
     * Kept by hand rather than recounted, so it stays right only if setChecked is called once for
     * each real change of state.
     */
    int checkNum = 0;//标记选中的个数
    private List<Bill> bills;
    /**
     * Sized to the bill list when created; if the bill list changes size, setCheckedArray must run
     * again.
     */
    private boolean[] checkedArray ;
    private Context mContext;

    public BillBatchPrintAdapter (Context context,List<Bill> bills){
        this.mContext = context;
        this.bills =  bills;
    }

    @Override
    public int getCount() {
        return bills != null ? bills.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return bills != null ? bills.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quick_batch_print,null);
            viewHolder.tv_item_time = (TextView) convertView.findViewById(R.id.tv_item_time);
            viewHolder.tv_item_name = (TextView)convertView.findViewById(R.id.tv_item_name);
            viewHolder.tv_item_money = (TextView)convertView.findViewById(R.id.tv_item_money);
            viewHolder.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
       //设置数据
        Bill bill = bills.get(position);
        // Each bill must carry its customer, that customer's room and the room's house, because
        // the row label reads through all three.
        Customer customer = bill.customer;
        Room room = customer.room;
        House house = room.house;
        if (checkedArray[position]){
           viewHolder.cb_select.setChecked(true);
        }else {
            viewHolder.cb_select.setChecked(false);
        }

        // The label reads house, room and customer name, joined by " - ".
        viewHolder.tv_item_name.setText(house.getHouseName()+" - "+room.getRoomName()+" - "+customer.getName());
        viewHolder.tv_item_time.setText(CalendarUtils.format1(bill.getRentDay())+" "+ mContext.getString(R.string.head_title_bill));
        viewHolder.tv_item_money.setText(AppUtils.doble2Str2(bill.getTotalMeoney()));
        return convertView;
    }

    /**
     * Clears every selection and the count, with the array sized to the current bill list.
     */
    public  void setCheckedArray(){
        checkedArray = new boolean[bills.size()];
        checkNum = 0;
    }

    public int getCheckNum(){
        return  checkNum;
    }
    /**
     * Adds or subtracts one per call without looking at the old value: ticking the same row twice
     * makes the count 2 while the array holds a single true.
     */
    public void setChecked(boolean isChecked,int position){
        checkedArray[position] = isChecked;
        if (isChecked){
            checkNum++;
        }else {
           checkNum--;
        }
    }

    /*获取position选中状态*/
    public boolean getChecked(int position){
        return checkedArray[position];
    }

    /*获取选中的账单List*/
    public List<Bill> getCheckList(){
        List<Bill> listResult = new ArrayList<>();
        // Walks positions in order, so the result keeps the list order.
        for (int i = 0;i < checkedArray.length;i++){
            if (checkedArray[i]){
                listResult.add(bills.get(i));
            }
        }
        return listResult;
    }
    /*获取选中账单Id，以逗号分隔，返回String*/
    public String getCheckIds(){
        // Ids are joined with commas and no trailing comma: checked bills with ids 5 and 9 give
        // "5,9", and no checked bills give an empty string.
        String billId = "";
        for (int i = 0;i < checkedArray.length;i++){
            if (checkedArray[i]){
                if (!billId.isEmpty()){
                    billId = billId + ",";
                }
                billId = billId + bills.get(i).getId();
            }
        }
        return billId;
    }

    public void setCheckedAll(boolean isAllCheck){
        // A null or empty bill list leaves the selection state untouched.
        if (bills == null || bills.size() == 0)
            return;
        if (!isAllCheck){
            // Clearing replaces the array with a new all-false one; selecting all fills the
            // existing array and sets the count to the number of bills.
            checkNum = 0;
            checkedArray = new boolean[bills.size()];
        }else {
            checkNum = bills.size();
            for (int i = 0; i < checkedArray.length; i++) {
                checkedArray[i] = true;
            }
        }

    }

    public class ViewHolder{
        private CheckBox cb_select;
        private TextView tv_item_time;
        private TextView tv_item_name;
        private TextView tv_item_money;

    }
}
