/*
 * A popup filter made of a single-choice list of KeyValueInfo rows and a start/end date row that
 * appears only when the row at position 3 is chosen. setData fills the list and the dates, and it
 * checks the row whose value is "月" when no row arrives checked. Tapping a row checks only that
 * row and reports it through ItemClickListener, except position 3, which is reported only when the
 * date confirm view is tapped. Dates are picked by month or by day depending on isShowDay, and the
 * picks stay in startDate and endDate for the caller to read.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;

public class AbookTotalFilterView extends BasePopViewCustom {
    private Context context;
    private RecyclerView rv_filters;
    /**
     * Given to the adapter once; setData refills it in place so the adapter keeps reading the same
     * list.
     */
    private List<KeyValueInfo> filters;

    private BaseMultiSelectAdapter adapter;
    /**
     * Position of the last tapped row, starting at 0; setData does not change it.
     */
    private int checkIdx;
    private LinearLayout ll_bg;
    private LinearLayout ll_custom_date;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private TextView tv_date_sure;

    private String startDate;
    private String endDate;
    /**
     * True picks full dates through showDataDialog; false picks year-month through showYMDialog
     * and reformats the shown text with format3.
     */
    private boolean isShowDay;

    public AbookTotalFilterView(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.view_abook_total_filter);
        initView();
    }

    private void initView() {
        filters = new ArrayList<>();
        ll_custom_date = findViewById(R.id.ll_custom_date);
        ll_bg = findViewById(R.id.ll_bg);
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_date_sure = findViewById(R.id.tv_date_sure);

        tv_start_date.setText(startDate);
        tv_end_date.setText(endDate);

        rv_filters = findViewById(R.id.rv_filters);
        rv_filters.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BaseMultiSelectAdapter(context, filters, R.layout.item_abook_total_filter) {
            @Override
            public void convert(BaseViewHolder helper, Object item) {
                // Each row shows its value text and a selected or unselected icon taken from its
                // checked flag.
                KeyValueInfo info = (KeyValueInfo) item;
                ImageView iv_check = helper.getView(R.id.iv_check);
                if (info.isChecked()) {
                    iv_check.setBackgroundResource(R.drawable.pop_select);
                } else {
                    iv_check.setBackgroundResource(R.drawable.pop_un_select);
                }

                helper.setText(R.id.tv_list_item, info.value.toString());
            }
        };

        rv_filters.setAdapter(adapter);
        adapter.setOnItemClickListener((view, holder, idx) -> {
            this.checkIdx = idx;
            // Clearing every flag and then checking one keeps the list single-choice; showDate
            // runs before the listener, so the date row already matches the new choice.
            adapter.checkAll(false);
            adapter.checkSingle(idx);
            showDate();

            setItemClick(view.getId());
        });

        // Runs at build time with checkIdx 0, so the custom date row starts hidden.
        showDate();

        tv_start_date.setOnClickListener(this);
        tv_end_date.setOnClickListener(this);
        tv_date_sure.setOnClickListener(this);
    }


    /**
     * Shows the custom date row only for position 3 and resets the background drawable in either
     * case.
     */
    private void showDate() {
        if (checkIdx == 3) {
            ll_custom_date.setVisibility(View.VISIBLE);
        } else {
            ll_custom_date.setVisibility(View.GONE);
        }
        ll_bg.setBackgroundResource(R.drawable.pop_windown_back_selector);
    }

    public void setData(String startDate, String endDate, List<KeyValueInfo> filters, boolean isShowDay) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.isShowDay = isShowDay;

        // addAll copies references, so the checked flags set below are on the same KeyValueInfo
        // objects the caller passed in.
        this.filters.clear();
        this.filters.addAll(filters);
        adapter.notifyDataSetChanged();

        setDateStr(tv_start_date, startDate);
        setDateStr(tv_end_date, endDate);

        // The first pass only detects whether any item is checked. The second pass checks every
        // "月" item when none was, and it stops at a checked "自定义" item to show the date row.
        // Example: 日, 月 and 自定义 all arriving unchecked end with 月 checked and the date row
        // untouched.
        boolean hasChecked = false;
        for (KeyValueInfo item : filters) {
            if (item.isChecked()) {
                hasChecked = true;
                break;
            }
        }
        for (KeyValueInfo item : filters) {
            if (!hasChecked && item.value.toString().equals("月")) {
                item.setChecked(true);
            }
            if (item.value.toString().equals("自定义") && item.isChecked()) {
                ll_custom_date.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void setDateStr(TextView textView, String date) {
        // isShowDay must already be set, as setData does before calling this; day mode shows the
        // date unchanged.
        if (!isShowDay) {
            date = CalendarUtils.format3(date);
        }
        textView.setText(date);
    }

    @Override
    public void onClick(View v) {
        // Start and end open pickers; confirm reports checkIdx, which is how position 3 reaches
        // the listener.
        switch (v.getId()) {
            case R.id.tv_start_date:
                showDate(0);
                break;
            case R.id.tv_end_date:
                showDate(1);
                break;
            case R.id.tv_date_sure:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(v.getId(), checkIdx);
                }
                break;
        }
    }

    private void showDate(int type) {
        if (type == 0) {
            //开始时间
            if (!isShowDay) {
                // In month mode the start pick is capped at one month before endDate and the end
                // pick starts one month after startDate, so start stays before end; the callback
                // both stores and shows the pick.
                DialogUtils.showYMDialog(context, startDate, CommonUtils.getString(R.string.text_abook_cycle_begin), 0,
                        null, CalendarUtils.addMonth(endDate, -1), item -> {
                            startDate = item.toString();
                            setDateStr(tv_start_date, startDate);
                        });
            } else {
                // Day mode hands the text view itself to the dialog helper and bounds the pick by
                // the other view's current text; the callback only stores the value.
                DialogUtils.showDataDialog(context, tv_start_date, R.string.text_abook_cycle_begin, 0,
                        null, tv_end_date.getText().toString(), item -> {
                            startDate = item.toString();
                        });
            }
        } else {
            //结束时间
            if (!isShowDay) {
                DialogUtils.showYMDialog(context, endDate, CommonUtils.getString(R.string.text_abook_cycle_end), 0,
                        CalendarUtils.addMonth(startDate, 1), null, item -> {
                            endDate = item.toString();
                            setDateStr(tv_end_date, endDate);
                        });
            } else {
                DialogUtils.showDataDialog(context, tv_end_date, R.string.text_abook_cycle_end, 0,
                        tv_start_date.getText().toString(), null, item -> {
                            endDate = item.toString();
                        });
            }
        }
    }

    private void setItemClick(int viewId) {
        if (itemClickListener != null) {
            // Position 3 waits for the confirm tap because its dates still need picking.
            if (checkIdx != 3) {
                itemClickListener.itemClick(viewId, checkIdx);
            }
        }
    }

    /**
     * Single listener; addItemClickListener replaces any earlier one.
     */
    ItemClickListener itemClickListener;

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void itemClick(int viewId, int checkIdx);
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

}
