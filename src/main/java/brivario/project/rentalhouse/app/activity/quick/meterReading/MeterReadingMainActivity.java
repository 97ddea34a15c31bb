/*
 * Hosts three meter-reading pages as tabs with the titles "手动抄表", "智能抄表" and "批量修改": manual
 * reading, smart reading and batch price change. Each title in titles is matched by index to the
 * fragment added at the same position in mFragments. The header's back button closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.fragment.index.MeterHandFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterPriceFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterSmartFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

@ContentView(R.layout.activity_meter_reading_main)
public class MeterReadingMainActivity extends BaseFragmentActivity {
    private Context context = this;
    private TabLayout mTabLayout;
    private FragmentAdapter mAdapter;
    /**
     * Order must match the order in which fragments are added in initView, because FragmentAdapter
     * receives both lists.
     */
    private String[] titles = {"手动抄表", "智能抄表", "批量修改"};
    private List<Fragment> mFragments = new ArrayList<>();
    private MeterHandFragment handFragment;
    private MeterSmartFragment smartFragment;
    private MeterPriceFragment priceFragment;
    private CustomViewPager vp_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_quick_meterreading);
        btn_head_right.setText(R.string.text_meterreading_smart);
        // The right header button starts out hidden. While it stays hidden, its click path to
        // MeterReadingSmartActivity cannot fire.
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        mTabLayout = findViewById(R.id.table_layout);
        //实例化页面
        handFragment = new MeterHandFragment();
        smartFragment = new MeterSmartFragment();
        priceFragment = new MeterPriceFragment();
        //将页面添加到页面集合
        mFragments.add(handFragment);
        mFragments.add(smartFragment);
        mFragments.add(priceFragment);
        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // Paging on the custom pager is turned off. setupWithViewPager then links the tab strip to
        // the pager, and the tabs take their labels from the adapter.
        vp_show.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(vp_show);
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                actionMeterSmart();
                break;
        }
    }

    private void actionMeterSmart() {
        startActivity(new Intent(context, MeterReadingSmartActivity.class));
    }
}
