/*
 * Builds an editable list of old-meter settlement rows for one room and one fee. setFeeName
 * triggers a background DAO query, and then the handler on the main thread rebuilds the container
 * with a title followed by one row per bill fee. Each row recomputes its charge as the reading
 * changes, splitting it by tenant count where needed and applying a floor price, and it writes the
 * result back into its BillFee. validate copies the entered readings into those same objects and
 * checks that none is below the last reading, and getBillFees then returns them.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.example.supertextview.SuperTextView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

@ContentView(R.layout.fragment_meter_change)
public class MeterChangeFragment extends BaseFragment {

    /**
     * The room id travels in the arguments so it is restored when the fragment is recreated.
     */
    public static MeterChangeFragment newInstance(String roomId) {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", roomId);
        MeterChangeFragment fragment = new MeterChangeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read here so roomId is set before any setFeeName call starts a load.
            roomId = getArguments().getString("roomId");
        }
        super.onCreate(savedInstanceState);
    }

    Context context;
    @ViewInject(R.id.ll_billFees)
    LinearLayoutCompat ll_billFees;
    /**
     * Replaced by each load; its BillFee objects are edited in place by the rows and by validate,
     * and are returned by getBillFees.
     */
    private List<BillFee> billFees;
    private String roomId;
    private String feeName;
    /**
     * Sum of the positive tenant counts over all loaded fees, used as the divisor when a reading's
     * cost is split between rows.
     */
    private int shareCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }


    private void initView() {
    }

    /**
     * Public entry point that starts a load; the results are drawn into the injected container, so
     * the view must already exist.
     */
    public void setFeeName(String feeName) {
        this.feeName = feeName;
        loadBillFee();
    }

    private void loadBillFee() {
        // An empty name skips the query and leaves the current rows as they are.
        if (TextUtils.isEmpty(feeName)) return;
        new Thread(() -> {
            billFees = BillFeeDao.getListByIdAndName(roomId, feeName);
            // obtainMessage(4) binds the message to this handler; the list itself travels through
            // the billFees field, not through the message.
            Message message = handler.obtainMessage(4);
            handler.sendMessage(message);
        }).start();
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    changeCleanCustomer();
                    break;
            }
        }
    };


    private void changeCleanCustomer() {
        // Cleared first so that repeated loads don't stack rows; with no fees the container stays
        // empty, without even a title.
        ll_billFees.removeAllViews();
        if (billFees.size() > 0) {
            ll_billFees.addView(setTitle());
            // Computed before the rows are added because each row's text watcher divides by it.
            getShareCount();
            for (BillFee billFee : billFees) {
                addBillFee(billFee);
            }
        }
    }

    private void getShareCount() {
        shareCount = 0;
        for (BillFee billFee : billFees) {
            // Fees with zero or negative tenant counts add nothing, so counts of 2, 0 and 4 give
            // 6.
            if (billFee.getTotalCustomer() > 0)
                shareCount += billFee.getTotalCustomer();
        }
    }

    private View setTitle() {
        TextView title = new TextView(context);

        //添加属性
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 20));
        title.setLayoutParams(rlp);
        title.setSingleLine(true);
        title.setGravity(Gravity.BOTTOM);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setPadding(Tools.dip2px(context, 15), 0, 0, 0);
        title.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        title.setText("结算旧表费用");
        return title;
    }

    boolean isValidate = true;

    private void addBillFee(@NonNull BillFee billFee) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meter_change, null);
        SuperTextView stv_customer = view.findViewById(R.id.stv_customer);
        final DecimalLimit2EditText et_this_value = view.findViewById(R.id.et_this_value);
        TextView tv_last_value = view.findViewById(R.id.tv_last_value);
        TextView tv_money = view.findViewById(R.id.tv_money);

        stv_customer.setLeftString(billFee.getCustomerName());
        tv_last_value.setText("上期读数" + AppUtils.doble2Str2(billFee.getFeeTempLastValue()));
        // The stored temporary value is shown first, possibly raised to the floor price, before
        // any typing happens.
        calculateMoney(billFee, billFee.getFeeTempValue(), tv_money);
        // The text is set before the watcher is attached, so the initial reading does not trigger
        // a recalculation.
        et_this_value.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        et_this_value.addTextChangedListener1(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Usage below zero counts as zero. For example, a last reading of 100, a typed 120
                // and a price of 1.5 give 30; a row with 2 tenants out of a shareCount of 6 then
                // gets 30 / 6 * 2 = 10.
                double inputQuantity = et_this_value.getDouble() - billFee.getFeeTempLastValue();
                double primitiveInputQuantity = inputQuantity < 0 ? 0 : inputQuantity;
                double value = primitiveInputQuantity * billFee.getFeeTempPrice();
                double primitiveValue;
                if (billFee.getTotalCustomer() != 0) {
                    //按住户数均摊
                    primitiveValue = value / shareCount * billFee.getTotalCustomer();
                } else {
                    //不均摊
                    primitiveValue = value;
                }
                calculateMoney(billFee, primitiveValue, tv_money);
            }
        });
        // The tag links the row back to its BillFee for getBillFeeItems.
        view.setTag(billFee);
        ll_billFees.addView(view);
    }

    /**
     * Stores the final amount in the BillFee and shows it. When the floor price switch is on and
     * the amount is below the floor, the floor replaces it and the label changes, so 8 against a
     * floor of 10 stores 10.
     */
    private void calculateMoney(BillFee billFee, double primitiveValue, TextView tv_money) {
        String money = AppUtils.doble2Str2(primitiveValue) + "元";
        boolean needFloorPrice = billFee.isFloorPriceSwitch() && primitiveValue < billFee.getFloorPrice();
        if (needFloorPrice) {
            primitiveValue = billFee.getFloorPrice();
            money = getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(billFee.getFloorPrice()) + "元";
        }
        billFee.setFeeTempValue(primitiveValue);
        tv_money.setText(money);
    }

    private void getBillFeeItems() {
        isValidate = true;
        // Index 0 is the title view, so rows start at 1. The loop stops at the first row whose new
        // reading is below the last one, and the rows after it are not updated.
        for (int i = 1; i < ll_billFees.getChildCount(); i++) {
            View view = ll_billFees.getChildAt(i);
            DecimalLimit2EditText et_this_value = view.findViewById(R.id.et_this_value);
            BillFee billFee = (BillFee) view.getTag();
            billFee.setFeeTempThisValue(AppUtils.str2Float2(et_this_value.getEditeText().toString()));
            // Each row that is read gets today's date as its reading date.
            billFee.setReadingDate(CalendarUtils.getCurrentDate());

            if (billFee.getFeeTempLastValue() > billFee.getFeeTempThisValue()) {
                et_this_value.requestFocus();
                isValidate = false;
                Tools.Toast_S(billFee.getCustomerName() + "的本期表读数不能小于上期表读数");
                break;
            }
        }
    }

    /**
     * Call this before getBillFees so the typed readings are copied into the BillFee objects; it
     * returns false after showing a message for the first row that fails.
     */
    public boolean validate() {
        getBillFeeItems();
        return isValidate;
    }


    public List<BillFee> getBillFees() {
        return billFees;
    }
}
