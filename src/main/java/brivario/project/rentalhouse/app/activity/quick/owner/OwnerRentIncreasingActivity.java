/*
 * Shows and edits a chain of scheduled rent changes, each raising or lowering the rent by a fixed
 * amount or a percentage on a given date, starting from the original rent passed in the intent.
 * initData inflates one row per incoming OwnerRentIP through addItem, which stores a ViewHolder in
 * viewHolderList and attaches the row's listeners. Any edit calls changeMoney, which recomputes
 * that row's resulting rent and carries it forward through the later pending rows. Each row's
 * tv_rent_time tag holds its current list position, and changeMoney rewrites the tags after
 * deletions. save reads the computed rents back from the rows, rejects negative ones and returns
 * the list as the activity result.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class OwnerRentIncreasingActivity extends BaseActivity implements View.OnClickListener {
        LinearLayout ll_content;
    LinearLayout ll_add_increasing;
    //from=0表示可操作,from=1表示不可操作
    int from = 0;
    /**
     * Original rent. It is shown at the top, used as the base for the first pending row, and used
     * as the base for any pending row whose previous row is not pending.
     */
    double rent = 0;

    TextView tv_customer_rent_original;

    /**
     * Entries received from the caller. This may be null, and then no rows are built.
     */
    List<OwnerRentIP> rentIPList = null;
    /**
     * Start date. The first new row defaults to one year after it, and it is the earliest date the
     * first row's date picker allows.
     */
    String rentDay = null;

    private Context mContext;

    /**
     * One holder per row, in display order. A row's position here must equal the integer in its
     * tv_rent_time tag, because every listener finds its row through that tag.
     */
    List<ViewHolder> viewHolderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_rent_increasing);
        mContext = this;
        // The extras are read before initView and initData: initView checks from, and initData
        // needs rent and rentIPList.
        from = getIntent().getIntExtra("from", 0);
        rentDay = getIntent().getStringExtra("rentDay");
        rent = getIntent().getDoubleExtra("rent",0);
        rentIPList = (List<OwnerRentIP>) getIntent().getSerializableExtra("rentIPList");
        initHead();
        initView();
        initData();

        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_rent_increasing);
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    void initView() {
        tv_customer_rent_original = (TextView) findViewById(R.id.tv_customer_rent_original);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_add_increasing = (LinearLayout) findViewById(R.id.ll_add_increasing);
        ll_add_increasing.setOnClickListener(this);

        if (from == 1) {
            btn_head_right.setVisibility(View.GONE);
            ll_add_increasing.setVisibility(View.GONE);
        }
    }

    void initData() {
        tv_customer_rent_original.setText(AppUtils.doble2Str2(rent));
        if (rentIPList == null) {
            return;
        }
        for (int index = 0; index < rentIPList.size(); index++) {
            OwnerRentIP ip = rentIPList.get(index);
            addItem(ip, index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            // The save button is hidden when from is 1, so save is only reached in editable mode.
            case R.id.btn_head_right:
                save();
                break;
            case R.id.ll_add_increasing:
                // A new row is always pending (isRemind 1). With no rows and rent 1000, it gets
                // rentDay plus one year and an amount of 100, which is 10% of the original rent.
                // Otherwise it copies the last row's entered value and takes that row's date plus
                // one year.
                OwnerRentIP ip = new OwnerRentIP();
                ip.setIsRemind(1);
                int size = viewHolderList.size();
                if (size == 0) {
                    ip.setiPDate(CalendarUtils.addYear(rentDay, 1));
                    ip.setiPMoney(rent * 0.1);
                } else {
                    ip.setiPDate(CalendarUtils.addYear(viewHolderList.get(size - 1).tv_rent_time.getText().toString(), 1));
                    ip.setiPMoney(viewHolderList.get(size - 1).et_customer_changvalue.getDouble());
                }
                addItem(ip, size);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates and wires one row for ip at position index, then appends it to ll_content. Rows
     * with isRemind 1 are pending and editable. Any other value gives a fixed row (2 marks it as
     * already adjusted) whose resulting rent is the stored getRent() value.
     */
    void addItem(OwnerRentIP ip, int index) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rentIP = ip;
        View view = LayoutInflater.from(this).inflate(R.layout.item_customer_rent_increasing, null);
        TextView tv_change_type = view.findViewById(R.id.tv_change_type);
        RadioGroup rg_change_type = view.findViewById(R.id.rg_change_type);
        RadioGroup rg_raise_type = view.findViewById(R.id.rg_raise_type);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
        TextView tv_raise_type = view.findViewById(R.id.tv_raise_type);
        TextView tv_percent = view.findViewById(R.id.tv_percent);
        ImageView iv_delete = view.findViewById(R.id.iv_delete);
        LinearLayout ll_rent_time = view.findViewById(R.id.ll_rent_time);
        TextView tv_rent_time = view.findViewById(R.id.tv_rent_time);
        ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        DecimalLimit2EditText et_customer_changvalue = view.findViewById(R.id.et_customer_changvalue);
        TextView tv_rent = view.findViewById(R.id.tv_rent);
        viewHolder.tv_title = tv_title;
        viewHolder.tv_rent_time = tv_rent_time;
        // The position goes into a tag rather than being captured in the lambdas, because deleting
        // an earlier row shifts this row's position and changeMoney rewrites the tag.
        viewHolder.tv_rent_time.setTag(index);
        viewHolder.et_customer_changvalue = et_customer_changvalue;
        viewHolder.rg_change_type = rg_change_type;
        viewHolder.rg_raise_type = rg_raise_type;
        viewHolder.tv_rent = tv_rent;
        viewHolderList.add(viewHolder);
        tv_rent_time.setText(ip.getiPDate());
        // The stored money is signed. The field shows its absolute value, and the sign decides
        // rise or reduce. save turns the pair back into a signed value.
        et_customer_changvalue.setText(AppUtils.doble2Str2(Math.abs(ip.getiPMoney())));
        ip.setIsRise(ip.getiPMoney() >= 0);
        rg_change_type.check(ip.getIsRise() ? R.id.rb_rise : R.id.rb_reduce);
        rg_raise_type.check(ip.getIsScale() == 0 ? R.id.rb_money : R.id.rb_scale);
        tv_change_type.setText("");
        tv_raise_type.setText("");
        if(ip.getIsRemind()!=1){
            if(ip.getIsRemind()==2){
                tv_status.setText("已调整");
                tv_status.setTextColor(getResources().getColor(R.color.color_complete));
            }else {//0是未调整
                tv_status.setText("");
                tv_status.setTextColor(getResources().getColor(R.color.GrayLight2));
                tv_status.setText("未调整");
            }

            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            et_customer_changvalue.setEnabled(false);
            iv_arrow.setVisibility(View.GONE);
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(ip.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(ip.getIsScale() == 0 ? "按金额" : "按比例");
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
            tv_rent.setText("调整为" + AppUtils.doble2Str2(ip.getRent()));
        }else{
            tv_status.setText("待调整");
            tv_status.setTextColor(getResources().getColor(R.color.text_money_color));
            // The base is the previous row's displayed result when that row is pending, and
            // otherwise the original rent.
            double nowIncrease = 0;
            if (index != 0) {
                if(viewHolderList.get(index-1).rentIP.getIsRemind()==1){
                    nowIncrease = getRent(viewHolderList.get(index-1));
                }else{
                    nowIncrease = rent;
                }
            }else {
                nowIncrease = rent;
            }
            double iPMoney = Math.abs(ip.getiPMoney());
            if (ip.getIsScale() == 1) {
                // A percentage value applies to the base. For example, 5 on a base of 1000 gives
                // 50, so a rise shows 1050.
                iPMoney = iPMoney/100 * nowIncrease;
            }
            tv_rent.setText("调整为" + AppUtils.doble2Str2(viewHolder.rentIP.getIsRise() ? nowIncrease + iPMoney : nowIncrease - iPMoney));
            ll_rent_time.setOnClickListener(v -> {
                showDateDialog(tv_rent_time);
            });
            rg_change_type.setOnCheckedChangeListener((radioGroup, checkId) -> {
                if (checkId == R.id.rb_rise) {
                    viewHolder.rentIP.setIsRise(true);
                } else {
                    viewHolder.rentIP.setIsRise(false);
                }
                // Changing direction or type recomputes this row and every pending row after it.
                changeMoney(Integer.parseInt(tv_rent_time.getTag().toString()));
            });

            rg_raise_type.setOnCheckedChangeListener((radioGroup, checkId) -> {
                if (checkId == R.id.rb_money) {
                    viewHolder.rentIP.setIsScale(0);
                } else {
                    viewHolder.rentIP.setIsScale(1);
                }
                changeMoney(Integer.parseInt(tv_rent_time.getTag().toString()));
            });
        }
        tv_title.setText("租金调整提醒" + (index+1));

        iv_delete.setOnClickListener(v -> {
            new CustomDialog.Builder(OwnerRentIncreasingActivity.this)
                    .setTitle(R.string.dlg_title_cancel)
                    .setMessage(R.string.text_delete_increasing)
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                        // The view is removed before delete runs, so ll_content and viewHolderList
                        // lose the same row.
                        ll_content.removeView(view);
                        delete(Integer.parseInt(tv_rent_time.getTag().toString()));
                    }).create().show();
        });
        et_customer_changvalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int index = Integer.parseInt(tv_rent_time.getTag().toString());
                changeMoney(index);
            }
        });

        ll_content.addView(view);
        // Read-only mode locks every row: date picking is cleared, deleting and editing are
        // disabled, and the radio choices are replaced by text labels.
        if (from == 1) {
            ll_rent_time.setOnClickListener(null);
            iv_delete.setVisibility(View.GONE);
            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            iv_arrow.setVisibility(View.GONE);
            et_customer_changvalue.setEnabled(false);
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
            if (ip.getIsScale() == 1) {
                tv_percent.setVisibility(View.VISIBLE);
            }
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(ip.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(ip.getIsScale() == 0 ? "按金额" : "按比例");
            tv_status.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Recomputes the row at index and the rows after it, and renumbers titles and tags from index
     * on. A pending row starts from the same base that addItem uses. Each later pending row then
     * builds on the running total t. For example, a base of 1000 with +100 gives 1100, and a
     * following row of 10% gives 1210. If the row at index is not pending, t stays 0 and the loop
     * below only renumbers.
     */
    void changeMoney(int index) {
        ViewHolder viewHolder = viewHolderList.get(index);
        viewHolder.tv_title.setText("租金调整提醒" + (index + 1));
        viewHolder.tv_rent_time.setTag(index);
        int isRemind = viewHolder.rentIP.getIsRemind();
        double nowIncrease = 0;
        double iPMoney = 0;
        double t = 0;
        if (isRemind==1) {
            if (index != 0) {
                if(viewHolderList.get(index-1).rentIP.getIsRemind()==1){
                    nowIncrease = getRent(viewHolderList.get(index-1));
                }else{
                    nowIncrease = rent;
                }
            }else{
                nowIncrease = rent;
            }
            iPMoney = viewHolder.et_customer_changvalue.getDouble();
            if (viewHolder.rentIP.getIsScale() == 1) {
                iPMoney = iPMoney * nowIncrease / 100;
            }
            double changeMovney = viewHolder.rentIP.getIsRise() ? nowIncrease + iPMoney : nowIncrease - iPMoney;
            viewHolder.tv_rent.setText("调整为" + AppUtils.doble2Str2(changeMovney));
            t = changeMovney;
        }

        // The last row has no followers to renumber or recompute.
        if (index == viewHolderList.size() - 1) {
            return;
        }
        // once an item that is not pending is reached, the following amounts are no longer recalculated
        for (int i = index + 1; i < viewHolderList.size(); i++) {
            ViewHolder VH = viewHolderList.get(i);
            VH.tv_rent_time.setTag(i);
            VH.tv_title.setText("租金调整提醒" + (i + 1));
            if(VH.rentIP.getIsRemind()!=1){
                // Once set to 2, isRemind stays non-pending, so every row after this one is
                // skipped as well.
                isRemind = 2;
            }
            if (isRemind != 1) {
                continue;
            }
            double temp = VH.et_customer_changvalue.getDouble();
            if (VH.rentIP.getIsScale() == 1) {
                // A percentage here uses the running total t from the previous row, not the
                // original rent.
                temp = temp * t / 100;
            }
            double changeMovney = VH.rentIP.getIsRise() ? t + temp : t - temp;
            VH.tv_rent.setText("调整为" + AppUtils.doble2Str2(changeMovney));
            t = changeMovney;
        }
    }

    /**
     * Drops the holder at index. If that was the last row, no rows follow and nothing changes.
     * Otherwise the row that moved into index is recomputed against its new predecessor, and its
     * tags and titles are shifted down by one along with the rest.
     */
    void delete(int index) {
        viewHolderList.remove(index);

        if (index - 1 == viewHolderList.size() - 1) {
            return;
        }
        changeMoney(index);
    }

    /**
     * Limits the picker so dates stay strictly increasing across rows. The earliest date is the
     * day after the previous row's date, or rentDay for the first row. The latest date is the day
     * before the next row's date, and the last row has no upper limit.
     */
    void showDateDialog(TextView tv_rent_time) {
        int index = Integer.parseInt(tv_rent_time.getTag().toString());
        String endTime = null;
        if (index < viewHolderList.size() - 1) {
            endTime = viewHolderList.get(index + 1).tv_rent_time.getText().toString();
            if (!StringUtils.isEmpty(endTime)) {
                endTime = CalendarUtils.addDay(endTime, -1);
            }
        }
        String startTime = rentDay;
        if (index != 0) {
            startTime = viewHolderList.get(index - 1).tv_rent_time.getText().toString();
            if (!StringUtils.isEmpty(startTime)) {
                startTime = CalendarUtils.addDay(startTime, 1);
            }
        }
        DialogUtils.showDataDialog(mContext, tv_rent_time, R.string.text_raise_rent_time, 0, startTime, endTime, null);
    }

    void save() {
        // Repeated taps in quick succession are ignored, so the result is not built and the
        // activity is not finished twice.
        if (AppUtils.isFastDoubleClick())
            return;
        List<OwnerRentIP> saveList = new ArrayList<>();
        for (int i = 0; i < viewHolderList.size(); i++) {
            ViewHolder viewHolder = viewHolderList.get(i);
            String time = viewHolder.tv_rent_time.getText().toString();
            double money = viewHolder.et_customer_changvalue.getDouble();
            // This local shadows the field. It holds the row's resulting rent as parsed from its
            // displayed text, which includes fixed rows showing their stored rent.
            double rent = getRent(viewHolder);
            // The first row with a negative result stops the save with a tip dialog. No entries
            // are updated up to that point, so nothing is returned.
            if (rent < 0) {
                DialogUtils.showTipDialog(mContext, "操作确认", "租金调整设置" + (i + 1) + "会导致租金为负数,请重新设置租金调整", R.string.text_return_upd, null);
                return;
            }
            viewHolder.rentIP.setiPDate(time);
            // The sign records the direction: positive for a rise and negative for a reduction.
            // addItem reads it the same way when the list comes back.
            viewHolder.rentIP.setiPMoney(viewHolder.rentIP.getIsRise() ? money : -money);
            viewHolder.rentIP.setRent(rent);
            saveList.add(viewHolder.rentIP);
        }
        Intent intent = new Intent();
        intent.putExtra("rentIPList", (ArrayList<OwnerRentIP>) saveList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every tv_rent text is a three-character prefix followed by the formatted amount. This strips
     * the prefix and parses the rest, so the text shown is the only place a row's computed rent is
     * held.
     */
    private double getRent(ViewHolder viewHolder) {
        return AppUtils.str2Float2(viewHolder.tv_rent.getText().toString().substring(3));
    }

    /**
     * Keeps the views a row needs for recalculation and saving, together with the entry those
     * views edit. rentIP is updated directly by the radio listeners and is updated again in save.
     */
    class ViewHolder {
        TextView tv_title, tv_rent_time,tv_rent;
        DecimalLimit2EditText et_customer_changvalue;
        RadioGroup rg_change_type, rg_raise_type;
        OwnerRentIP rentIP;
    }

}
