/*
 * Runs a purchase screen that buys an account, renews it, or adds room capacity, choosing the mode
 * from the "path" intent extra and reading account state from a serialized GoldInfo extra.
 * onCreate works out the minimum and starting room count and builds the views. loadDuration then
 * fetches purchase options on a background thread and fills the duration grid. Every change of
 * duration, room count, gold discount or reduced rooms runs through initData and calcPayMoney,
 * which recompute the date range, the amount due and the breakdown texts. The buy button builds an
 * AccountPay from the current selection, posts a new order off the UI thread and passes the
 * returned PayInfo to the inherited requestPay.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.me.FeeRuleActivity;
import brivario.project.rentalhouse.app.activity.me.ReduceRoomActivity;
import brivario.project.rentalhouse.app.adapter.BuyTimeAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountPay;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.entity.PurchaseInfo;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.GoldDiscountView;
import brivario.project.rentalhouse.app.widgets.GoodsBuyPathView;
import brivario.project.rentalhouse.app.widgets.RoomCountSeekBarView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * actionSuccess and cancelOrder override hooks of AppBuyActivity. payInfo and payPath are
 * inherited fields shared with it.
 */
public class AccountBuyActivity extends AppBuyActivity {

    private RoomCountSeekBarView view_room_count;
    private LinearLayout ll_room_count;
    private RecyclerView rv_sale_dates;
    private BuyTimeAdapter adapter;
    private TextView tv_date;
    /**
     * Lower bound for the room count, set by setRoomCount. In add-room mode only rooms above this
     * value are charged.
     */
    private int minRoomCount = 0;
    /**
     * Currently chosen room count. Values above 399 are treated as unlimited in initData.
     */
    private int roomCount = 1;
    /**
     * Replaced in initView by the day after expiry or the server's current date, whichever is
     * later.
     */
    private String beginDate = CalendarUtils.getCurrentDate();    //开始日期
    private LinearLayout ll_buy_time;
    private TextView tv_standard;
    private ShapeTextView tv_buy_time;
    private TextView tv_room_count;
    private LinearLayout ll_invoice;

    private TextView tv_invoice;
    private TextView tv_pay_money;//汇总支付金额
    private Button btn_buy;
    private List<PurchaseInfo.Duration> durations;
    private PurchaseInfo purchaseInfo;
    private PurchaseInfo.Duration duration;
    /**
     * Purchase mode. It is compared with AccountPay constants, and with the literals 2 and 3 for
     * titles.
     */
    private int path;
    private GoldInfo goldInfo;
    private GoldDiscountView view_gold_discount;
    private GoodsBuyPathView view_buy_path;
    private TextView tv_calc_progress;
    /**
     * Index of the duration checked after loading. The default of 1 selects the second option.
     */
    private int checkPos = 1;
    private boolean isMax;  //不限制
    private String endDate = "";    //结束日期
    private TextView tv_reduce_room;
    private TextView tv_calc_money;
    private TextView tv_calc_gold;
    private TextView tv_pay_detail;
    /**
     * Amount still due after the gold discount, shared by calcPayMoney, calcMoneyDetail and
     * actionInvoice.
     */
    double payMoney;
    private ImageView iv_room_count;
    /**
     * Gold balance truncated to a whole number.
     */
    private int goldNum;
    private TextView tv_gold_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_buy);
        // The goldInfo extra must be present because it is dereferenced right below.
        goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
        path = getIntent().getIntExtra("path", AccountPay.PathBuy);
        goldNum = (int) goldInfo.getGold();
        // Must run before initView, because initRvDates and initViewRoomCount read minRoomCount
        // and roomCount.
        setRoomCount();
        context = this;
        initHead();
        initView();
        loadDuration();
    }

    private void setRoomCount() {
        // Prefer the purchased room count and fall back to the rooms in use. For example, 0
        // purchased and 12 used gives 12. Anything above 399 is capped at 400, and a minimum of 0
        // still starts roomCount at 1.
        minRoomCount = goldInfo.getRoomCount() > 0 ? goldInfo.getRoomCount() : goldInfo.getUseRoomCount();
        minRoomCount = minRoomCount > 399 ? 400 : minRoomCount;
        roomCount = minRoomCount > 0 ? minRoomCount : 1;
    }

    @Override
    public void initHead() {
        super.initHead();
        String title = "购买帐号";
        // Only 2 and 3 change the title. Any other path keeps the purchase title.
        switch (path) {
            case 2:
                title = "续费";
                break;
            case 3:
                title = "增容";
                break;
        }
        tv_head_middle.setText(title);
        btn_head_right.setVisibility(View.GONE);
        // The back arrow goes through the same confirmation as the back key.
        ll_head_left.setOnClickListener(v -> {
            backTip();
        });
    }

    private void initView() {
        view_room_count = findViewById(R.id.view_room_count);
        ll_room_count = findViewById(R.id.ll_room_count);
        ll_buy_time = findViewById(R.id.ll_buy_time);
        rv_sale_dates = findViewById(R.id.rv_sale_dates);
        tv_date = findViewById(R.id.tv_date);
        tv_reduce_room = findViewById(R.id.tv_reduce_room);
        tv_standard = findViewById(R.id.tv_standard);
        tv_buy_time = findViewById(R.id.tv_buy_time);
        tv_room_count = findViewById(R.id.tv_room_count);
        ll_invoice = findViewById(R.id.ll_invoice);
        tv_invoice = findViewById(R.id.tv_invoice);
        tv_pay_money = findViewById(R.id.tv_pay_money);
        tv_calc_progress = findViewById(R.id.tv_calc_progress);
        tv_gold_des = findViewById(R.id.tv_gold_des);
        btn_buy = findViewById(R.id.btn_buy);
        tv_calc_money = findViewById(R.id.tv_calc_money);
        tv_calc_gold = findViewById(R.id.tv_calc_gold);
        tv_pay_detail = findViewById(R.id.tv_pay_detail);
        iv_room_count = findViewById(R.id.iv_room_count);
        view_gold_discount = findViewById(R.id.view_gold_discount);
        view_buy_path = findViewById(R.id.view_buy_path);

        String minDate = CalendarUtils.addDay(goldInfo.getOverdueDate(), 1);//过期时间加1天
        // If the account expires in the future, the new period starts the day after expiry.
        // Otherwise it starts on the server's current date.
        beginDate = CalendarUtils.compare(minDate, goldInfo.getNowDate()) == 1 ? minDate : goldInfo.getNowDate();
        initRvDates();
        initViewRoomCount();
        // The fixed room count row appears only when renewing. The duration picker is hidden when
        // adding rooms.
        ll_room_count.setVisibility(path == AccountPay.PathRenew ? View.VISIBLE : View.GONE);  //续费才显示
        ll_buy_time.setVisibility(path == AccountPay.PathAddRoom ? View.GONE : View.VISIBLE);
        initPayPath();
        setListener();
    }

    private void setListener() {
        tv_reduce_room.setOnClickListener(onClickListener);
        tv_standard.setOnClickListener(onClickListener);
        ll_invoice.setOnClickListener(onClickListener);
        btn_buy.setOnClickListener(onClickListener);
        iv_room_count.setOnClickListener(onClickListener);
    }

    /**
     * One listener shared by all clickable views, dispatching on view id.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.tv_reduce_room:
                actionReduceRoom();
                break;
            case R.id.tv_standard:
                actionFeeRule();
                break;
            case R.id.ll_invoice:
                actionInvoice();
                break;
            case R.id.btn_buy:
                accountBuy();
                break;
            case R.id.iv_room_count:
                showRoomAddDes();
                break;
        }
    };

    private void initViewRoomCount() {
        // Renewal hides the seek bar, so the room count changes only through the reduce-room
        // screen.
        view_room_count.setVisibility(path == AccountPay.PathRenew ? View.GONE : View.VISIBLE);
        view_room_count.setData(minRoomCount, path, goldInfo);
        view_room_count.addChangeListenter(roomCount -> changeRoomCount(roomCount));
    }


    private void initDisGold() {
        view_gold_discount.setGoldDes(getString(R.string.text_gold_rule));
        // Toggling the discount recomputes only the money, not the dates or durations.
        view_gold_discount.addUseDiscountListener(isUserGoldCount -> calcPayMoney());
    }

    private void initPayPath() {
        view_buy_path.showRule(true);
        view_buy_path.addRuleClickListener(() -> actionUsedRule());
    }

    private void initRvDates() {
        durations = new ArrayList<>();
        // Durations are laid out four per row.
        rv_sale_dates.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new BuyTimeAdapter(durations);
        rv_sale_dates.setAdapter(adapter);
        // A tap clears all checks, checks the tapped item, then recomputes everything from the new
        // selection.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            checkPos = position;
            adapter.setCheckAll(false);
            adapter.checkSingle(position);
            initData();
        });
        // The adapter's room count is kept in step here and in changeRoomCount.
        adapter.setRoomCount(roomCount);
    }

    /**
     * Reached from the seek bar and from the reduce-room result. It refreshes the grid and then
     * all derived values.
     */
    private void changeRoomCount(int count) {
        roomCount = count;
        adapter.setRoomCount(roomCount);
        adapter.notifyDataSetChanged();
        initData();
    }

    private void loadDuration() {
        showProcessDialog(null);
        // The network call runs off the UI thread. Adapter and view updates are posted back with
        // runOnUiThread.
        new Thread(() -> {
            AppApi.AppApiResponse res = GoldApi.getPurchaseInfo(path);
            closeProcessDialog();
            if ("SUCCESS".equals(res.resultCode)) {
                purchaseInfo = PurchaseInfo.objectFromData(res.content.toString());
                durations.clear();
                durations.addAll(purchaseInfo.getDurations());
                // This requires at least checkPos + 1 durations, which is two by default.
                durations.get(checkPos).setChecked(true);
                runOnUiThread(() -> {
                    adapter.notifyDataSetChanged();
                    initData();
                });
            } else {
                // A failed load closes the screen instead of showing an empty picker.
                runOnUiThread(() -> this.finish());
            }

        }).start();
    }

    private PurchaseInfo.Duration getSelectDuration() {
        return adapter.getSelect();
    }

    private void initData() {
        duration = getSelectDuration();
        // Without a selected duration nothing can be priced, so the screen closes.
        if (duration == null) {
            finish();
            return;
        }
        // Matches the 400 cap in setRoomCount, so a capped count shows as unlimited.
        isMax = roomCount > 399;
        tv_room_count.setText(isMax ? "不限" : roomCount + "间");
        tv_buy_time.setText(duration.getTotalMonth() + "月");
        // endDate is exclusive. A 12-month duration ends on the same calendar day a year later,
        // and the label shows the day before.
        endDate = CalendarUtils.addMonth(beginDate, duration.getTotalMonth());
        tv_date.setText(beginDate + "至" + CalendarUtils.addDay(endDate, -1));   //显示结束日期要减一天
        tv_gold_des.setVisibility(duration.getFreeMonth() == 0 ? View.GONE : View.VISIBLE);
        // For example, 5 rooms with 2 free months shows 5 x 2 = 10 gold. The line is hidden when
        // there are no free months.
        tv_gold_des.setText("赠送金币说明：" + roomCount + "(房间数) x " + duration.getFreeMonth() + "(赠送月份) = " + duration.getFreeMonth() * roomCount + " 金币");
        // Re-sets the rule text and discount listener on every recompute.
        initDisGold();
        calcPayMoney();
    }

    private void calcPayMoney() {
        // Purchase and renewal take the price from the duration for the room count. Adding rooms
        // divides the seek bar's remaining days by 30 to one decimal place and multiplies by the
        // added rooms. For example, 45 days and 10 extra rooms gives 1.5 x 10 = 15.
        if (path != AccountPay.PathAddRoom) {
            payMoney = duration.getPayMoney(roomCount);
        } else {
            payMoney = AccountUtils.divDown(view_room_count.getDiffDay(), 30.0, 1) * (roomCount - minRoomCount);
        }
        // The discount view receives the gross amount and the gold balance, and its discount is
        // then subtracted from payMoney.
        view_gold_discount.changeGold(payMoney, goldNum, goldNum);
        payMoney -= view_gold_discount.getGoldDiscount();
        tv_pay_money.setText(AppUtils.doble2Str2(payMoney) + "元");
        // The invoice row and payment path appear only while something remains to pay.
        ll_invoice.setVisibility(payMoney > 0 ? View.VISIBLE : View.GONE);
        view_buy_path.showPath(payMoney > 0);
        calcMoneyDetail();
    }

    private void calcMoneyDetail() {
        if (path != AccountPay.PathAddRoom) {
            tv_calc_progress.setText(roomCount + "间 * " + AppUtils.doble2Str2(duration.getPrice()) + "元/间");
            tv_calc_money.setText(AppUtils.doble2Str2(duration.getPayMoney(roomCount)) + "元");
        } else {
            // The add-room breakdown takes its months from goldInfo's remaining days at 1 yuan per
            // room per month.
            tv_calc_progress.setText((roomCount - minRoomCount) + "间 *" + AccountUtils.divDown(goldInfo.getDaysRemaining(), 30.0, 1) + "月 * 1元/间/月");
            tv_calc_money.setText(AppUtils.doble2Str2(AccountUtils.divDown(goldInfo.getDaysRemaining(), 30.0, 1) * (roomCount - minRoomCount)) + "元");
        }

        // INVISIBLE keeps the row's space in unlimited mode.
        tv_calc_progress.setVisibility(isMax ? View.INVISIBLE : View.VISIBLE);
        // The discount is shown as a negative amount.
        tv_calc_gold.setText("-" + view_gold_discount.getGoldDiscount() + "元");
        tv_pay_detail.setText(AppUtils.doble2Str2(payMoney) + "元");
    }

    private void actionReduceRoom() {
        Intent intent = new Intent(context, ReduceRoomActivity.class);
        // The account's purchased room count is the ceiling on the reduce-room screen. Its result
        // comes back under request code 1.
        intent.putExtra("maxRoomCount", goldInfo.getRoomCount());
        intent.putExtra("curRoomCount", roomCount);
        startActivityForResult(intent, 1);
    }

    private void actionFeeRule() {
        // Nothing to show until durations have loaded.
        if (durations.size() == 0) {
            return;
        }
        Intent intent = new Intent(context, FeeRuleActivity.class);
        // The field is declared as List, so it is cast to pass as a Serializable extra.
        intent.putExtra("durations", (Serializable) durations);
        intent.putExtra("roomCount", roomCount);
        startActivity(intent);
    }

    private void showRoomAddDes() {
        new CustomDialog.Builder(context)
                .setTitle("房号容量说明")
                .setMessage(R.string.text_room_add_rule)
                .setMessageGravity(Gravity.LEFT)
                .setNegativeButton(R.string.close, null)
                .setCanceledOnTouchOutside(true)
                .create()
                .show();
    }

    private void actionUsedRule() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "使用协议");
        intent.putExtra("webUrl", AppApi.URL_USER_REGISTER_AGREEMENT);
        startActivity(intent);
    }

    /**
     * Starts as a default invoice. It is replaced by the InvoiceActivity result and sent with
     * every order.
     */
    InvoiceInfo invoiceInfo = new InvoiceInfo();

    /**
     * The current invoice and amount are passed in, and the edited invoice comes back under
     * request code 0.
     */
    private void actionInvoice() {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.putExtra("payMoney",payMoney);
        Bundle bundle = new Bundle();
        bundle.putSerializable("invoiceInfo", invoiceInfo);
        intent.putExtra("payMoney", payMoney);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void accountBuy() {
        // Ignores rapid repeated taps so one click creates only one order.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        // Adding rooms must add at least one room above the minimum.
        if (path == AccountPay.PathAddRoom && roomCount == minRoomCount) {
            Tools.Toast_S("增容房间数量不能为0");
            return;
        }
        AccountPay accountPay = getAccountPay();
        if (accountPay != null) {
            showProcessDialog(null);
            new Thread(() -> {
                AppApi.AppApiResponse res = GoldApi.newOrder(accountPay);
                closeProcessDialog();
                if ("SUCCESS".equals(res.resultCode)) {
                    runOnUiThread(() -> {
                        // payInfo is stored for actionSuccess and cancelOrder before payment
                        // starts.
                        payInfo = PayInfo.objectFromData(res.content.toString());
                        requestPay();
                    });
                } else {
                    runOnUiThread(() -> handleError(res));
                }
            }).start();
        }
    }

    @Override
    public void actionSuccess() {
        // Hands the order and the chosen payment path to the success page, then closes so back
        // does not return to a paid order.
        Intent intent = new Intent(context, AccountPaySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfo", payInfo);
        bundle.putInt("payPath", payPath);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private AccountPay getAccountPay() {
        PurchaseInfo.Duration duration = getSelectDuration();
        if (duration == null) {
            return null;
        }
        // Stored on the inherited field because actionSuccess reads it later.
        payPath = view_buy_path.getPayPath();
        AccountPay accountPay = new AccountPay();
        accountPay.setPath(path);
        accountPay.setBuyAmount(roomCount);
        accountPay.setBuyTime(duration.getBuyTime());
        accountPay.setBuyTimeType(duration.getBuyTimeType());
        accountPay.setPayPath(payPath);
        accountPay.setInvoiceInfo(invoiceInfo);
        // Sends the whole gold balance when any discount applies, otherwise 0.
        accountPay.setGold(view_gold_discount.getGoldDiscount() == 0 ? 0 : goldNum);
        return accountPay;
    }

    @Override
    public void cancelOrder() {
        showProcessDialog(null);
        new Thread(() -> {
            // Cancels the trade from the last order, so payInfo must already be set.
            AppApi.AppApiResponse res = GoldApi.cancelOrder(payInfo.getTradeId(), "取消支付");
            closeProcessDialog();
            if (!"SUCCESS".equals(res.resultCode)) {
                runOnUiThread(() -> handleError(res));
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave the current state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0://发票
                    invoiceInfo = (InvoiceInfo) data.getSerializableExtra("invoiceInfo");
                    // An invoice value of 0 means no invoice. Any other value is shown as a paper
                    // invoice.
                    if (invoiceInfo.getInvoice() == 0) {
                        tv_invoice.setText("");
                        tv_invoice.setHint("不开发票");
                    } else {
                        tv_invoice.setText("纸质发票");
                    }
                    break;
                case 1://减容
                    int curRoom = data.getIntExtra("curRoomCount", 0);
                    // The reduction is counted from the purchased room count. For example, 20
                    // purchased and 15 kept shows 5 rooms reduced.
                    int reduceCount = goldInfo.getRoomCount() - curRoom;
                    tv_reduce_room.setText(reduceCount == 0 ? "减容" : "已减" + reduceCount + "间");
                    roomCount = curRoom;
                    changeRoomCount(roomCount);
                    break;
            }
        }
    }

    /**
     * Builds the exit prompt and continue button from the same mode-to-word mapping as the title.
     */
    public void backTip() {
        String title = "购买";
        switch (path) {
            case 2:
                title = "续费";
                break;
            case 3:
                title = "增容";
                break;
        }
        super.backTip(title + "未完成，确认取消吗？", "继续" + title);
    }

    @Override
    public void onBackPressed() {
        backTip();
    }
}
