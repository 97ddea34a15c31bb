/*
 * Builds the home screen of the rental app: a header with search and a balance-visibility toggle,
 * a summary of the current month's account book, and three grids of shortcut tiles for tenant,
 * owner and account-book tasks. onCreateView first builds the tile lists and adapters, then
 * getExpireRemind fetches the expiry settings on a worker thread and stores them in Config. On
 * success it calls loadData, which counts tenants, owners and idle rooms from the DAOs on another
 * thread and hands the results to showOrHideBalance on the UI thread. Tapping a tile goes through
 * actionActivity, which picks the screen by the tile's icon resource id. A ResetReceiver
 * registered in onActivityCreated either reloads the counts or updates the "new" badges when
 * broadcasts arrive, and it is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.BillUnCollectActivity;
import brivario.project.rentalhouse.app.activity.quick.LeaseExpireActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindListActivity;
import brivario.project.rentalhouse.app.activity.quick.RoomUnusedActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookListActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookTotalActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.ForRentsActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingMainActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingReportActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeMainActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.UncollectedOwnerBillActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.IndexTenantListActivity;
import brivario.project.rentalhouse.app.adapter.IndexItemLeftAdapter;
import brivario.project.rentalhouse.app.adapter.IndexItemMidAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.ExpireSetList;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 首页
 */
public class IndexMainFragment extends BaseFragment {

    /**
     * Mirrors Config.isShowBalance(); when false, every amount and count on this screen is masked
     * with asterisks instead of its value.
     */
    private boolean isShowBalance;

    private RelativeLayout rlUncollectBill;
    private ImageView ivUncollectNew;
    private LinearLayout llIndexTenants;
    private TextView tvIndexTenantsHint;
    private SwipeRefreshLayout swipe_refresh;

    /**
     * Current month's income, expense and total, set by loadData only when the user has the
     * "AccountBook"/"V" authority; while it stays null, showOrHideBalance leaves the three amount
     * views untouched.
     */
    private AccountBook abook;
    private TextView tvAbookIncome;
    private TextView tvAbookExpend;
    private TextView tvAbookTotal;

    private RecyclerView rv_tenant;
    private List<IndexItem> tenants;
    private IndexItemLeftAdapter tenantAdapter;

    private RecyclerView rv_owner;
    private List<IndexItem> owners;
    private IndexItemMidAdapter ownerAdapter;

    private RecyclerView rv_account_books;
    private List<IndexItem> accountBooks;
    private IndexItemMidAdapter accountBookAdapter;

    private ImageView iv_activity;
    private ImageView iv_activity_bacgroud;

    /**
     * Written by the loadData worker thread and then read on the UI thread inside
     * showOrHideBalance, which runs through runOnUiThread after all five have been assigned.
     */
    long tenantNum;
    long ownerNum;
    long idleRoomNum;
    long tenantCount;
    long ownerCount;

    /**
     * These tiles are the same objects held in the tenants, owners and accountBooks lists, so
     * changing a field here and calling notifyDataSetChanged on the matching adapter updates the
     * grid.
     */
    private IndexItem incomeItem;
    private IndexItem expendItem;
    private IndexItem unPayItem;
    private IndexItem ownerItem;
    private IndexItem expireTenantItem;
    private IndexItem expireOwnerItem;
    private IndexItem idleItem;

    /**
     * SharedPreferences key under which the time of the last SYNCHRODATA broadcast is stored.
     */
    private String LastUpdatedText_key = "SynDataTime_key";
    /**
     * Bounds of the current month, built in initTopView and passed to AbookDao.getWaterMoney for
     * the monthly summary.
     */
    private String startDate;
    private String endDate;
    private int curYear;
    private int curMonth;

    /**
     * One listener is shared by the header buttons and the top-view blocks and switches on the
     * clicked view's id. Branches that leave intent null, such as the balance toggle or the
     * activity image before info is set, start no activity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.ll_head_left:
                    intent = new Intent(getActivity(), SearchActivity.class);
                    break;
                case R.id.btn_head_right:
                    // The new value is written to Config first, and setRightIcon then reads it
                    // back, so both the icon and the masked text follow the stored setting.
                    isShowBalance = !isShowBalance;
                    Config.showBalance(isShowBalance);
                    setRightIcon();
                    showOrHideBalance();
                    break;
                case R.id.iv_activity:
                    // info is only assigned in showIv_activity, so until an
                    // ActivityImageLoadSuccess broadcast arrives, tapping the image does nothing.
                    if (info != null) {
                        intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("id", info.Url);
                        intent.putExtra("isShare", false);
                    }
                    break;
                case R.id.rl_uncollect_bill:
                    // The red mark is cleared and its time recorded before the bill screen opens,
                    // so the badge state matches what the user has already seen.
                    RedMark.setUnCollectBill(false);
                    RedMark.setUnCollectBillDate(CalendarUtils.getCurrentTime());
                    intent = new Intent(getActivity(), BillUnCollectActivity.class);
                    OperationLogApi.AddLog("查看未收账单", null);
                    break;
                case R.id.ll_index_tenants:
                    intent = new Intent(getActivity(), IndexTenantListActivity.class);
                    OperationLogApi.AddLog("首页-查看租客", null);
                    break;

            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };
    /**
     * Promotion record and the local paths of its foreground and background images, all filled in
     * by showIv_activity.
     */
    OtherApi.ActivityDetailInfo info = null;
    String img = null;
    String imgBack = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The call order matters. The header, top view and adapters must exist before
        // getExpireRemind runs, because its callback calls loadData, which uses swipe_refresh, the
        // tile fields and the adapters.
        view = inflater.inflate(R.layout.fragment_index_main, null);
        initHead();
        initTopView();
        initTenant();
        initOwner();
        initAccountBook();
        getExpireRemind();
        return view;
    }

    @Override
    public void initHead() {
        super.initHead();
        // Hides the left header text, so the left header area shows only the search icon, which
        // opens SearchActivity through onClickListener.
        tv_head_left.setVisibility(View.GONE);
        iv_head_left.setImageResource(R.drawable.icon_index_search);
        ll_head_left.setOnClickListener(onClickListener);

        btn_head_right.setOnClickListener(onClickListener);
        tv_head_middle.setText(R.string.head_title_index);

        // Also loads the stored balance-visibility setting into isShowBalance before any data is
        // shown.
        setRightIcon();

    }

    private void setRightIcon() {
        // The field is reloaded from Config here on every call, so the icon never drifts from the
        // persisted setting.
        isShowBalance = Config.isShowBalance();
        Drawable drawable = CommonUtils.getDrawable(isShowBalance ? R.drawable.ic_show_balance : R.drawable.ic_hide_balance);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_head_right.setCompoundDrawables(drawable, null, null, null);
        // The button shows only the icon, with no label.
        btn_head_right.setText("");
    }

    /**
     * 显示或隐藏金额
     */
    private void showOrHideBalance() {
        if (abook != null) {
            tvAbookIncome.setText(isShowBalance ? AppUtils.doble2StrByFlot(abook.getIncome()) : "******");
            tvAbookExpend.setText(isShowBalance ? AppUtils.doble2StrByFlot(abook.getExpend()) : "******");
            tvAbookTotal.setText(isShowBalance ? AppUtils.doble2StrByFlot(abook.getTotal()) : "******");
        }

        // With tenantNum = 12 the hint reads "12 人"; when hidden it reads "***". For the two
        // expiry tiles a count of 0 shows a "none due" text instead of "0 人".
        tvIndexTenantsHint.setText(isShowBalance ? (tenantNum + " 人") : "***");
        ownerItem.description = isShowBalance ? (ownerNum + " 人") : "***";
        expireTenantItem.description = isShowBalance ? (tenantCount != 0 ? (tenantCount + " 人") : "暂无到期租客") : "***";
        expireOwnerItem.description = isShowBalance ? (ownerCount != 0 ? (ownerCount + " 人") : "暂无到期业主") : "***";
        idleItem.description = isShowBalance ? (idleRoomNum + " 间") : "***";

        // accountBookAdapter is not refreshed here because none of its tile descriptions are
        // changed by this method.
        tenantAdapter.notifyDataSetChanged();
        ownerAdapter.notifyDataSetChanged();
    }

    private void initTopView() {
        rlUncollectBill = view.findViewById(R.id.rl_uncollect_bill);
        ivUncollectNew = view.findViewById(R.id.iv_uncollect_new);
        tvAbookIncome = view.findViewById(R.id.tv_abook_income);
        tvAbookExpend = view.findViewById(R.id.tv_abook_expend);
        tvAbookTotal = view.findViewById(R.id.tv_abook_total);
        llIndexTenants = view.findViewById(R.id.ll_index_tenants);
        tvIndexTenantsHint = view.findViewById(R.id.tv_index_tenants_hint);
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        iv_activity = view.findViewById(R.id.iv_activity);
        iv_activity_bacgroud = view.findViewById(R.id.iv_activity_bacgroud);
        rlUncollectBill.setOnClickListener(onClickListener);
        llIndexTenants.setOnClickListener(onClickListener);
        iv_activity.setOnClickListener(onClickListener);

        // The month bounds are taken once, when the view is created, and later loadData calls
        // reuse them. The end string uses whatever day CalendarUtils.getDayOfMonth(0) returns.
        curYear = CalendarUtils.getCurYear();
        curMonth = CalendarUtils.getCurMonth();
        startDate = CalendarUtils.formatStr(curYear + "-" + curMonth + "-1");
        endDate = CalendarUtils.formatStr(curYear + "-" + curMonth + "-" + CalendarUtils.getDayOfMonth(0));
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling to refresh only starts a sync. The spinner is switched off only in loadData's UI
        // callback, which runs when a SYNCHRODATA or other reload broadcast reaches ResetReceiver.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initTenant() {
        getTenants();
        rv_tenant = view.findViewById(R.id.rv_tenant);
        // Two columns, so the four tenant tiles form two rows.
        rv_tenant.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        tenantAdapter = new IndexItemLeftAdapter(getActivity(), tenants);
        rv_tenant.setAdapter(tenantAdapter);

        tenantAdapter.setOnItemClickListener((view, holder, position) -> {
            // -1 is RecyclerView.NO_POSITION, which is reported when the holder is no longer
            // bound; such clicks are ignored.
            if (position == -1) {
                return;
            }
            // The icon resource id doubles as the tile's action key, so giving a tile a different
            // icon also needs a matching case in actionActivity.
            actionActivity(tenants.get(position).ImageId);
        });
    }

    private void getTenants() {
        tenants = new ArrayList<>();
        // expireTenantItem and idleItem are kept in fields because showOrHideBalance rewrites
        // their descriptions after each load.
        expireTenantItem = new IndexItem(R.drawable.icon_index_expire_tenant, "到期租客", "暂无到期");
        idleItem = new IndexItem(R.drawable.icon_index_idle_room, "闲置房号", "暂无闲置房号");
        IndexItem readMeterItem = new IndexItem(R.drawable.icon_index_meter_reading, "集中抄表", "抄表算水电、批量改价");
        IndexItem groupItem = new IndexItem(R.drawable.icon_index_group_send, "通知群发", "");
        tenants.add(expireTenantItem);
        tenants.add(idleItem);
        tenants.add(readMeterItem);
        tenants.add(groupItem);
    }

    /**
     * Same pattern as initTenant, with a three-column grid for the three owner tiles.
     */
    private void initOwner() {
        getOwners();
        rv_owner = view.findViewById(R.id.rv_owner);
        rv_owner.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        ownerAdapter = new IndexItemMidAdapter(getActivity(), owners, 96);
        rv_owner.setAdapter(ownerAdapter);
        ownerAdapter.setOnItemClickListener((view, holder, position) -> {
            if (position == -1) {
                return;
            }
            actionActivity(owners.get(position).ImageId);
        });
    }

    private void getOwners() {
        owners = new ArrayList<>();
        unPayItem = new IndexItem(R.drawable.icon_index_unpay_bill, "未付账单", "");
        // The "0人" placeholder is replaced the first time showOrHideBalance runs.
        ownerItem = new IndexItem(R.drawable.icon_index_owner, "业主", "0人");
        expireOwnerItem = new IndexItem(R.drawable.icon_index_expire_owner, "到期业主", "暂无到期");
        owners.add(unPayItem);
        owners.add(ownerItem);
        owners.add(expireOwnerItem);
    }

    private void initAccountBook() {
        getAccountBooks();
        rv_account_books = view.findViewById(R.id.rv_account_books);
        rv_account_books.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        accountBookAdapter = new IndexItemMidAdapter(getActivity(), accountBooks, 80);
        rv_account_books.setAdapter(accountBookAdapter);
        // Clicks map to tiles by position in accountBooks, so the list order in getAccountBooks
        // decides what each cell opens.
        accountBookAdapter.setOnItemClickListener((view, holder, position) -> {
            if (position == -1) {
                return;
            }
            actionActivity(accountBooks.get(position).ImageId);
        });
    }

    /**
     * Nine tiles in three columns give three rows. forRentItem is added first because
     * getForRentView returns the grid's first child.
     */
    private void getAccountBooks() {
        accountBooks = new ArrayList<>();
        IndexItem forRentItem = new IndexItem(R.drawable.icon_index_rent, "招租", "");
        IndexItem abookWaterItem = new IndexItem(R.drawable.icon_index_account_book_waste, "收支流水", "");
        IndexItem abookTotalItem = new IndexItem(R.drawable.icon_index_account_report, "统计报表", "");
        IndexItem toAccountItem = new IndexItem(R.drawable.icon_index_toaccount, "到账账单", "");
        // Only incomeItem and expendItem are kept in fields, since ResetReceiver updates their
        // "new" flags.
        incomeItem = new IndexItem(R.drawable.icon_index_abook_income, "应收账", "");
        expendItem = new IndexItem(R.drawable.icon_index_abook_expend, "应付账", "");
        IndexItem remindItem = new IndexItem(R.drawable.icon_index_remind, "备忘提醒", "");
        IndexItem idleReportItem = new IndexItem(R.drawable.icon_index_idle_room_report, "闲置报表", "");
        IndexItem mainMeterReportItem = new IndexItem(R.drawable.icon_index_main_meter_report, "水电汇总表", "");

        accountBooks.add(forRentItem);
        accountBooks.add(abookWaterItem);
        accountBooks.add(abookTotalItem);
        accountBooks.add(toAccountItem);
        accountBooks.add(incomeItem);
        accountBooks.add(expendItem);
        accountBooks.add(remindItem);
        accountBooks.add(idleReportItem);
        accountBooks.add(mainMeterReportItem);
    }

    /**
     * The network call runs off the main thread and the result is applied on the UI thread. If the
     * fragment is already detached when the response comes back, nothing is applied and loadData
     * is not started from here.
     */
    private void getExpireRemind() {
        new Thread(() -> {
            AppApi.AppApiResponse response = RemindApi.getExpireRemind();
            ExpireSetList expireSetList = ExpireSetList.objectFromData(response.content.toString());
            List<ExpireSet> lst = expireSetList.getList();
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (response.resultCode.equals("SUCCESS")) {
                        for (ExpireSet info : lst) {
                            // Each ExpireSet is stored under a key chosen by its tenant flag. If
                            // several entries share a flag, the last one in the list overwrites
                            // the earlier ones.
                            if (info.getIsTenant()) {
                                Config.setBeanInfo("TenantsExpire", info);
                            }
                            if (!info.getIsTenant()) {
                                Config.setBeanInfo("OwnerExpire", info);
                            }
                        }
                        // loadData must run after the settings are stored, because it reads them
                        // back from Config to count expiring leases.
                        loadData();
                    } else {
                        // On failure the counts stay at their initial values until a broadcast
                        // triggers loadData.
                        handleError(response);
                    }
                });
            }
        }).start();
    }

    private void loadData() {
        // Called on the UI thread, so the spinner is shown before the worker thread starts.
        swipe_refresh.setRefreshing(true);
        new Thread(() -> {
            // These hold whatever getExpireRemind last stored, and are passed unchanged to the
            // lease-count queries.
            ExpireSet tenantsExpire = (ExpireSet) Config.getBeanInfo("TenantsExpire");
            ExpireSet ownerExpire = (ExpireSet) Config.getBeanInfo("OwnerExpire");
            tenantNum = CustomerDao.getCustomerCount();
            ownerNum = OwnerDao.getOwnerCount();
            idleRoomNum = RoomDao.getNoCustomerRoomNumberCount();
            tenantCount = CustomerDao.getLeaseTenantCount(tenantsExpire);
            ownerCount = OwnerDao.getLeaseOwnerCount(ownerExpire);
            // Without this authority, abook keeps its previous value, which is null if it has
            // never been loaded.
            if (AuthorityUtil.haveAuthority("AccountBook", "V")) {
                abook = AbookDao.getWaterMoney(startDate, endDate);
            }
            // If the fragment has been detached, the counts are still computed but nothing is
            // displayed.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    swipe_refresh.setRefreshing(false);
                    showOrHideBalance();
                    if (swipe_refresh.isRefreshing()) {
                        swipe_refresh.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Maps a tile's icon resource id to its screen. Most branches also write an operation-log
     * entry, and the badge tiles clear their RedMark flag and record the current time first.
     */
    private void actionActivity(int imageId) {
        Intent intent = null;
        switch (imageId) {
            case R.drawable.icon_index_rent:
                intent = new Intent(getActivity(), ForRentsActivity.class);
                OperationLogApi.AddLog("查看招租列表", null);
                break;
            case R.drawable.icon_index_toaccount:
                intent = new Intent(getActivity(), BillToAccountActivity.class);
                OperationLogApi.AddLog("查看到账账单", null);
                break;
            case R.drawable.icon_index_account_book_waste:
                intent = new Intent(getActivity(), AbookWaterActivity.class);
                OperationLogApi.AddLog("查看收支流水", null);
                break;
            case R.drawable.icon_index_account_report:
                intent = new Intent(getActivity(), AbookTotalActivity.class);
                OperationLogApi.AddLog("查看收支流水", null);
                break;
            // The income and expense tiles open the same AbookListActivity and differ only in the
            // "type" extra, 0 here and 2 below.
            case R.drawable.icon_index_abook_income:
                RedMark.setAccountIn(false);
                RedMark.setAccountInDate(CalendarUtils.getCurrentTime());
                intent = new Intent();
                intent.putExtra("type", 0);
                intent.setClass(getActivity(), AbookListActivity.class);
                OperationLogApi.AddLog("查看应收帐", null);
                break;
            case R.drawable.icon_index_abook_expend:
                RedMark.setAccountOut(false);
                RedMark.setAccountOutDate(CalendarUtils.getCurrentTime());
                intent = new Intent();
                intent.putExtra("type", 2);
                intent.setClass(getActivity(), AbookListActivity.class);
                OperationLogApi.AddLog("查看应付帐", null);
                break;
            case R.drawable.icon_index_remind:
                intent = new Intent(getActivity(), RemindListActivity.class);
                OperationLogApi.AddLog("查看备忘录", null);
                break;
            case R.drawable.icon_index_idle_room_report:
                intent = new Intent(getActivity(), IdleReportActivity.class);
                OperationLogApi.AddLog("查看闲置房号报表", null);
                break;
            case R.drawable.icon_index_owner:
                intent = new Intent(getActivity(), OwnerListActivity.class);
                OperationLogApi.AddLog("首页-查看业主", null);
                break;
            case R.drawable.icon_index_unpay_bill:
                RedMark.setUnPayBill(false);
                RedMark.setUnPayBillDate(CalendarUtils.getCurrentTime());
                intent = new Intent(getActivity(), UncollectedOwnerBillActivity.class);
                OperationLogApi.AddLog("查看未付账单", null);
                break;
            // The owner branch passes isTenants = false; the tenant branch below passes no such
            // extra.
            case R.drawable.icon_index_expire_owner:
                intent = new Intent(getActivity(), LeaseExpireActivity.class);
                intent.putExtra("isTenants", false);
                RedMark.setExpireOwner(false);
                RedMark.setLeaseExpireOwnerDate(CalendarUtils.getCurrentDate());
                OperationLogApi.AddLog("查看租约到期", null);
                break;
            case R.drawable.icon_index_expire_tenant:
                intent = new Intent(getActivity(), LeaseExpireActivity.class);
                RedMark.setExpireTenants(false);
                RedMark.setLeaseExpireTenantDate(CalendarUtils.getCurrentDate());
                OperationLogApi.AddLog("查看租约到期", null);
                break;
            case R.drawable.icon_index_idle_room:
                intent = new Intent(getActivity(), RoomUnusedActivity.class);
                OperationLogApi.AddLog("查看闲置房号", null);
                break;
            case R.drawable.icon_index_group_send:
                intent = new Intent(getActivity(), NoticeMainActivity.class);
                OperationLogApi.AddLog("查看通知群发", null);
                break;
            case R.drawable.icon_index_meter_reading:
                intent = new Intent(getActivity(), MeterReadingMainActivity.class);
                OperationLogApi.AddLog("查看集中抄表", null);
                break;
            case R.drawable.icon_index_main_meter_report:
                intent = new Intent(getActivity(), MeterReadingReportActivity.class);
                break;
        }
        // Every known tile id gets an intent above before this point.
        startActivity(intent);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden badge takes up no layout space.
     */
    private void showNewIcon(ImageView newIcon, boolean isShow) {
        if (isShow) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the promotion images finish loading. It builds both image paths inside the
     * picture directory and reads promotion record 1 from Config.
     */
    public void showIv_activity() {
        img = PictureUtils.getPicFileDirectoryPath(getActivity()) + "/activity1.png";
        imgBack = PictureUtils.getPicFileDirectoryPath(getActivity()) + "/activity1back.png";
        info = Config.getActivity(1);
        // Nothing is shown unless the record has an Id and both the foreground and background
        // images have been downloaded.
        if (StringUtils.isEmpty(info.Id) || !info.download || !info.download_back) {
            return;
        }
        String now = CalendarUtils.getCurrentTime();
        String endDate = info.EndDate;
        if (!StringUtils.isEmpty(endDate)) {
            // The images are shown only when compare returns 1 for the end time against now, using
            // the full timestamp pattern. This method only ever makes the images visible and never
            // hides them again.
            if (CalendarUtils.compare(endDate, now, "yyyy-MM-dd HH:mm:ss") == 1) {
                Bitmap bgroudmap = BitmapFactory.decodeFile(imgBack);
                iv_activity_bacgroud.setImageBitmap(bgroudmap);
                Bitmap bm = BitmapFactory.decodeFile(img);
                iv_activity.setImageBitmap(bm);
                iv_activity_bacgroud.setVisibility(View.VISIBLE);
                iv_activity.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the first laid-out child of the account-books grid, which is the 招租 tile while it
     * stays first in the list. ViewGroup.getChildAt returns null if the grid has no children yet.
     */
    public View getForRentView() {
        return rv_account_books.getChildAt(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered after onCreateView has run, so its handlers find the tiles,
        // adapters and views already set up.
        registeResetListReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated registered the
        // receiver.
        if (restReceiver != null) {
            super.unregisterReceiver(restReceiver);
        }
    }

    ResetReceiver restReceiver = null;

    private void registeResetListReceiver() {
        restReceiver = new ResetReceiver();
        // BaseFragment.registerReceiver is handed the receiver together with the list of action
        // strings it should respond to.
        super.registerReceiver(restReceiver,
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.ABookInMark",
                "brivario.project.rentalhouse.app.common.Constants.ABookOutMark",
                "brivario.project.rentalhouse.app.common.Constants.UnCollectBillMark",
                "brivario.project.rentalhouse.app.common.Constants.UnPayBillMark",
                "brivario.project.rentalhouse.app.common.Constants.LeaseExpireTenantMark",
                "brivario.project.rentalhouse.app.common.Constants.LeaseExpireOwnerMark",
                "brivario.project.rentalhouse.app.common.Constants.HouseAdd",
                "brivario.project.rentalhouse.app.common.Constants.HouseDelete",
                "brivario.project.rentalhouse.app.common.Constants.RoomAdd",
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.common.Constants.OwnerAdd",
                "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerRelet",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete",
                "brivario.project.rentalhouse.app.common.Constants.BillToAccount",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillPay",
                "brivario.project.rentalhouse.app.common.Constants.ActivityImageLoadSuccess",
                "brivario.project.rentalhouse.app.common.Constants.ExpireGroupChange"
        );
    }

    /**
     * Handles the registered broadcasts. SYNCHRODATA stores the sync time and then reloads, and
     * the image broadcast shows the promotion. Each mark action copies its RedMark flag into one
     * tile or badge and refreshes only the adapter that holds it. Every other registered action
     * reloads the counts.
     */
    private class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    // commit writes synchronously, so the stored time is saved before loadData
                    // starts.
                    String time = CalendarUtils.getCurrentTimeMDHM();
                    SharedPreferences.Editor editor = Config.getSharedPreferences().edit();
                    editor.putString(LastUpdatedText_key, time);
                    editor.commit();

                    loadData();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.ActivityImageLoadSuccess":
                    showIv_activity();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.ABookInMark":
                    incomeItem.isShowNew = RedMark.getAccountIn();
                    accountBookAdapter.notifyDataSetChanged();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.ABookOutMark":
                    expendItem.isShowNew = RedMark.getAccountOut();
                    accountBookAdapter.notifyDataSetChanged();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UnCollectBillMark":
                    // The uncollected-bill badge is a plain ImageView in the top view, not a grid
                    // tile, so it is toggled directly and no adapter is refreshed.
                    showNewIcon(ivUncollectNew, RedMark.getUnCollectBill());
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UnPayBillMark":
                    unPayItem.isShowNew = RedMark.getUnPayBill();
                    ownerAdapter.notifyDataSetChanged();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.LeaseExpireTenantMark":
                    expireTenantItem.isShowNew = RedMark.getExpireTenants();
                    tenantAdapter.notifyDataSetChanged();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.LeaseExpireOwnerMark":
                    expireOwnerItem.isShowNew = RedMark.getExpireOwner();
                    ownerAdapter.notifyDataSetChanged();
                    break;
                default:
                    loadData();
                    break;

            }
        }
    }

    /**
     * Model of one shortcut tile. ImageId is both the icon drawn and the key actionActivity
     * switches on, description is the line under the title, and isShowNew is the badge flag copied
     * from RedMark by ResetReceiver.
     */
    public class IndexItem {
        public int ImageId;
        public String title;
        public String description;
        public boolean isShowNew;

        public IndexItem(int imageId, String title, String description) {
            this.ImageId = imageId;
            this.title = title;
            this.description = description;
        }

    }

}
