/*
 * Hosts two report tabs, an idle report and an idle-rate fragment, in a pager. Each tab gets a
 * custom view whose text turns bold when the tab is selected. The tabs are built by
 * setupWithViewPager from the fragment adapter; the custom views are attached afterwards, and the
 * initially selected tab is bolded by hand. A tab listener then bolds the selected tab and
 * un-bolds the one left. The back icon closes the screen, and the rule icon opens a web page that
 * explains the idle report.
 */
package brivario.project.rentalhouse.app.activity.quick.idleRoom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.fragment.index.IdleRoomMonthReportFragment;
import brivario.project.rentalhouse.app.fragment.index.IdleRoomReportFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

@ContentView(R.layout.activity_idle_report)
public class IdleReportActivity extends BaseFragmentActivity {

    private Context context;

    @ViewInject(R.id.table_layout)
    private TabLayout table_layout;
    @ViewInject(R.id.vp_show)
    private CustomViewPager vp_show;

    private IdleRoomReportFragment roomReportFragment;
    private IdleRoomMonthReportFragment monthReportFragment;
    /**
     * Pages are in the same order as `titles`, so page 0 is the idle report and page 1 the idle
     * rate.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentAdapter mAdapter;
    /**
     * getTabView indexes this array by tab position, so there must be at least as many titles as
     * tabs.
     */
    private String[] titles = {"闲置报表", "闲置率"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;

        initView();
    }

    private void initView() {
        roomReportFragment = new IdleRoomReportFragment();
        monthReportFragment = new IdleRoomMonthReportFragment();
        mFragments.add(roomReportFragment);
        mFragments.add(monthReportFragment);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);
        table_layout.setupWithViewPager(vp_show);
        // Scrollable mode lets tabs keep their natural width instead of being squeezed to fit the
        // screen width.
        table_layout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //一定要在setupWithViewPager方法之后修改
        for (int i = 0; i < table_layout.getTabCount(); i++) {
            // Tabs whose lookup returns null get no custom view; updateTabTextView expects one on
            // every tab it is given.
            TabLayout.Tab tab = table_layout.getTabAt(i);
            if (tab != null) {
                //设置自定义视图
                tab.setCustomView(getTabView(i));
            }
        }
        // The listener is added afterwards and is not told about the tab already selected, so that
        // tab is bolded here directly.
        updateTabTextView(table_layout.getTabAt(table_layout.getSelectedTabPosition()), true);

        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabTextView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private View getTabView(int pos) {
        // Inflated without a parent, because the tab takes ownership of the view when
        // setCustomView is called.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab_item, null);
        TextView tvTabItem = view.findViewById(R.id.tv_tab_item);
        tvTabItem.setText(titles[pos]);
        return view;
    }

    /**
     * 修改自定义视图TextView
     */
    private void updateTabTextView(TabLayout.Tab tab, boolean isBold) {
        if (isBold) {
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_item);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText(tab.getText());
        } else {
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_item);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setText(tab.getText());
        }
    }


    /**
     * xUtils binds this method to both ids during the inject call in onCreate.
     */
    @Event({R.id.iv_left, R.id.iv_rule})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_rule:
                actionIdleRule();
                break;
        }
    }

    /**
     * Passes the title and the rule page address from AppApi as the "title" and "webUrl" extras
     * that WebViewActivity reads.
     */
    private void actionIdleRule() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title","闲置报表说明");
        intent.putExtra("webUrl",AppApi.URL_IDLE_ROOM_RULE);
        startActivity(intent);
    }
}
