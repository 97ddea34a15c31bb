/*
 * Collects one fee item for a rental bill and returns it to the calling screen as a `FeeTemplate`
 * under the result key "feeTemplate". If a `feeTemp` extra is passed, the screen edits that item:
 * the name and billing type are locked and its values are prefilled. Otherwise it adds a new item
 * and checks it against the `feeTemplates` list for a duplicate. The fields `feeTempType`,
 * `tempIndex` and `unit` are shared by the type picker, the unit row, the name watcher and
 * `getFeeTemp`, and `setViewVisable` shows the rows that fit the current type. Saving runs a
 * double-click guard, then `validate`, then `getFeeTemp`, which returns null on a duplicate.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.WheelView;

/**
 * 录入应收账单的收费项目
 */
public class FeeTempAddActivity extends BaseActivity {
    /**
     * 当前费用信息
     */
    private FeeTemplate feeTemp;
    /**
     * 新添加的费用
     */
    private FeeTemplate newFee;
    /**
     * 已有的费用，用于重复检查
     */
    private List<FeeTemplate> feeTemplates;

    private Context mContext = this;

    private LinearLayout ll_fee_temp_type;
    private LinearLayout ll_fee_temp_unit;
    private LinearLayout ll_fee_temp_item;
    private LinearLayout ll_fee_temp_price;
    private LinearLayout ll_select_templet;
    private DecimalLimit2EditText et_fee_temp_price;
    private DecimalLimit2EditText et_feeTempThisValue;
    private TextView tv_fee_temp_type;
    private TextView tv_fee_temp_unit;
    private TextView tv_pirce_name;
    private TextView tv_remak;
    private EditText et_fee_temp_name;

    /**
     * Labels for the type wheel, ordered by `tempIndex`: index 0 is type 1, index 1 is type 2, and
     * index 2 is type 0.
     */
    private String[] feeTempTypes;
    private String[] units;
    /**
     * Billing type: 0 manual, 1 metered, 2 actual cost, matching the cases in `setViewVisable`.
     */
    private int feeTempType;
    /**
     * Index into `units`, or 99, which `setViewVisable` and the unit click turn into 0; it is
     * forced to 0 when a non-metered item is saved.
     */
    private int unit;
    private int tempIndex;
    private ImageView iv_arrow;

    private LinearLayout ll_fee_floorPrice;
    private LinearLayout ll_fee_floorPrice_money;
    private DecimalLimit2EditText et_floorPrice_money;
    private DecimalLimit2EditText et_floorPrice_use;
    private TextView tv_floorPrice_hint;
    private ToggleButton tb_floorPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_temp_add);
        // A null `feeTemp` means add mode; `feeTemplates` holds the existing items that
        // `checkFeeTemp` compares against.
        feeTemp = (FeeTemplate) getIntent().getSerializableExtra("feeTemp");
        feeTemplates = (List<FeeTemplate>) getIntent().getSerializableExtra("feeTemplates");
        initHead();
        initView();
        // `initData` must run after `initView`, because it writes into the views that `initView`
        // looks up.
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.title_activity_bill_cost_add);
        btn_head_right.setText(R.string.save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        et_fee_temp_name = (EditText) findViewById(R.id.et_fee_temp_name);
        ll_fee_temp_type = (LinearLayout) findViewById(R.id.ll_fee_temp_type);
        tv_fee_temp_type = (TextView) findViewById(R.id.tv_fee_temp_type);
        ll_fee_temp_price = (LinearLayout) findViewById(R.id.ll_fee_temp_price);
        ll_fee_temp_unit = (LinearLayout) findViewById(R.id.ll_fee_temp_unit);
        ll_select_templet = (LinearLayout) findViewById(R.id.ll_select_templet);
        et_fee_temp_price = (DecimalLimit2EditText) findViewById(R.id.et_fee_temp_price);
        et_feeTempThisValue = (DecimalLimit2EditText) findViewById(R.id.et_feeTempThisValue);
        tv_fee_temp_unit = (TextView) findViewById(R.id.tv_fee_temp_unit);
        tv_pirce_name = (TextView) findViewById(R.id.tv_pirce_name);
        tv_remak = (TextView) findViewById(R.id.tv_remak);
        ll_fee_temp_item = (LinearLayout) findViewById(R.id.ll_fee_temp_item);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

        ll_select_templet.setOnClickListener(onClickListener);
        ll_fee_temp_type.setOnClickListener(onClickListener);
        ll_fee_temp_unit.setOnClickListener(onClickListener);
        et_fee_temp_name.addTextChangedListener(textWatcher);

        ll_fee_floorPrice = (LinearLayout) findViewById(R.id.ll_fee_floorPrice);
        ll_fee_floorPrice_money = (LinearLayout) findViewById(R.id.ll_fee_floorPrice_money);
        et_floorPrice_money = (DecimalLimit2EditText) findViewById(R.id.et_floorPrice_money);
        tv_floorPrice_hint = (TextView) findViewById(R.id.tv_floorPrice_hint);
        tb_floorPrice = (ToggleButton) findViewById(R.id.tb_floorPrice);
        tb_floorPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFloorPriceView(isChecked);
            }
        });

        // In edit mode the name and type cannot change, so the template picker and the type arrow
        // are hidden.
        et_fee_temp_name.setEnabled(feeTemp == null);
        ll_fee_temp_type.setEnabled(feeTemp == null);
        ll_select_templet.setVisibility(feeTemp == null ? View.VISIBLE : View.GONE);
        iv_arrow.setVisibility(feeTemp == null ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        feeTempTypes = mContext.getResources().getStringArray(R.array.fee_temp_type);
        // `units` must be loaded before the name is set below, since that `setText` fires
        // `textWatcher`, which indexes `units`.
        units = Config.getFeeTempUnits();
        feeTempType = 1;
        unit = 1;
        tempIndex = 0;
        et_feeTempThisValue.setHint("0.00");
        et_floorPrice_money.setText("0.00");
        et_fee_temp_price.setText("0.00");
        if (feeTemp != null) {
            tv_head_middle.setText(R.string.text_head_fee_temp_update_title);
            et_fee_temp_name.setText(feeTemp.getFeeTempName());
            feeTempType = feeTemp.getFeeTempType();
            // One price field serves two values: `feeTempPrice` for metered items and
            // `feeTempValue` for the others, mirroring `getFeeTemp`.
            if (feeTempType == 1) {
                et_fee_temp_price.setText(AppUtils.doble2Str2(feeTemp.getFeeTempPrice()));
            } else {
                et_fee_temp_price.setText(AppUtils.doble2Str2(feeTemp.getFeeTempValue()));
            }
            et_feeTempThisValue.setText(AppUtils.doble2Str2(feeTemp.getFeeTempThisValue()));
            // Inverse of the wheel mapping: type 1 gives index 0, type 2 gives index 1, and type 0
            // gives -1, which becomes 2.
            tempIndex = feeTempType - 1;
            if (tempIndex < 0) {
                tempIndex = 2;
            }
            // This runs after the name `setText`, so the saved unit replaces the one the name
            // watcher guessed.
            unit = feeTemp.getFeeTempUnit();

            // `setChecked` fires the toggle listener; the next visibility line sets the same state
            // directly as well.
            tb_floorPrice.setChecked(feeTemp.floorPriceSwitch);
            et_floorPrice_money.setText(AppUtils.doble2Str2(feeTemp.getFloorPrice()));

            ll_fee_floorPrice_money.setVisibility(feeTemp.floorPriceSwitch ? View.VISIBLE : View.GONE);
        }
        setViewVisable();
    }

    private void setFloorPriceView(boolean isChecked) {
        if (isChecked) {
            ll_fee_floorPrice_money.setVisibility(View.VISIBLE);
        } else {
            ll_fee_floorPrice_money.setVisibility(View.GONE);
        }
    }

    private void saveOrUpdate() {
        // 防止重复提交
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        // `validate` shows its own dialog and focuses the bad field, so a failure simply returns.
        if (!validate()) {
            return;
        }
        addFeeTemp();
    }

    private void addFeeTemp() {
        newFee = getFeeTemp();
        // Null means a duplicate was found and a toast is already shown; the screen stays open so
        // the user can edit.
        if (newFee == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("feeTemplate", newFee);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private FeeTemplate getFeeTemp() {
        FeeTemplate template = new FeeTemplate();
        if (feeTemp != null) {
            template.setFeeTempId(feeTemp.getFeeTempId());// 修改主键
        }
        template.setFeeTempName(et_fee_temp_name.getText().toString().trim());
        template.setFeeTempType(feeTempType);
        // Only metered items carry a reading and a floor price. Other types keep only the amount,
        // and their unit is reset to 0.
        if (feeTempType == 1) {
            template.setFeeTempPrice(AppUtils.str2Float2(et_fee_temp_price.getText().toString()));
            template.setFeeTempThisValue(AppUtils.str2Float2(et_feeTempThisValue.getText().toString()));
            // A new reading starts with the last value equal to this value; for example, entering
            // 120.5 stores both as 120.5.
            template.setFeeTempLastValue(template.getFeeTempThisValue());
            template.setFloorPriceSwitch(tb_floorPrice.isChecked());
            template.setFloorPrice(AppUtils.str2Float2(et_floorPrice_money.getText().toString()));
        } else {
            template.setFeeTempValue(AppUtils.str2Float2(et_fee_temp_price.getText().toString()));
            unit = 0;
        }
        template.setFeeTempUnit(unit);
        // For example, adding "Water" as metered when "Water " already exists as metered fails,
        // because the stored name is trimmed before it is compared.
        if (checkFeeTemp(template)) {
            Tools.Toast_S(mContext, getString(R.string.error_fee_temp_same));
            return null;
        }
        return template;
    }

    /**
     * 重复项目检查：添加包含但更新不包含
     */
    private boolean checkFeeTemp(FeeTemplate template) {
        // In edit mode the item itself is in the list, so the duplicate check would always match;
        // it is skipped.
        if (feeTemp != null) {
            return false;
        }
        for (FeeTemplate feetemplate : feeTemplates) {
            // A match needs the same trimmed name and the same type, so one name may exist once
            // per type.
            if (feetemplate.getFeeTempName().trim().equals(template.getFeeTempName())
                    && feetemplate.getFeeTempType() == template.getFeeTempType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 费用数据验证
     */
    private boolean validate() {
        // The name is checked trimmed, as getFeeTemp saves it trimmed.
        if (StringUtils.isEmpty(et_fee_temp_name.getText().toString().trim())) {
            showMessgeDialog(0, R.string.error_fee_temp_name_empty);
            et_fee_temp_name.requestFocus();
            return false;
        }
        // The price is required only for metered items; manual and actual-cost items pass with an
        // empty field.
        if (feeTempType == 1 && StringUtils.isEmpty(et_fee_temp_price.getText().toString())) {
            showMessgeDialog(0, R.string.error_fee_temp_price_empty);
            et_fee_temp_price.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 根据计费类别显示对应视图
     */
    private void setViewVisable() {
        // Refreshes the type label from `tempIndex`. The floor price row is hidden first and is
        // shown again only in the metered case.
        tv_fee_temp_type.setText(feeTempTypes[tempIndex]);
        ll_fee_floorPrice.setVisibility(View.GONE);
        switch (feeTempType) {
            case 0:// 手动收费
                ll_fee_temp_price.setVisibility(View.VISIBLE);
                ll_fee_temp_item.setVisibility(View.GONE);
                ll_fee_temp_unit.setVisibility(View.GONE);
                tv_pirce_name.setText(R.string.text_customer_money);
                tv_remak.setText("");
                break;
            case 1:// 表类产品
                ll_fee_temp_price.setVisibility(View.VISIBLE);
                ll_fee_temp_item.setVisibility(View.VISIBLE);
                ll_fee_temp_unit.setVisibility(View.VISIBLE);
                // units[unit] is indexed directly, so unit must be a valid index. Value 99
                // falls back to 0 here.
                if (unit == 99) {
                    unit = 0;
                }
                tv_fee_temp_unit.setText(units[unit]);
                tv_pirce_name.setText(R.string.text_fee_temp_price);
                tv_remak.setText("");

                ll_fee_floorPrice.setVisibility(View.VISIBLE);

                break;
            case 2:// 实报实销类产品
                tv_remak.setText(R.string.text_fee_temp_actaul_cost_hint);
                // The unit row is hidden, as actual cost items have no unit.
                ll_fee_temp_unit.setVisibility(View.GONE);
                ll_fee_temp_price.setVisibility(View.GONE);
                ll_fee_temp_item.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * True when `s` contains `key` and neither of the other two keys. For example, "水费" with key
     * "水" gives true, but "水电费" gives false.
     */
    private boolean checkUint(final String s, final String key,
                              String anotherKey1, String anotherKey2) {
        return s.contains(key) && !s.contains(anotherKey1) && !s.contains(anotherKey2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled for any request code. Only the picked template's name is copied,
        // and that `setText` triggers `textWatcher`, which sets the unit.
        if (resultCode == RESULT_OK) {
            FeeTemplate feeTemplate = (FeeTemplate) data.getSerializableExtra("feeTemplate");
            et_fee_temp_name.setText(feeTemplate.getFeeTempName());
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    Tools.hideInput(FeeTempAddActivity.this, v);
                    finish();
                    break;
                case R.id.btn_head_right:
                    Tools.hideInput(FeeTempAddActivity.this, v);
                    saveOrUpdate();
                    break;
                case R.id.ll_select_templet:
                    Intent intent = new Intent(mContext, SelectFeeTempListActivity.class);
                    // The current name is passed so the picker can use it as a starting point.
                    intent.putExtra("itemName", et_fee_temp_name.getText().toString());
                    startActivityForResult(intent, 0);
                    break;
                case R.id.ll_fee_temp_type:
                    View typeView = LayoutInflater.from(mContext).inflate(R.layout.popview_wheel_view, null);
                    WheelView wheelView = (WheelView) typeView.findViewById(R.id.wl_view);
                    wheelView.setOffset(2);
                    wheelView.setItems(Arrays.asList(feeTempTypes));
                    // The wheel opens on the type the user last picked, or on the type of the item
                    // being edited.
                    wheelView.setSeletion(tempIndex);
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setTitle(R.string.text_fee_temp_type_hint)
                            .setView(typeView)
                            .setCanceledOnTouchOutside(true)
                            .setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Wheel index 0 gives type 1 and index 1 gives type 2; index 2
                                    // gives 3, which wraps to type 0.
                                    tempIndex = wheelView.getSeletedIndex();
                                    feeTempType = tempIndex + 1;
                                    if (feeTempType == 3) {
                                        feeTempType = 0;
                                    }
                                    setViewVisable();
                                }
                            })
                            .setPositiveButton(R.string.dlg_bt_cancel, null)
                            .create().show();
                    break;
                case R.id.ll_fee_temp_unit:
                    // Units apply only to metered items, so tapping the unit row does nothing for
                    // the other types.
                    if (feeTempType != 1) {
                        return;
                    }
                    // Each tap cycles the unit through 0, 1, 2 and back to 0; a value of 2 or 99
                    // first drops to -1, and the increment then gives 0.
                    if (unit == 2 || unit == 99) {
                        unit = -1;
                    }
                    unit++;
                    tv_fee_temp_unit.setText(units[unit]);
                    break;
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        String temp;
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher runs for every name change, including prefill and template picks, and
            // for all types; `getFeeTemp` later zeroes the unit for non-metered types.
            temp = s.toString();
            if (checkUint(temp, "水", "气", "电")
                    || (!temp.contains("水") && !temp.contains("气") && !temp
                    .contains("电"))) {
                // Unit 1 is chosen when "水" is the only key present, or when none of the three
                // keys appears.
                unit = 1;
            }
            // If the name holds only "气", the unit becomes 2; if it holds only "电", the unit
            // becomes 0. Names with two or more of these keys keep the current unit.
            if (checkUint(temp, "气", "水", "电")) {
                unit = 2;
            }
            if (checkUint(temp, "电", "气", "水")) {
                unit = 0;
            }
            tv_fee_temp_unit.setText(units[unit]);
        }

    };

}
