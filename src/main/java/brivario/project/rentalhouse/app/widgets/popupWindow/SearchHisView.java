/*
 * Shows a list of recent search terms that is kept in storage through BeanUtils under one key, and
 * lets the user pick a term or clear the list. The stored list is loaded once in initView, and the
 * adapter is built over that same ArrayList object. saveHistory and cleanHistory therefore change
 * it in place, write it back and notify the adapter. Picking a term or clearing hides the whole
 * view, and a picked term is passed to the host through ViewClickListener.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.common.BeanUtils;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/*搜索历史*/
public class SearchHisView extends LinearLayout implements View.OnClickListener {

    private final static String SEARCH_HISTORY = "SEARCH_HISTORY"; // 搜索历史记录表

    private TextView tv_clean;
    private RecyclerView rv_his;
    private BaseQuickAdapter adapter;
    private Context context;

    /**
     * Shared with the adapter, so replacing this reference after initView would leave the adapter
     * showing the old list.
     */
    public ArrayList<String> historyList = new ArrayList<>();

    public SearchHisView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHisView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        // context must be set before getHistory runs, because getHistory reads storage with it.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_search_his, this, true);
        tv_clean = findViewById(R.id.tv_clean);
        rv_his = findViewById(R.id.rv_his);

        rv_his.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        historyList = getHistory();
        adapter = new BaseQuickAdapter(R.layout.item_filter_base_line, historyList) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                helper.setText(R.id.tv_title, item.toString());
                helper.setGone(R.id.iv_selected, false);
            }
        };
        rv_his.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (viewClickListener != null) {
                viewClickListener.viewClick(historyList.get(position));
            }
            setVisibility(GONE);
        });

        tv_clean.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        cleanHistory();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> getHistory() {
        // A null result from readObject becomes a new empty list.
        historyList = (ArrayList<String>) BeanUtils.readObject(context, SEARCH_HISTORY);
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        return historyList;
    }

    //搜索记录更新
    public void saveHistory(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        if (!historyList.contains(str)) {
            historyList.add(0, str);
            if (historyList.size() == 6) {
                historyList.remove(historyList.size() - 1);
            }
            BeanUtils.saveObject(RentalHouseApplication.getInstance(), historyList, SEARCH_HISTORY);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the list in place and saves the empty list, so the next load also starts empty.
     */
    public void cleanHistory() {
        historyList.clear();
        BeanUtils.saveObject(RentalHouseApplication.getInstance(), historyList, SEARCH_HISTORY);
        adapter.notifyDataSetChanged();

        setVisibility(GONE);
    }

    ViewClickListener viewClickListener;

    public void addViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public interface ViewClickListener {
        void viewClick(String str);
    }
}
