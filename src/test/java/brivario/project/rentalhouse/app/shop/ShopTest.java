/*
 * Robolectric tests that drive the shop, renewal, gold, e-contract and invoice screens against the
 * server held by TestApp. Each test first seeds that server, either by adding fields or lists to
 * the logged-in account's JsonObject or by queuing a one-time answer for a path. Only then does it
 * build the activity, since the screen's requests go out during setup. Tests poll with waitUntil
 * and follow each tap through the intent that started(...) returns, building the next screen from
 * it. They then check texts, visibility, toasts and the requests the server recorded, such as a
 * cancel reason or the absence of an order.
 */
package brivario.project.rentalhouse.app.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.abook.Ui;
import brivario.project.rentalhouse.app.activity.ExpireActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.me.RenewAccountActivity;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ContractTradeDetailActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoldLogDetailActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoldLogsActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoodsBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoodsShowActivity;
import brivario.project.rentalhouse.app.activity.me.shop.InvoiceActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ProductListActivity;
import brivario.project.rentalhouse.app.activity.me.shop.TradeDetailActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractTemplatesActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecTemplateAddActivity;
import brivario.project.rentalhouse.app.entity.AccountPay;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.GoldLog;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.entity.Product;

import static brivario.project.rentalhouse.app.me.Screens.clickText;
import static brivario.project.rentalhouse.app.me.Screens.dialogView;
import static brivario.project.rentalhouse.app.me.Screens.findText;
import static brivario.project.rentalhouse.app.me.Screens.started;
import static brivario.project.rentalhouse.app.me.Screens.waitStarted;
import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases, trials and e-contract buys stay refused by the stand-in;
 * the app shows the refusal or the "buy first" path.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * A fresh logged-in TestApp for each test, set in setUp. The tests reach its server and
     * loginName through this field.
     */
    private TestApp app;

    @Before
    public void setUp() {
        // Called before loggedIn, so the app built next is the one every test in this class uses.
        TestApp.dropReceivers();
        app = TestApp.loggedIn();
    }

    /**
     * Reads a view's current text. It throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** An unpaid account is offered "buy"; the buy screen closes when the server refuses its prices. */
    @Test
    public void buyingTheAccountIsRefused() {
        Activity renew = Robolectric.buildActivity(RenewAccountActivity.class).setup().get();
        // The button's label changing to 购买 marks that the account's gold info has arrived. The
        // test clicks only after that.
        waitUntil("the gold info", 10, () -> "购买".equals(text(renew, R.id.tv_renew)));
        renew.findViewById(R.id.tv_renew).performClick();
        Intent buyIntent = started(renew);
        assertEquals(AccountBuyActivity.class.getName(), buyIntent.getComponent().getClassName());
        // The renew screen hands the buy screen path 1. The 0 default makes a missing extra fail
        // here.
        assertEquals(1, buyIntent.getIntExtra("path", 0));
        Activity buy = Robolectric.buildActivity(AccountBuyActivity.class, buyIntent).setup().get();
        // No prices are queued for this screen, so the test passes once the activity finishes
        // itself after the refused info request.
        waitUntil("the refused purchase info", 10, buy::isFinishing);
    }

    /**
     * On 320x470, with prices served: renewing offers the months grid (its rows shown), their dates and gold, and 减少房间;
     * adding rooms offers the room count, no months, dates, gold or renewal prices, and refuses to add no rooms. 购买 is in the window each time.
     */
    @Test
    public void buyScreenShowsWhatItsPathOffers() {
        // Gson reads this lenient JSON with unquoted names and single quotes. RoomCount 10 and
        // OverdueDate 2027-01-01 drive the expected price and dates below.
        GoldInfo gold = new Gson().fromJson("{RoomCount:10,UseRoomCount:4,DaysRemaining:95,OverdueDate:'2027-01-01',NowDate:'2026-09-28'}", GoldInfo.class);
        String prices = "{Result:'SUCCESS',Durations:[{TotalMonth:1,Price:10},{TotalMonth:12,FreeMonth:2,Price:100},{TotalMonth:24,Price:180}]}";
        // Queues a single reply for the renew screen's purchase-info request. The second screen
        // below gets its own reply at the later call.
        app.server.answerOnce("gold/getpurchaseinfo", JsonParser.parseString(prices).getAsJsonObject());
        Activity renew = Robolectric.buildActivity(AccountBuyActivity.class,
                new Intent().putExtra("path", AccountPay.PathRenew).putExtra("goldInfo", gold)).setup().get();
        // 1000.00 matches 10 rooms times the 12-month price of 100, the duration the date line
        // shows as picked.
        waitUntil("the renewal's price", 10, () -> "1000.00元".equals(text(renew, R.id.tv_pay_money)));
        RecyclerView months = renew.findViewById(R.id.rv_sale_dates);
        // Three children match the three Durations. A positive height on the first row shows the
        // grid was laid out with real rows, not just attached.
        assertTrue(months.isShown() && months.getChildCount() == 3 && months.getChildAt(0).getHeight() > 0);
        assertTrue(renew.findViewById(R.id.tv_reduce_room).isShown());
        assertEquals("减少房间", text(renew, R.id.tv_reduce_room));
        // The range starts the day after OverdueDate 2027-01-01 and runs 12 months to 2028-01-01.
        assertEquals("2027-01-02至2028-01-01", Ui.seenText(renew, R.id.tv_date)); // the 12 months picked, and their 2 free months' gold
        assertEquals("赠送金币说明：10(房间数) x 2(赠送月份) = 20 金币", Ui.seenText(renew, R.id.tv_gold_des));
        Ui.assertInWindow(renew, renew.findViewById(R.id.btn_buy));

        app.server.answerOnce("gold/getpurchaseinfo", JsonParser.parseString(prices).getAsJsonObject());
        Activity add = Robolectric.buildActivity(AccountBuyActivity.class,
                new Intent().putExtra("path", AccountPay.PathAddRoom).putExtra("goldInfo", gold)).setup().get();
        // With no rooms chosen yet, the add-room screen totals 0.00.
        waitUntil("the added rooms' price", 10, () -> "0.00元".equals(text(add, R.id.tv_pay_money)));
        assertTrue(add.findViewById(R.id.view_room_count).isShown());
        // Every renewal-only view must be hidden on the add-room path.
        for (int id : new int[]{R.id.rv_sale_dates, R.id.tv_buy_time, R.id.tv_standard, R.id.tv_date, R.id.tv_gold_des, R.id.tv_reduce_room}) {
            assertFalse(add.findViewById(id).isShown());
        }
        Ui.assertInWindow(add, add.findViewById(R.id.btn_buy));
        add.findViewById(R.id.btn_buy).performClick();
        // Buying with a room count of 0 is refused with a toast instead of sending a purchase.
        waitToast("增容房间数量不能为0", 10);
    }

    /**
     * The renew screen lists the account's trades (Gold/GetTrades under "Trades"); a tap opens the trade, and
     * cancelling the unpaid transfer sends the reason picked (the stand-in refuses the cancel).
     */
    @Test
    public void renewScreenListsTheTrades() {
        // Seeded before the activity is built, because the screen asks for its trades during
        // setup.
        serve(app, "Trades", "[{TradeId:31,PathName:'续费'}]");
        Activity renew = Robolectric.buildActivity(RenewAccountActivity.class).setup().get();
        RecyclerView rv = renew.findViewById(R.id.rv_trades);
        clickFirstRow(rv, "the trade");
        Intent tradeIntent = started(renew);
        assertEquals(TradeDetailActivity.class.getName(), tradeIntent.getComponent().getClassName());
        // The trade id travels as an int extra. The default of 0 makes a missing id fail.
        assertEquals(31, tradeIntent.getIntExtra("tradeId", 0));

        // PayStatus 1 with PayPath 3 is the answer under which the cancel button in the header
        // appears, as the next wait expects.
        app.server.answerOnce("gold/gettrade", JsonParser.parseString("{Result:'SUCCESS',Trade:{TradeId:31,PayPath:3,PayStatus:1,PayMoney:100}}").getAsJsonObject());
        Activity trade = Robolectric.buildActivity(TradeDetailActivity.class, tradeIntent).setup().get();
        View cancel = trade.findViewById(R.id.btn_head_right);
        waitUntil("the unpaid trade", 10, cancel::isShown);
        cancel.performClick();
        // The reason is picked from the first dialog, then confirmed in the second. The chosen
        // text is what the request must carry.
        clickText(dialogView(), "换个方式付款");
        clickText(dialogView(), "确定");
        waitUntil("the cancel", 10, () -> app.server.lastRequest("Gold/CancelOrder") != null);
        // Reads the Reason field of the recorded CancelOrder request and compares it to the option
        // clicked.
        assertEquals("换个方式付款", app.server.lastRequest("Gold/CancelOrder").get("Reason").getAsString());
    }

    /** Waits for one listed row (the data, not the empty view) and taps it. */
    /** Puts a list (JSON) on the test's account, which the stand-in answers under that key. */
    static void serve(TestApp app, String listKey, String items) {
        // Adds the JSON array to the account object under listKey. Calling it twice with the same
        // key goes through JsonObject.add, which replaces the earlier value.
        app.server.account(app.loginName).add(listKey, JsonParser.parseString(items));
    }

    private static void clickFirstRow(RecyclerView rv, String what) {
        // getData counts only the adapter's items, so exactly one seeded row must have arrived.
        waitUntil(what, 10, () -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);
        // Measuring and laying out the list by hand binds its rows. Without this,
        // findViewHolderForAdapterPosition(0) would return null and the click would throw.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Starts MainActivity and returns the intent it uses to open ExpireActivity. Other intents
     * taken from the queue meanwhile are discarded.
     */
    private Intent expiredIntent() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-slot array lets the polling lambda store the intent, since a lambda can only
        // capture effectively final locals.
        final Intent[] expire = new Intent[1];
        waitUntil("the expired screen", 20, () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && ExpireActivity.class.getName().equals(next.getComponent().getClassName())) {
                expire[0] = next;
            }
            return expire[0] != null;
        });
        return expire[0];
    }

    /** The expired screen: the free extension is refused, Back does not leave, the unpaid trade is refused. */
    @Test
    public void expiredAccountStaysBehindTheCheck() {
        JsonObject account = app.server.account(app.loginName);
        // These fields must be on the account before MainActivity starts, since its check on
        // launch is what routes to the expired screen.
        account.addProperty("OverdueStatus", 1);
        account.addProperty("DaysRemaining", -5);
        account.addProperty("FreeDays", 3);
        account.addProperty("UnpaidTradeId", 55);
        Activity expire = Robolectric.buildActivity(ExpireActivity.class, expiredIntent()).setup().get();
        // DaysRemaining -5 is shown as the positive count 5.
        assertEquals("已过期5天", text(expire, R.id.tv_expire_date));
        // With FreeDays 3 the trial row is visible, so its button can be tapped.
        assertEquals(View.VISIBLE, expire.findViewById(R.id.ll_try).getVisibility());
        expire.findViewById(R.id.tv_try).performClick();
        waitToast("暂不支持该服务", 10);
        assertFalse(expire.isFinishing());
        // Back is pressed directly on the activity. The screen still not finishing shows Back is
        // consumed.
        expire.onBackPressed();
        assertFalse(expire.isFinishing());

        expire.findViewById(R.id.ll_check_pay).performClick();
        Intent tradeIntent = started(expire);
        assertEquals(TradeDetailActivity.class.getName(), tradeIntent.getComponent().getClassName());
        // The trade id comes from the account's UnpaidTradeId 55.
        assertEquals(55, tradeIntent.getIntExtra("tradeId", 0));
        Activity trade = Robolectric.buildActivity(TradeDetailActivity.class, tradeIntent).setup().get();
        // No gettrade answer is queued, so the trade screen closes itself. The expired screen
        // under it must stay.
        waitUntil("the refused trade", 10, trade::isFinishing);
        assertFalse(expire.isFinishing());
    }

    /** The gold screen shows the balance handed over from the Me card, and its history (Gold/GetGoldLogs under "GoldLogs") opens a log. */
    @Test
    public void goldBalance() {
        serve(app, "GoldLogs", "[{Amount:7,Description:'邀请奖励'}]");
        // Gold 7 is what the Me card and then the gold screen must both show.
        app.server.account(app.loginName).addProperty("Gold", 7);
        app.server.account(app.loginName).addProperty("DaysRemaining", 30);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = main.findViewById(R.id.fl_container_me);
        waitUntil("gold on the Me card", 20, () -> "7金币".equals(((TextView) me.findViewById(R.id.stv_gold_account)).getText().toString()));
        // Empties Robolectric's started-activity queue, so that started(main) after the click
        // returns the gold screen's intent and nothing earlier.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the screens started at launch
        }
        me.findViewById(R.id.stv_gold_account).performClick();
        Intent goldIntent = started(main);
        assertEquals(GoldLogsActivity.class.getName(), goldIntent.getComponent().getClassName());
        Activity gold = Robolectric.buildActivity(GoldLogsActivity.class, goldIntent).setup().get();
        // The balance on the gold screen matches the 7 seeded on the account.
        assertEquals("7个", text(gold, R.id.tv_gold_num));
        clickFirstRow(gold.findViewById(R.id.rv_gold_logs), "the gold log");
        Intent detail = started(gold);
        assertEquals(GoldLogDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole GoldLog as a Serializable extra, not an id.
        assertEquals("邀请奖励", ((GoldLog) detail.getSerializableExtra("goldLog")).getDescription());

        // a refresh that fails keeps the rows, each opening its log
        app.server.answerOnce("gold/getgoldlogs", brivario.project.rentalhouse.app.me.Screens.refusal("金币记录暂不可用"));
        brivario.project.rentalhouse.app.common.SynchroDataUtil.SynchroData(); // as a pull on the list does
        waitToast("金币记录暂不可用", 10);
        // The row seeded earlier must still be there after the failed refresh and still open its
        // log.
        clickFirstRow(gold.findViewById(R.id.rv_gold_logs), "the gold log");
        assertEquals("邀请奖励", ((GoldLog) started(gold).getSerializableExtra("goldLog")).getDescription());
    }

    /** The e-contract centre's purchase records (Contract/GetTrades under "list"); a bought pack opens its trade. */
    @Test
    public void eContractPurchaseRecordsAreListed() {
        // The account list is served under the key list. Type 0 marks a bought pack, which opens
        // its trade.
        serve(app, "list", "[{ContractTradeId:12,Type:0,Name:'电子合同10份'}]");
        Activity ec = Robolectric.buildActivity(ElecContractActivity.class).setup().get();
        clickFirstRow(ec.findViewById(R.id.rv_records), "the purchase record");
        Intent tradeIntent = started(ec);
        assertEquals(ContractTradeDetailActivity.class.getName(), tradeIntent.getComponent().getClassName());
        // The record's ContractTradeId reaches the trade screen as the int extra contractTradeId.
        assertEquals(12, tradeIntent.getIntExtra("contractTradeId", 0));
    }

    /** Shop products: an offline-pay product opens its web page. */
    @Test
    public void productOpensItsPage() {
        // OnlinePay 0 makes a tap open the product's H5Url rather than a buy screen.
        serve(app, "List", "[{ProductId:3,ProductName:'蓝牙打印机',OnlinePay:0,H5Url:'http://127.0.0.1/p/3'}]");
        Activity shop = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        RecyclerView rv = shop.findViewById(R.id.rv_products);
        // This list is waited on by item count, not by BaseQuickAdapter data, then laid out by
        // hand so its first row can be clicked.
        waitUntil("the product", 10, () -> rv.getAdapter().getItemCount() == 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = started(shop);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The product's H5Url is passed unchanged as webUrl.
        assertEquals("http://127.0.0.1/p/3", page.getStringExtra("webUrl"));
    }

    /** Shop products: the count starts at its least, 1; buying hardware with no delivery address asks for one and sends no order. */
    @Test
    public void hardwareAsksForAnAddress() {
        // OnlinePay 1 leads to GoodsBuyActivity. No delivery address is seeded on the account.
        Product product = new Gson().fromJson("{ProductId:4,ProductName:'蓝牙打印机',Price:199,OnlinePay:1}", Product.class);
        Activity buy = Robolectric.buildActivity(GoodsBuyActivity.class, new Intent().putExtra("product", product)).setup().get();
        waitUntil("the price", 10, () -> text(buy, R.id.tv_pay_money).endsWith("元"));
        // The count starts at 1. The minus button being disabled at that value keeps it from going
        // lower.
        assertEquals("1", Ui.seenText(buy, R.id.tv_num));
        assertFalse(buy.findViewById(R.id.tv_sub).isEnabled());
        Ui.assertInWindow(buy, buy.findViewById(R.id.btn_buy)); // on 320x470
        buy.findViewById(R.id.btn_buy).performClick();
        waitToast("请设置收货地址", 10);
        // No product order request is recorded, so the refusal happened before any order was sent.
        assertNull(app.server.lastRequest("Product/NewProductOrder"));
    }

    /** With gold in use, a higher count takes the gold that its new limit allows: 2 at 10 yuan with 5 gold each pay 10. */
    @Test
    public void goldDiscountFollowsTheCount() {
        // 100 gold is more than any discount here needs, so the per-item GoldLimit alone sets the
        // discount.
        app.server.account(app.loginName).addProperty("Gold", 100);
        Product product = new Gson().fromJson("{ProductId:5,ProductName:'短信包',Price:10,GoldLimit:5,OnlinePay:1}", Product.class);
        Activity buy = Robolectric.buildActivity(GoodsBuyActivity.class, new Intent().putExtra("product", product)).setup().get();
        waitUntil("the price", 10, () -> text(buy, R.id.tv_pay_money).endsWith("元"));
        buy.findViewById(R.id.sc_gold).performClick(); // use gold: 5 off
        // One item at 10 with GoldLimit 5: 10 - 5 = 5.00.
        assertEquals("5.00元", text(buy, R.id.tv_pay_money));
        View plus = buy.findViewById(R.id.tv_add);
        long t = android.os.SystemClock.uptimeMillis();
        // A pressed-down touch rather than a click triggers the plus button's step. ACTION_UP is
        // sent only once the count shows 2, so the price is checked at that count.
        plus.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("a count of 2", 5, () -> "2".equals(text(buy, R.id.tv_num))); // held until the first step lands
        plus.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // Two items: 2 × 10 = 20, minus 2 × 5 gold = 10.00.
        assertEquals("10.00元", text(buy, R.id.tv_pay_money));
    }

    /** Leaving the product page before its product comes: the page left draws nothing. */
    @Test
    public void productPageLeftBeforeItsProductComes() {
        serve(app, "List", "[{ProductId:1,ProductName:'蓝牙打印机',Price:199,ImgUrl:'http://127.0.0.1/p.png'}]");
        // Keeps the current recorded request object, so a new one can be told apart by identity.
        JsonObject before = app.server.lastRequest("product/getproductlist");
        // Holds GetProductList answers until the returned Runnable runs.
        Runnable open = TestApp.hold("GetProductList");
        try {
            // The page is created, paused, stopped and destroyed while its product request is
            // held.
            Robolectric.buildActivity(GoodsShowActivity.class, new Intent().putExtra("productId", 1).putExtra("productName", "蓝牙打印机"))
                    .setup().pause().stop().destroy();
        } finally {
            // Releases the hold in finally, so later requests are not left blocked even if the
            // lifecycle throws.
            open.run();
        }
        // A new request object for the product list shows the page's own request was sent.
        waitUntil("the product request", 10, () -> app.server.lastRequest("product/getproductlist") != before);
        // Lets the held answer be handled after the page is gone. The test makes no further
        // assertion.
        TestApp.idle(1); // its answer comes back
    }

    /** With no contracts left, sending and certifying ask to buy first; the buy itself is refused. */
    @Test
    public void eContractsMustBeBoughtAndBuyingIsRefused() {
        Activity ec = Robolectric.buildActivity(ElecContractActivity.class).setup().get();
        // The count 0 on the e-contract screen is the state in which sending and certifying ask to
        // buy first.
        waitUntil("the contract info", 10, () -> "0".equals(text(ec, R.id.tv_contract_count)));
        ec.findViewById(R.id.btn_send).performClick();
        assertNotNull(findText(dialogView(), "电子合同剩余份数为0，请先购买"));
        clickText(dialogView(), "立即购买");
        Intent buyIntent = started(ec);
        // 立即购买 in the dialog leads to the e-contract buy screen. Its intent is reused below to
        // build that screen.
        assertEquals(ElecContractBuyActivity.class.getName(), buyIntent.getComponent().getClassName());
        ec.findViewById(R.id.tv_certification).performClick();
        assertNotNull(findText(dialogView(), "电子合同剩余份数为0，请先购买"));

        // Served before the buy screen is built, since it requests its price list on setup.
        serve(app, "priceList", "[{Quantity:10,Price:50,SinglePrice:5}]");
        Activity buy = Robolectric.buildActivity(ElecContractBuyActivity.class, buyIntent).setup().get();
        waitUntil("the prices", 10, () -> text(buy, R.id.tv_pay_money).endsWith("元"));
        brivario.project.rentalhouse.app.TestApp.sleep(350); // xutils drops a click within 300 ms of the last one
        buy.findViewById(R.id.btn_buy).performClick();
        waitToast("暂不支持该服务", 10);
        // The refused buy opens no other screen and leaves the buy screen open.
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertFalse(buy.isFinishing());
    }

    /** With no contract price offered (the stand-in's default), the buy screen stays open and buying sends no order. */
    @Test
    public void eContractBuyWithoutPrices() {
        Activity buy = Robolectric.buildActivity(ElecContractBuyActivity.class).setup().get();
        // Waits until the price-list request is recorded. idle(1) then lets its answer be handled
        // before the click.
        waitUntil("the price list", 10, () -> app.server.lastRequest("contract/pricelist") != null);
        TestApp.idle(1);
        buy.findViewById(R.id.btn_buy).performClick();
        // Gives any work from the click time to send a purchase. None may be recorded.
        TestApp.idle(1);
        assertNull(app.server.lastRequest("contract/purchase"));
        assertFalse(buy.isFinishing());
    }

    /** An "other terms" template needs a title; a complete one is stored and listed after the system one. */
    @Test
    public void addContractTemplate() {
        Activity list = Robolectric.buildActivity(ElecContractTemplatesActivity.class).setup().get();
        list.findViewById(R.id.ll_add).performClick();
        Intent addIntent = started(list);
        assertEquals(ElecTemplateAddActivity.class.getName(), addIntent.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(ElecTemplateAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.et_content)).setText("租客不得转租。");
        add.findViewById(R.id.btn_head_right).performClick();
        // The title prompt appears as a dialog and the add screen stays open.
        assertNotNull(findText(dialogView(), "请输入模板标题"));
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_title)).setText("禁止转租");
        add.findViewById(R.id.btn_head_right).performClick();
        waitToast("添加成功", 10);
        // Once a title is filled in, saving finishes the add screen after the success toast.
        assertTrue(add.isFinishing());
        RecyclerView rv = list.findViewById(R.id.rv_templates);
        waitUntil("the listed template", 10, () -> rv.getAdapter().getItemCount() == 2);
    }

    /** A paper invoice shows its fields and needs its letterhead; "no invoice" hides them and goes straight back. */
    @Test
    public void invoiceDetails() {
        // payMoney is put as a double, 300.0, with a default InvoiceInfo.
        Intent intent = new Intent().putExtra("payMoney", 300.0).putExtra("invoiceInfo", new InvoiceInfo());
        Activity invoice = Robolectric.buildActivity(InvoiceActivity.class, intent).setup().get();
        ((RadioGroup) invoice.findViewById(R.id.rg_invoice_type)).check(R.id.rb_page);
        // Ui.findView is used for tv_city, then its hint is checked to confirm the paper-invoice
        // address field is the one shown.
        assertEquals("所在地区", ((TextView) Ui.findView(invoice, R.id.tv_city)).getHint().toString());
        // A positive height shows the city field was laid out once the paper option was chosen.
        assertTrue(invoice.findViewById(R.id.tv_city).getHeight() > 0);
        invoice.findViewById(R.id.btn_head_right).performClick();
        // lastToast may be null. String.valueOf turns that into "null", so the check fails rather
        // than throwing while no toast has been shown yet.
        waitUntil("the letterhead toast", 5, () -> String.valueOf(brivario.project.rentalhouse.app.me.Screens.lastToast()).startsWith("请填写"));
        assertFalse(invoice.isFinishing());
        ((RadioGroup) invoice.findViewById(R.id.rg_invoice_type)).check(R.id.rb_no);
        // Choosing "no invoice" hides both the letterhead and the city field.
        assertFalse(invoice.findViewById(R.id.et_letter_head).isShown() || invoice.findViewById(R.id.tv_city).isShown());
        invoice.findViewById(R.id.btn_head_right).performClick();
        assertTrue(invoice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(invoice).getResultCode());
        // The result carries back an InvoiceInfo whose getInvoice is 0 for the "no invoice"
        // choice.
        assertEquals(0, ((InvoiceInfo) shadowOf(invoice).getResultIntent().getSerializableExtra("invoiceInfo")).getInvoice());
    }
}
