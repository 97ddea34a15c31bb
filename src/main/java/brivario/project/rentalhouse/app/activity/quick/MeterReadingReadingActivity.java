/*
 * Lists the fee templates of the house passed in the launching intent and hands the tapped one
 * back to the caller. onCreate reads the house, sets up the header, binds an adapter to the shared
 * list field, then loads the templates on a worker thread and copies them into that list on the UI
 * thread. A row tap sets a RESULT_OK intent carrying that template and finishes. The header's left
 * control finishes without setting a result.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

public class MeterReadingReadingActivity extends BaseActivity {
    House house;

    Context context;
    RecyclerView rv_list;
    BaseQuickAdapter adapter = null;
    /**
     * The adapter renders this same instance, so rows are changed in place here rather than by
     * assigning a new list.
     */
    List<FeeTemplate> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_meter_reading_reading_list);
        context = this;
        // The caller must supply a House under "house", because initData reads its id.
        house = (House) getIntent().getSerializableExtra("house");

        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_quick_meterreading_selectType);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    private void initView() {
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        adapter = new BaseQuickAdapter(R.layout.item_quick_meterreadig_reading, list) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object o) {
                // The cast holds because only FeeTemplate rows are ever added to the list.
                FeeTemplate template = (FeeTemplate) o;
                baseViewHolder.setText(R.id.tv_name, template.getFeeTempName());
            }
        };
        rv_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent intent = new Intent(context, MeterHandReadingActivity.class);
                // The position matches the list index because the adapter is backed by this same
                // list. The intent is only a result carrier for the calling activity.
                intent.putExtra("feeTemplate", list.get(i));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    void initData() {
        // Cleared on the UI thread before refilling so a repeated load does not duplicate rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the rows are applied to the adapter's list and
                // notified on the UI thread below.
                final List<FeeTemplate> loaded = new ArrayList<>(FeeTemplateDao.getFeeTemplateByHouse(house.getId(), true));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the left header control is wired to this listener, since the right button is
            // hidden.
            if (view.getId() == R.id.ll_head_left) {
                finish();
            }
        }
    };
}
