/*
 * Edits a tenant's planned rent adjustments, each row being a RentIP with a date, an amount, rise
 * or reduce, and money or percentage. The caller passes the base rent, start date, mode and
 * existing list as intent extras; rows are inflated one by one by addItem into ll_content and
 * tracked in viewHolderList at the same position. A pending row projects its new rent from the
 * previous pending row's displayed result, or from the base rent, and changeMoney re-runs that
 * chain forward whenever a row changes or is deleted. Saving reads the rows back, rejects any
 * negative projected rent and returns the list as the activity result.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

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
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class CustomerRentIncreasingActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    LinearLayout ll_content;
    LinearLayout ll_add_increasing;
    TextView tv_customer_rent_original;
    int from = 0;//1: read-only display
    /**
     * Base rent passed in by the caller; each projection chain of pending rows starts from it, and
     * the first added row defaults to 10% of it.
     */
    double rent = 0;
    List<RentIP> rentIPList = null;
    /**
     * Start date passed in; the first added row defaults to one year after it, and it is the
     * earliest date the first row's picker allows.
     */
    String rentDay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_rent_increasing);
        mContext = this;

        // All four inputs come from the launching intent; a missing rentIPList leaves the field
        // null, which initData handles.
        from = getIntent().getIntExtra("from", 0);
        rentDay = getIntent().getStringExtra("rentDay");
        rent = getIntent().getDoubleExtra("rent", 0);
        rentIPList = (List<RentIP>) getIntent().getSerializableExtra("rentIPList");

        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_customerinfo);
        tv_head_middle.setText(R.string.text_rent_increasing);
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    void initView() {
        tv_customer_rent_original = findViewById(R.id.tv_customer_rent_original);
        ll_content = findViewById(R.id.ll_content);
        ll_add_increasing = findViewById(R.id.ll_add_increasing);
        ll_add_increasing.setOnClickListener(this);

        // In read-only mode the save button and the add row are hidden, so neither save() nor a
        // new row can be reached.
        if (from == 1) {
            btn_head_right.setVisibility(View.GONE);
            ll_add_increasing.setVisibility(View.GONE);
        }

    }

    void initData() {
        tv_customer_rent_original.setText(AppUtils.doble2Str2(rent));
        // With no list only the base rent is shown and the screen starts with zero rows.
        if (rentIPList == null)
            return;
        // Rows are added in list order because each pending row reads the projection of the row
        // just before it, which must already exist.
        for (int i = 0; i < rentIPList.size(); i++) {
            addItem(rentIPList.get(i), i);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_right:
                save();
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_add_increasing:
                // A new row always starts pending, so it gets the editable controls and a
                // projection.
                RentIP rentIP = new RentIP();
                rentIP.setIsRemind(1);
                int count = viewHolderList.size();
                // First row: date is rentDay plus one year, amount is 10% of the base rent, e.g.
                // rent 3000 gives 300; later rows copy the last row's date plus one year and its
                // typed amount.
                if (count == 0) {
                    rentIP.setiPDate(CalendarUtils.addYear(rentDay, 1));
                    rentIP.setiPMoney(rent * 0.1);
                } else {
                    rentIP.setiPDate(CalendarUtils.addYear(viewHolderList.get(count - 1).tv_rent_time.getText().toString(), 1));
                    rentIP.setiPMoney(viewHolderList.get(count - 1).et_customer_changvalue.getDouble());
                }
                addItem(rentIP, count);
                break;
        }
    }

    /**
     * Per-row references kept so rows can be re-read and relabelled after other rows change or are
     * removed.
     */
    class ViewHolder {
        RentIP rentIP;
        TextView tv_title;
        TextView tv_rent_time;
        TextView tv_rent;
        DecimalLimit2EditText et_customer_changvalue;
        RadioGroup rg_change_type;
        RadioGroup rg_raise_type;
    }

    /**
     * Same order as the rows added to ll_content; the position in this list is the row's index
     * everywhere else.
     */
    List<ViewHolder> viewHolderList = new ArrayList<>();

    void addItem(RentIP rentIP, int index) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rentIP = rentIP;
        View layout = LayoutInflater.from(this).inflate(R.layout.item_customer_rent_increasing, null);
        TextView tv_change_type = layout.findViewById(R.id.tv_change_type);
        TextView tv_raise_type = layout.findViewById(R.id.tv_raise_type);
        RadioGroup rg_change_type = layout.findViewById(R.id.rg_change_type);
        RadioGroup rg_raise_type = layout.findViewById(R.id.rg_raise_type);
        TextView tv_title = layout.findViewById(R.id.tv_title);
        TextView tv_status = layout.findViewById(R.id.tv_status);
        TextView tv_percent = layout.findViewById(R.id.tv_percent);
        ImageView iv_delete = layout.findViewById(R.id.iv_delete);
        LinearLayout ll_rent_time = layout.findViewById(R.id.ll_rent_time);
        TextView tv_rent_time = layout.findViewById(R.id.tv_rent_time);
        ImageView iv_arrow = layout.findViewById(R.id.iv_arrow);
        DecimalLimit2EditText et_customer_changvalue = layout.findViewById(R.id.et_customer_changvalue);
        TextView tv_rent = layout.findViewById(R.id.tv_rent);
        DecimalLimit2EditText finalEt_customer_changvalue = et_customer_changvalue;
        RadioGroup finalRg_change_type = rg_change_type;
        RadioGroup finalRg_raise_type = rg_raise_type;
        viewHolder.tv_title = tv_title;
        viewHolder.tv_rent_time = tv_rent_time;
        // The date view's tag holds the row's current index; listeners read it instead of the
        // captured index because deletions shift positions.
        viewHolder.tv_rent_time.setTag(index);
        viewHolder.et_customer_changvalue = finalEt_customer_changvalue;
        viewHolder.rg_change_type = finalRg_change_type;
        viewHolder.rg_raise_type = finalRg_raise_type;
        viewHolder.tv_rent = tv_rent;
        // Added before the projection below, so that index - 1 already refers to the previous row.
        viewHolderList.add(viewHolder);

        tv_rent_time.setText(rentIP.getiPDate());
        // The field shows the absolute amount; the sign is carried by the rise/reduce choice set
        // just below.
        et_customer_changvalue.setText(AppUtils.doble2Str2(Math.abs(rentIP.getiPMoney())));
        if (rentIP.getiPMoney() >= 0) {
            rentIP.setIsRise(true);
        } else {
            rentIP.setIsRise(false);
        }
        // The radio groups are checked before their listeners are attached, so this initial
        // selection does not call changeMoney.
        rg_change_type.check(rentIP.getIsRise() ? R.id.rb_rise : R.id.rb_reduce);

        rg_raise_type.check(rentIP.getIsScale() == 0 ? R.id.rb_money : R.id.rb_scale);
        tv_change_type.setText("");
        tv_raise_type.setText("");
        if (rentIP.getIsRemind() == 1) {//未触发
            tv_status.setText("待调整");
            tv_status.setTextColor(getResources().getColor(R.color.text_money_color));

            // Projection for a pending row: start from the previous row's shown result only if
            // that row is also pending, otherwise from the base rent.
            double rent_before = 0;
            if (index != 0) {
                if (viewHolderList.get(index - 1).rentIP.getIsRemind() == 1) {//前一项待调整，则用预计调整
                    rent_before = getRent(viewHolderList.get(index - 1));
                } else {
                    rent_before = rent;
                }
            } else {
                rent_before = rent;
            }
            double change_value = Math.abs(rentIP.getiPMoney());
            // In percentage mode the amount is a percent of the starting rent, e.g. 5 on 2000
            // gives 100, so a rise shows 2100.
            if (rentIP.getIsScale() == 1) {
                change_value = change_value / 100.0 * rent_before;
            }
            double rent_after;
            if (viewHolder.rentIP.getIsRise()) {
                rent_after = rent_before + change_value;
            } else {
                rent_after = rent_before - change_value;
            }
            tv_rent.setText("调整为" + AppUtils.doble2Str2(rent_after));
            ll_rent_time.setOnClickListener(v -> showDateDialog(tv_rent_time));
            rg_change_type.setOnCheckedChangeListener((radioGroup, i) -> {
                if (i == R.id.rb_rise) {
                    viewHolder.rentIP.setIsRise(true);
                } else {
                    viewHolder.rentIP.setIsRise(false);
                }
                // Any switch of direction or mode recomputes this row and every following pending
                // row.
                changeMoney(Integer.parseInt(tv_rent_time.getTag().toString()));
            });
            rg_raise_type.setOnCheckedChangeListener((radioGroup, i) -> {
                if (i == R.id.rb_money) {
                    viewHolder.rentIP.setIsScale(0);
                } else {
                    viewHolder.rentIP.setIsScale(1);
                }
                changeMoney(Integer.parseInt(tv_rent_time.getTag().toString()));
            });
        } else {
            // Non-pending rows are shown read-only with the stored rent from the RentIP instead of
            // a computed projection.
            if (rentIP.getIsRemind() == 2) {//已调整
                tv_status.setText("已调整");
                tv_status.setTextColor(getResources().getColor(R.color.color_complete));
            } else {
                tv_status.setText("");
                tv_status.setTextColor(getResources().getColor(R.color.GrayLight2));
                tv_status.setText("未调整");
            }
            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            et_customer_changvalue.setEnabled(false);
            iv_arrow.setVisibility(View.GONE);
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(rentIP.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(rentIP.getIsScale() == 0 ? "按金额" : "按比例");
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
            tv_rent.setText("调整为" + AppUtils.doble2Str2(rentIP.getRent()));
        }
        tv_title.setText("租金调整提醒" + (index + 1));

        iv_delete.setOnClickListener(v -> {
            new CustomDialog.Builder(this)
                    .setTitle(R.string.dlg_title_cancel)
                    .setMessage(R.string.text_delete_increasing)
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                        // The view and the list entry are removed together so list positions keep
                        // matching the rows on screen.
                        ll_content.removeView(layout);
                        delete(Integer.parseInt(tv_rent_time.getTag().toString()));
                    }).create().show();
        });
        // Attached after the initial setText, so filling the field does not trigger a
        // recalculation; later edits recompute from this row onward.
        et_customer_changvalue.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int index = Integer.parseInt(tv_rent_time.getTag().toString());
                changeMoney(index);
            }
        });

        ll_content.addView(layout);

        // Read-only mode overrides whatever the pending branch enabled: no date picker, no delete,
        // no editing, and direction and mode shown as text.
        if (from == 1) {
            ll_rent_time.setOnClickListener(null);
            iv_delete.setVisibility(View.GONE);
            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            iv_arrow.setVisibility(View.GONE);
            et_customer_changvalue.setEnabled(false);
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
            if (rentIP.getIsScale() == 1) {
                tv_percent.setVisibility(View.VISIBLE);
            }
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(rentIP.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(rentIP.getIsScale() == 0 ? "按金额" : "按比例");
            tv_status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the row at index and the pending rows after it, and rewrites titles and tags from
     * index on so they match positions after a deletion.
     */
    void changeMoney(int index) {
        ViewHolder viewHolder1 = viewHolderList.get(index);
        viewHolder1.tv_title.setText("租金调整提醒" + (index + 1));
        viewHolder1.tv_rent_time.setTag(index);

        int isRemind = viewHolder1.rentIP.getIsRemind();
        double rent_before1 = 0;
        double change_value_1 = 0;
        // Only a pending row gets a new projection; for any other row both values stay 0.
        if (isRemind == 1) {
            if (index != 0) {
                if (viewHolderList.get(index - 1).rentIP.getIsRemind() == 1) {//前一项待调整，则用预计调整
                    rent_before1 = getRent(viewHolderList.get(index - 1));
                } else {
                    rent_before1 = rent;
                }
            } else {
                rent_before1 = rent;
            }
            change_value_1 = viewHolder1.et_customer_changvalue.getDouble();
            if (viewHolder1.rentIP.getIsScale() == 1) {
                change_value_1 = change_value_1 * rent_before1 / 100f;
            }
            viewHolder1.tv_rent.setText("调整为" + AppUtils.doble2Str2(viewHolder1.rentIP.getIsRise() ? rent_before1 + change_value_1 : rent_before1 - change_value_1));
        }

        // The last row has no followers to update.
        if (index == viewHolderList.size() - 1) {
            return;
        }
        // This row's result seeds the chain; when this row is not pending the loop below only
        // relabels.
        double rent_before = viewHolder1.rentIP.getIsRise() ? rent_before1 + change_value_1 : rent_before1 - change_value_1;
        for (int i = index + 1; i < viewHolderList.size(); i++) {
            ViewHolder viewHolder = viewHolderList.get(i);
            viewHolder.tv_rent_time.setTag(i);
            viewHolder.tv_title.setText("租金调整提醒" + (i + 1));
            // once an item that is not pending is reached, later items keep their amounts
            if (viewHolder.rentIP.getIsRemind() != 1) {
                isRemind = 2;
            }
            // While the chain is unbroken, each row's result becomes the next row's starting rent,
            // e.g. 2000 +100 then +5% gives 2100 then 2205.
            if (isRemind == 1) {
                double change_value = viewHolder.et_customer_changvalue.getDouble();
                if (viewHolder.rentIP.getIsScale() == 1) {
                    change_value = change_value * rent_before / 100f;
                }

                double rent_after;
                if (viewHolder.rentIP.getIsRise()) {
                    rent_after = rent_before + change_value;
                } else {
                    rent_after = rent_before - change_value;
                }
                viewHolder.tv_rent.setText("调整为" + AppUtils.doble2Str2(rent_after));
                rent_before = rent_after;
            }
        }
    }

    /**
     * Called after the row's view is removed.
     */
    void delete(int index) {
        viewHolderList.remove(index);
        // After removal, index equals the new size only if the last row was deleted, e.g. deleting
        // index 2 of 3 leaves size 2 and returns; deleting index 1 recomputes the row that moved
        // into position 1 and relabels those after it.
        if (index - 1 == viewHolderList.size() - 1) {//最后一条
            return;
        }
        changeMoney(index);
    }

    /**
     * Limits the picked date to lie strictly between the neighbouring rows' dates: from the
     * previous row's date plus one day, or rentDay for the first row, up to the next row's date
     * minus one day, with no upper limit for the last row.
     */
    void showDateDialog(TextView tv) {
        int index = Integer.parseInt(tv.getTag().toString());
        String end = null;
        if (index < viewHolderList.size() - 1) {//选择的不是最后一个
            end = viewHolderList.get(index + 1).tv_rent_time.getText().toString();
            if (!StringUtils.isEmpty(end)) {
                end = CalendarUtils.addDay(end, -1);
            }
        }

        String begin = rentDay;
        if (index != 0) {
            begin = viewHolderList.get(index - 1).tv_rent_time.getText().toString();
            if (!StringUtils.isEmpty(begin)) {
                begin = CalendarUtils.addDay(begin, 1);
            }
        }
        DialogUtils.showDataDialog(mContext, tv, R.string.text_raise_rent_time, 0, begin, end, null);
    }

    /**
     * The fast double-click check stops a second tap from finishing the activity twice.
     */
    void save() {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        List<RentIP> rentIPS = new ArrayList<>();
        for (int i = 0; i < viewHolderList.size(); i++) {
            ViewHolder viewHolder = viewHolderList.get(i);
            String time = viewHolder.tv_rent_time.getText().toString();
            double change_value = viewHolder.et_customer_changvalue.getDouble();
            // Uses the projection already shown on the row, so for non-pending rows this is the
            // stored rent.
            double rent_after = getRent(viewHolder);
            // One negative result aborts the whole save; nothing is returned and the screen stays
            // open.
            if (rent_after < 0) {
                DialogUtils.showTipDialog(mContext, "操作确认", "租金调整设置" + (i + 1) + "会导致租金为负数,请重新设置租金调整", R.string.text_return_upd, null);
                return;
            }
            viewHolder.rentIP.setiPDate(time);
            // The amount is stored signed again: positive for a rise, negative for a reduction.
            viewHolder.rentIP.setiPMoney(viewHolder.rentIP.getIsRise() ? change_value : -change_value);
            viewHolder.rentIP.setRent(rent_after);
            rentIPS.add(viewHolder.rentIP);
        }
        Intent intent = new Intent();
        // Returned under the same key that onCreate reads, so the caller can pass the saved list
        // back in.
        intent.putExtra("rentIPList", (ArrayList) rentIPS);
        setResult(RESULT_OK, intent);
        finish();
    }

    private double getRent(ViewHolder viewHolder) {
        // Drops the three-character "调整为" prefix written in front of every projected rent and
        // parses the number after it.
        return AppUtils.str2Float2(viewHolder.tv_rent.getText().toString().substring(3));
    }


}
