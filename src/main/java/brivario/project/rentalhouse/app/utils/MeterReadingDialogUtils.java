/*
 * Builds three single-choice MaterialDialog pickers for smart meter reading and fee switching,
 * each backed by a BaseCheckAdapter over the caller's list. Each method first sets the check state
 * on the list items, binds rows through an anonymous adapter, shows the dialog, and then attaches
 * an item-click listener that passes taps to checkSingle. The confirm button hands the adapter's
 * selection to the optional CallBack, whose type parameter is left raw, so the caller must know
 * what kind of item arrives.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;

public class MeterReadingDialogUtils {

    /**
     * 智能抄表-选择绑定费项
     *
     * @param context
     * @param title
     * @param singleCheckList
     * @param callBack
     */
    public static void showSmartFeeSelect(Context context, @StringRes int title, List<KeyValueInfo> singleCheckList, CallBack callBack) {
        BaseCheckAdapter baseCheckAdapter = new BaseCheckAdapter(R.layout.item_single_check, singleCheckList) {
            @Override
            protected void convert(BaseViewHolder helper, EntityBase item) {
                KeyValueInfo keyValueInfo = (KeyValueInfo) item;
                // The row and its checkbox are both disabled for a fee that is not enabled, so
                // such a row shows its label but cannot be picked.
                helper.setText(R.id.cb_check, keyValueInfo.value.toString())
                        .setEnable(R.id.ll_item, keyValueInfo.isEnable())
                        .setEnable(R.id.cb_check, keyValueInfo.isEnable());
                if (!keyValueInfo.isEnable()) {
                    helper.setText(R.id.tv_des, "已被其他智能表关联");
                } else {
                    // The description must be cleared in the enabled branch, because RecyclerView
                    // reuses row views and a recycled row would otherwise keep the text from a
                    // disabled item.
                    helper.setText(R.id.tv_des, "");
                }
                helper.setChecked(R.id.cb_check, keyValueInfo.isChecked());
            }
        };

        //第一项是否可用
        boolean isEnable = false;
        // Only the first element is read before the loop breaks. An empty list leaves isEnable
        // false, so the dialog then shows the all-bound tip as its content.
        for (KeyValueInfo keyValueInfo : singleCheckList) {
            isEnable = keyValueInfo.isEnable();
            break;
        }
        new MaterialDialog.Builder(context)
                .title(title)
                .content(isEnable ? "" : CommonUtils.getString(R.string.text_smart_all_bind_tip))
                .adapter(baseCheckAdapter, new LinearLayoutManager(context))
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    // The callback is optional, and the dialog still closes when none is given.
                    // The selection comes from getCheck, so its type is whatever the adapter
                    // returns.
                    if (callBack != null) {
                        callBack.callBack(baseCheckAdapter.getCheck());
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.dlg_bt_cancel)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
        baseCheckAdapter.setOnItemClickListener((adapter, view, position) -> {
            baseCheckAdapter.checkSingle(position);
        });
    }

    /**
     * 智能抄表-房源和费项筛选
     *
     * @param context
     * @param title
     * @param singleCheckList
     * @param callBack
     */
    public static void showSmartHouseOrFeeCheck(Context context, int title, List<KeyValueInfo> singleCheckList, KeyValueInfo checkItem, CallBack callBack) {
        // The "全部" label in checkItem means every row starts checked. Any other value checks only
        // the rows whose value text matches, so duplicate labels are all checked. A null checkItem
        // fails here.
        for (KeyValueInfo item : singleCheckList) {
            if (checkItem.value.toString().equals("全部")) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
                if (item.value.toString().equals(checkItem.value.toString())) {
                    item.setChecked(true);
                }
            }
        }
        BaseCheckAdapter baseCheckAdapter = new BaseCheckAdapter(R.layout.item_single_check, singleCheckList) {
            @Override
            protected void convert(BaseViewHolder helper, EntityBase object) {
                KeyValueInfo item = (KeyValueInfo) object;
                helper.setText(R.id.cb_check, item.value.toString())
                        .setChecked(R.id.cb_check, item.isChecked());
            }
        };
        new MaterialDialog.Builder(context)
                .title(title)
                .adapter(baseCheckAdapter, new LinearLayoutManager(context))
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    List checks = baseCheckAdapter.getChecks();
                    // The dialog is built with autoDismiss off, so confirming with nothing checked
                    // keeps it open behind a toast made from the title text. Only the non-empty
                    // branch dismisses it.
                    if (checks.size() == 0) {
                        Tools.Toast_S("请" + CommonUtils.getString(title));
                    } else {
                        // With exactly one row checked, that item is returned. With two or more,
                        // for example after opening in the all-checked state, a new "全部" item with
                        // an empty key is returned instead, so callers must test for that label.
                        KeyValueInfo keyValueInfo = checks.size() == 1 ? (KeyValueInfo) checks.get(0) : new KeyValueInfo<String>("", "全部");
                        if (callBack != null) {
                            callBack.callBack(keyValueInfo);
                        }
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.dlg_bt_cancel)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .autoDismiss(false)
                .show();
        baseCheckAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Tapping a row first calls setCheckAll(false) and then checkSingle, so that a list
            // preselected in the all state goes back to a single choice.
            baseCheckAdapter.setCheckAll(false);
            baseCheckAdapter.checkSingle(position);
        });
    }

    /**
     * 费项切换-选择费项方案
     *
     * @param context
     * @param title
     * @param singleCheckList
     * @param callBack
     */
    public static void showChangeFeeSelect(Context context, @StringRes int title, List<BillFee> singleCheckList, String checkFeeTempName, CallBack callBack) {
        for (BillFee billFee : singleCheckList) {
            // Preselection matches on the fee template name. For example, with checkFeeTempName
            // "B" and rows named "A" and "B", only the second row starts checked. With no match,
            // nothing starts checked.
            billFee.setChecked(billFee.getFeeTempName().equals(checkFeeTempName));
        }
        BaseCheckAdapter baseCheckAdapter = new BaseCheckAdapter(R.layout.item_single_check, singleCheckList) {
            @Override
            protected void convert(BaseViewHolder helper, EntityBase item) {
                BillFee billFee = (BillFee) item;
                helper.setText(R.id.cb_check, billFee.getFeeTempName())
                        .setChecked(R.id.cb_check, billFee.isChecked());
            }
        };
        new MaterialDialog.Builder(context)
                .title(title)
                .adapter(baseCheckAdapter, new LinearLayoutManager(context))
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    if (callBack != null) {
                        callBack.callBack(baseCheckAdapter.getCheck());
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.dlg_bt_cancel)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
        baseCheckAdapter.setOnItemClickListener((adapter, view, position) -> {
            baseCheckAdapter.checkSingle(position);
        });
    }

    /**
     * Receives the chosen item when the dialog is confirmed, never when it is cancelled.
     */
    public interface CallBack<T> {
        void callBack(T t);
    }
}
