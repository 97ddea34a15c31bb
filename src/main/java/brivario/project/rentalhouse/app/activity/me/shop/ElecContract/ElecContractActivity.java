/*
 * Shows the user's e-contract account, with the remaining contract count, a snapping horizontal
 * carousel of signing parties and three tabs of contract lists. The account object `contract` and
 * the loadECInfo, setECInfoUI and askAuthForPermission hooks come from ECAuthStatusActivity.
 * setECInfoUI rebuilds the carousel list from that object and sets which panels are visible.
 * Header and body buttons open the templates, introduction, purchase and draft screens, or start
 * certification. A receiver reloads the account after a purchase, a contact addition or a contact
 * change, so returning from those screens shows fresh data.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.adapter.ElecContactAdapter;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.entity.ElecContact;
import brivario.project.rentalhouse.app.fragment.me.ElecContractBuyRecordFragment;
import brivario.project.rentalhouse.app.fragment.me.ElecContractFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.BannerIndicator;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.SmoothLinearLayoutManager;

@ContentView(R.layout.activity_elec_contract)
public class ElecContractActivity extends ECAuthStatusActivity {

    private Context mContext = this;

    @ViewInject(R.id.cl_certification)
    ConstraintLayout cl_certification;
    @ViewInject(R.id.tv_contract_count)
    TextView tv_contract_count;
    @ViewInject(R.id.rv_contracts)
    RecyclerView rv_contracts;
    @ViewInject(R.id.indicator)
    BannerIndicator indicator;
    @ViewInject(R.id.table_layout)
    TabLayout table_layout;
    @ViewInject(R.id.vp_show)
    CustomViewPager vp_show;

    private ElecContactAdapter adapter;
    private List<ElecContact> contacts = new ArrayList<>();

    /**
     * Tab titles are in the same order as the fragments added to mFragments in initTableLayout.
     */
    private String[] titles = new String[]{"我的合同", "历史合同", "合同购买记录"};
    private FragmentAdapter mAdapter;
    private ElecContractFragment contractFragment, contractHisFragment;
    private ElecContractBuyRecordFragment recordFragment;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        initView();
        loadECInfo();
        registReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("电子合同");
        btn_head_right.setText("模板");
    }

    private void initView() {
        adapter = new ElecContactAdapter(contacts);
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_contracts.setLayoutManager(layoutManager);
        rv_contracts.setHasFixedSize(true);
        rv_contracts.setAdapter(adapter);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_info:
                    DialogUtils.showTipDialog(mContext, "代理人说明", "代理人是进行实名认证时设置的法人或代理人\n签订合同时，将使用代理人手机号进行身份认证", null);
                    break;
                case R.id.tv_signature:
                    Intent intent = new Intent(mContext, ElecContractDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the whole inherited account object rather than the tapped contact, so
                    // both cards open the same detail.
                    bundle.putSerializable("contract", contract);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        });
        // The snap helper stops scrolling on one whole card, so the first visible position the
        // indicator reads is a single card.
        new PagerSnapHelper().attachToRecyclerView(rv_contracts);
        initBannerIndicator(layoutManager);
        initTableLayout();
    }

    @Override
    protected void setECInfoUI() {
        // With no account loaded, the views keep their previous state.
        if (contract == null) {
            return;
        }
        getContacts();
        tv_contract_count.setText(contract.getContractCount() + "");
        // The target is a multiple of the list size, so the modulo in the scroll listener maps it
        // to index 0. For example, with 2 contacts it scrolls to 20, and 20 % 2 = 0.
        rv_contracts.scrollToPosition(10 * contacts.size());
        // The certification panel and the carousel exclude each other: the panel shows only when
        // no contacts were built. The indicator shows only with two or more contacts.
        cl_certification.setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
        rv_contracts.setVisibility(contacts.size() > 0 ? View.VISIBLE : View.GONE);
        indicator.setVisibility(contacts.size() > 1 ? View.VISIBLE : View.GONE);
        indicator.setNumber(contacts.size());
        adapter.notifyDataSetChanged();
    }

    private void initBannerIndicator(SmoothLinearLayoutManager layoutManager) {
        indicator.setPosition(0);
        rv_contracts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The adapter position is folded back into the list range. For example, with 3
                    // contacts, a first visible position of 31 gives 31 % 3 = 1, the second dot.
                    int position = layoutManager.findFirstVisibleItemPosition() % contacts.size();
                    indicator.setPosition(position);
                }
            }
        });
    }

    private void getContacts() {
        contacts.clear();
        // Cards are built only when status is 1; any other status leaves the list empty, which
        // shows the certification panel. Type 0 gives one personal card, and any other type gives
        // a company card plus an agent card.
        if (contract.getStatus() == 1) {
            if (contract.getType() == 0) {
                contacts.add(getSingleContract());
            } else {
                contacts.addAll(getContractList());
            }
        }
    }

    private void initTableLayout() {
        Bundle bundle = new Bundle();
        // Only the history tab gets leaseEnd = 1; the first tab's fragment has no arguments and is
        // the same class.
        bundle.putInt("leaseEnd", 1);

        contractFragment = new ElecContractFragment();
        contractHisFragment = new ElecContractFragment();
        contractHisFragment.setArguments(bundle);
        recordFragment = new ElecContractBuyRecordFragment();
        mFragments.add(contractFragment);
        mFragments.add(contractHisFragment);
        mFragments.add(recordFragment);
        vp_show = (CustomViewPager) findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // A limit of 3 with three pages keeps every tab's fragment alive while switching tabs.
        vp_show.setOffscreenPageLimit(3);
        vp_show.setPagingEnabled(false);
        table_layout.setupWithViewPager(vp_show);
    }

    @Event({R.id.btn_send, R.id.ll_head_left, R.id.btn_head_right, R.id.tv_introduce, R.id.btn_buy, R.id.tv_certification})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                actionSendContract();
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                actionTemplate();
                break;
            case R.id.tv_introduce:
                actionIntroduction();
                break;
            case R.id.btn_buy:
                actionBuy();
                break;
            case R.id.tv_certification:
                loadAuthUrl();
                break;
        }
    }

    private void actionIntroduction() {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("title", "介绍");
        intent.putExtra("webUrl", "https://www.landlord.example/ec");
        startActivity(intent);
    }

    private void actionBuy() {
        startActivity(new Intent(mContext, ElecContractBuyActivity.class));
    }

    private void actionSendContract() {
        // A count of zero opens the purchase prompt instead of the draft screen.
        if (contract.getContractCount() == 0) {
            showBuyDialog();
            return;
        }
        startActivity(new Intent(mContext, LeaseContractDraftActivity.class));
    }

    private void actionTemplate() {
        startActivity(ElecContractTemplatesActivity.class);
    }

    private void loadAuthUrl() {
        if (contract == null)
            return;
        // When the account says a purchase is needed, the purchase prompt takes priority over the
        // permission and authorisation step.
        if (contract.isShowBuy()) {
            showBuyDialog();
            return;
        }
        askAuthForPermission();
    }

    private void showBuyDialog() {
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("电子合同剩余份数为0，请先购买")
                .positiveText("立即购买")
                .negativeText(R.string.dlg_bt_cancel)
                .onPositive((dialog, which) -> actionBuy()).show();
    }

    private ElecContact getSingleContract() {
        ElecContact contact = new ElecContact();
        contact.setContactType(0);
        contact.setContactName(contract.getRealName());
        contact.setContactCode(contract.getIdentityCode());
        contact.setContactPhone(contract.getPhone());
        contact.setSingUrl(contract.getSignUrl());
        return contact;
    }

    private List<ElecContact> getContractList() {
        List<ElecContact> result = new ArrayList<>();
        // Card type 1 is the company and type 2 is the person; only the company card receives the
        // signing URL.
        ElecContact company = new ElecContact();
        company.setContactType(1);
        company.setContactName(contract.getCompanyName());
        company.setContactCode(contract.getCompanyCode());
        company.setContactPhone(contract.getCorporateName());
        company.setSingUrl(contract.getSignUrl());

        ElecContact contact = new ElecContact();
        contact.setContactType(2);
        contact.setContactName(contract.getRealName());
        contact.setContactCode(contract.getIdentityCode());
        contact.setContactPhone(contract.getPhone());

        result.add(company);
        result.add(contact);
        return result;
    }

    private Receiver receiver=null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null when registration never ran, so unregistering happens only for a
        // registered receiver.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registReceiver() {
        receiver = new Receiver();
        // The three actions registered here are the same ones Receiver switches on; a new action
        // must be added in both places.
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.PayComplete",// 购买电子合同完成
                "brivario.project.rentalhouse.app.common.Constants.ElecContantAdd",//添加用户
                "brivario.project.rentalhouse.app.common.Constants.ElecContantModify"//修改用户
        );
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every handled action triggers the same full reload instead of a targeted update.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":// 购买电子合同完成
                case "brivario.project.rentalhouse.app.common.Constants.ElecContantAdd"://添加用户
                case "brivario.project.rentalhouse.app.common.Constants.ElecContantModify"://修改用户
                    loadECInfo();
                    break;
            }
        }
    }
}
