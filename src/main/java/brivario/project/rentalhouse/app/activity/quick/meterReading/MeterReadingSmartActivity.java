/*
 * Shows a screen with two tabs, each holding a MeterSmartListFragment that differs only by the
 * smartType argument it receives, plus a header button that opens a web page. onCreate injects the
 * layout and handlers, sets the header texts, then builds the fragments, adapter and tab strip.
 * The header click handler sends the right button to the web page and the left area to finish().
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
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.fragment.index.MeterSmartListFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

@ContentView(R.layout.activity_meter_reading_main)
public class MeterReadingSmartActivity extends BaseFragmentActivity {

    /**
     * FragmentAdapter receives these with mFragments, so their order must match the fragment list:
     * index 0 labels the smartType 0 fragment and index 1 the smartType 1 fragment.
     */
    private String[] titles = new String[]{"水表", "电表"};
    private CustomViewPager vp_show;
    private FragmentAdapter mAdapter;
    private Context context = this;

    private MeterSmartListFragment waterFragment, electricityFragment;
    private List<Fragment> mFragments = new ArrayList<>();
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the @ContentView layout and wires the @Event handler, so it must come before
        // initView's findViewById calls.
        x.view().inject(this);
        initHead();

        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_meterreading_smart);
        btn_head_right.setText(R.string.text_meterreading_smart_understand);
    }

    /**
     * Builds one fragment per meter type, each with its own Bundle, and adds them in the same
     * order as titles.
     */
    private void initView() {
        mTabLayout = findViewById(R.id.table_layout);

        // smartType: 0 = water meter, 1 = electricity meter
        Bundle bundle = new Bundle();
        bundle.putInt("smartType", 0);
        waterFragment = new MeterSmartListFragment();
        waterFragment.setArguments(bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("smartType", 1);
        electricityFragment = new MeterSmartListFragment();
        electricityFragment.setArguments(bundle1);

        mFragments.add(waterFragment);
        mFragments.add(electricityFragment);

        vp_show = (CustomViewPager) findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);
        // Runs after setAdapter so the tabs are built from the adapter just attached, one per
        // page.
        mTabLayout.setupWithViewPager(vp_show);
    }

    /**
     * Both header views share one handler, and the id check picks the action.
     */
    @Event({ R.id.btn_head_right, R.id.ll_head_left})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_head_right) {
            actionWeb();
        } else if (id == R.id.ll_head_left){
            finish();
        }
    }

    private void actionMeterSmart() {
    }

    private void actionWeb() {
        // Uses the activity itself as context and passes the page title and address as the extras
        // "title" and "webUrl".
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "了解智能表");
        intent.putExtra("webUrl", "https://www.landlord.example/hardware/");
        startActivity(intent);
    }

}
