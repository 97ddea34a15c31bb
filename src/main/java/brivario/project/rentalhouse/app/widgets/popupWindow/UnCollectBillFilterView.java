/*
 * Builds a popup with two selectable grids for filtering bills: a five-item type grid in four
 * columns and a six-item status grid in three columns, where only status cells show an icon. Both
 * grids are filled from fixed arrays at construction, and each FilterInfo's id is its array index.
 * Callers can pre-check items with setFilters, read the chosen items back through getTypes and
 * getStatus, and register a CloseClickListener that fires when the confirm button is pressed. The
 * clear button unchecks both grids without notifying anyone.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class UnCollectBillFilterView extends BasePopViewCustom {


    private Context context;
    private ShapeTextView tv_clean;
    private ShapeTextView tv_sure;
    /**
     * Item lists backing the two adapters; ids run 0 to 4 for types and 0 to 5 for status.
     */
    List<FilterInfo> types;
    List<FilterInfo> status;
    /**
     * Scratch reference reused by both init loops; each iteration assigns a new FilterInfo, so no
     * object is shared between list entries.
     */
    FilterInfo filterInfo;
    String[] typeNames = new String[]{"综合账单", "租金账单", "水电账单", "清算账单", "应收账单"};
    private RecyclerView rv_types;
    private RecyclerView rv_status;
    BaseMultiSelectAdapter typeAdapter;
    BaseMultiSelectAdapter statusAdapter;

    /**
     * Read at the same index as statusStr, so both arrays must keep the same length and order;
     * entry i becomes the icon of status item i.
     */
    Integer[] statusDrawable = {R.drawable.bg_bill_send_write_blue_selector,
            R.drawable.bg_bill_read_write_blue_selector,
            R.drawable.bg_bill_reading_write_blue_selector,
            R.drawable.bg_bill_remark_write_blue_selector,
            R.drawable.bg_bill_account_write_blue_selector,
            R.drawable.bg_bill_print_write_blue_selector};

    String[] statusStr = new String[]{"已发送", "已查看", "已抄表", "有备注", "租客标记交租", "已打印"};

    CloseClickListener closeClickListener;

    public UnCollectBillFilterView(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.view_uncollect_bill_filter);
        initView();
    }

    private void initView() {
        tv_clean = (ShapeTextView) findViewById(R.id.tv_clean);
        tv_sure = (ShapeTextView) findViewById(R.id.tv_sure);

        rv_types = (RecyclerView) findViewById(R.id.rv_types);
        rv_status = (RecyclerView) findViewById(R.id.rv_status);

        initTypes();
        initStatus();
        tv_clean.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    private void initTypes() {
        // Five types in four columns give two rows: ids 0 to 3 on the first, id 4 alone on the
        // second.
        rv_types.setLayoutManager(new GridLayoutManager(context, 4));
        types = new ArrayList<>();

        for (int i = 0; i < typeNames.length; i++) {
            filterInfo = new FilterInfo();
            filterInfo.setFilterId(i);
            filterInfo.setFilterName(typeNames[i]);
            types.add(filterInfo);
        }

        typeAdapter = new BaseMultiSelectAdapter(context, types, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                FilterInfo info = (FilterInfo) o;
                holder.setText(R.id.tv_name, info.getFilterName());
                holder.setSelect(R.id.ll_content, info.isChecked());
                holder.setSelect(R.id.tv_name, info.isChecked());
                // Type cells hide the status icon and center their label, unlike status cells.
                holder.setVisible(R.id.iv_status, false);
                ((TextView) holder.getView(R.id.tv_name)).setGravity(Gravity.CENTER);
            }
        };

        rv_types.setAdapter(typeAdapter);


        // Taps only change the adapter's selection; nothing is reported until the confirm button
        // reaches onClick.
        typeAdapter.setOnItemClickListener((view, holder, position) -> {
            typeAdapter.checkSingle(position);

        });

    }

    private void initStatus() {
        rv_status.setLayoutManager(new GridLayoutManager(context, 3));
        status = new ArrayList<>();

        for (int i = 0; i < statusStr.length; i++) {
            filterInfo = new FilterInfo();
            filterInfo.setFilterId(i);
            filterInfo.setFilterName(statusStr[i]);
            filterInfo.setDrawableId(statusDrawable[i]);
            status.add(filterInfo);
        }

        statusAdapter = new BaseMultiSelectAdapter(context, status, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                FilterInfo info = (FilterInfo) o;
                holder.setText(R.id.tv_name, info.getFilterName());
                holder.setSelect(R.id.ll_content, info.isChecked());
                holder.setSelect(R.id.tv_name, info.isChecked());
                holder.setVisible(R.id.iv_status, true);
                holder.setImageDrawable(R.id.iv_status, CommonUtils.getDrawable(info.getDrawableId()));
                // The icon's selected state follows isChecked, so its selector drawable switches
                // along with the cell.
                holder.setSelect(R.id.iv_status, info.isChecked());
            }
        };

        rv_status.setAdapter(statusAdapter);


        statusAdapter.setOnItemClickListener((view, holder, position) -> {
            statusAdapter.checkSingle(position);

        });
    }


    /**
     * Matches incoming items to the built-in ones by id alone, so callers may pass their own
     * FilterInfo objects; ids with no match are ignored, and checks are only ever set, never
     * cleared. For example, a typeList holding id 2 checks the third type.
     */
    public void setFilters(List<FilterInfo> typeList, List<FilterInfo> statusList) {
        for (FilterInfo temp : typeList) {
            for (FilterInfo t : types) {
                if (temp.getFilterId() == t.getFilterId())
                    t.setChecked(true);
            }
        }

        for (FilterInfo temp : statusList) {
            for (FilterInfo t : status) {
                if (temp.getFilterId() == t.getFilterId())
                    t.setChecked(true);
            }
        }

        // Both adapters are refreshed after the loops so the grids redraw with the new checks.
        typeAdapter.notifyDataSetChanged();
        statusAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clean:
                resetAll();
                break;
            case R.id.tv_sure:
                // The listener receives the confirm button's view id as its tag; the popup is not
                // dismissed here.
                if (closeClickListener != null)
                    closeClickListener.closeClick(v.getId());
                break;
        }
    }

    private void resetAll() {
        typeAdapter.checkAll(false);
        statusAdapter.checkAll(false);
    }


    public List<FilterInfo> getTypes() {
        // Passes 0 to getSelectsByNode, as getStatus does; the result comes from the adapter's own
        // selection state.
        return typeAdapter.getSelectsByNode(0);
    }

    public List<FilterInfo> getStatus() {
        return statusAdapter.getSelectsByNode(0);
    }

    public void addCloseClickListener(CloseClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public interface CloseClickListener {
        void closeClick(int tag);
    }
}
