/*
 * A rent-reminder panel that inflates its layout into itself and registers seven child views with
 * the base click handler, so their ids reach the ViewClickListener. It shows a message, a room
 * line and a bill amount. setData fills those three texts, and the getters read them back from the
 * views, so callers get whatever is currently displayed.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.Room;

public class BillCzView extends BillBasePopView {

    /**
     * Assigned in initView during the base constructor; it has no initializer, so that value
     * survives.
     */
    private Context context;
    private TextView tv_cz_title;
    private TextView tv_cz_room;
    private TextView tv_cz_rent;
    public NoticeTemplet noticeTemplet;

    public BillCzView(Context context) {
        super(context);
    }

    public BillCzView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        this.context = context;

        // Attaching to this makes the panel itself the parent of the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_bill_cz, this, true);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        View ll_bill_gzh_cz = findViewById(R.id.ll_bill_gzh_cz);
        View ll_bill_phone_cz = findViewById(R.id.ll_bill_phone_cz);
        View ll_bill_sendSms_cz = findViewById(R.id.ll_bill_sendSms_cz);
        View ll_bill_sendWx_cz = findViewById(R.id.ll_bill_sendWx_cz);
        LinearLayout ll_top = findViewById(R.id.ll_top);
        LinearLayout ll_template = findViewById(R.id.ll_template);
        LinearLayout ll_bill_phone_copy = findViewById(R.id.ll_bill_phone_copy);
        TextView tv_bill_send_cancel = (TextView) findViewById( R.id.tv_bill_send_cancel);
        tv_cz_title = (TextView) findViewById(R.id.tv_cz_title);
        tv_cz_room = (TextView) findViewById(R.id.tv_cz_room);
        tv_cz_rent = (TextView) findViewById(R.id.tv_cz_rent);

        ll_top.setVisibility(View.VISIBLE);

        ll_bill_gzh_cz.setOnClickListener(this);
        ll_bill_phone_cz.setOnClickListener(this);
        ll_bill_sendSms_cz.setOnClickListener(this);
        ll_bill_sendWx_cz.setOnClickListener(this);
        tv_bill_send_cancel.setOnClickListener(this);
        ll_template.setOnClickListener(this);
        ll_bill_phone_copy.setOnClickListener(this);

        tv_title.setText(R.string.text_bill_phone_urge_rental);
    }

    public void setData(House house, Room room, Customer cus, Bill bill){
        // Refreshes the message first, then joins the names; house "A", room "101" and customer
        // "C" give "A - 101 - C". The amount line wraps the doble2Str2 form of the bill total
        // between a fixed prefix and "元".
        updMsg();
        tv_cz_room.setText(house.getHouseName() + " - " + room.getRoomName() + " - " + cus.getName());
        tv_cz_rent.setText("账单金额：" + AppUtils.doble2Str2(bill.getTotalMeoney()) + "元");
    }

    public void updMsg(){
        // Starts from the string resource and swaps in the content of the template titled "催租通知"
        // when one exists; the lookup result, or null, stays in noticeTemplet for
        // getNoticeTemplet.
        String str = context.getString(R.string.text_bill_sms_rental);
        noticeTemplet = NoticeTempletDao.getByTitle("催租通知");
        if(noticeTemplet != null){
            str = noticeTemplet.getContent();
        }
        tv_cz_title.setText(str);
    }

    public String getCzTitle(){
        return tv_cz_title.getText().toString();
    }

    public String getCzRoom(){
        return tv_cz_room.getText().toString();
    }

    public String getCzRent(){
        return tv_cz_rent.getText().toString();
    }

    public NoticeTemplet getNoticeTemplet() {
        return noticeTemplet;
    }
}
