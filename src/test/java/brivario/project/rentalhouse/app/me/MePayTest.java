/*
 * Drives the collection-method screens of the Me section under Robolectric, against the app's
 * local database and the account record that app.server keeps. Each test builds an activity, taps
 * its views, follows the intent it starts into the next screen, and then checks the result in two
 * places: UserDao or the local database, and the server account or the last request it received.
 * Most tests begin at payMethod, which waits for the pay page's online-pay row to load before any
 * tap. The private helpers alipay, bank, row and openAccount seed, look up, locate and open payee
 * accounts for the later tests.
 */
package brivario.project.rentalhouse.app.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fangliju.enterprise.gallerypick.config.GalleryPickActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.me.BankAccountAddActivity;
import brivario.project.rentalhouse.app.activity.me.BankAccountTypeActivity;
import brivario.project.rentalhouse.app.activity.me.OlRentsBankBranchSelectActivity;
import brivario.project.rentalhouse.app.activity.me.OlRentsBankSelectActivity;
import brivario.project.rentalhouse.app.activity.me.PayMethodActivity;
import brivario.project.rentalhouse.app.activity.me.SubUsersDetailActivity;
import brivario.project.rentalhouse.app.activity.me.SubUsersListActivity;
import brivario.project.rentalhouse.app.activity.me.onlineRent.BindAlipayActivity;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.AreaBankCode;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BankCode;
import brivario.project.rentalhouse.app.entity.OnlineRentsArea;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.widgets.SearchView;

import static brivario.project.rentalhouse.app.me.Screens.clickText;
import static brivario.project.rentalhouse.app.me.Screens.dialogView;
import static brivario.project.rentalhouse.app.me.Screens.findText;
import static brivario.project.rentalhouse.app.me.Screens.started;
import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sub-users, collection methods, payee accounts, the pay QR code, Alipay and phone checks. */
@RunWith(RobolectricTestRunner.class)
public class MePayTest {

    private TestApp app;

    @Before
    public void setUp() {
        // Broadcasts are reset before the login, so nothing left over from an earlier test reaches
        // the screens built here.
        brivario.project.rentalhouse.app.me.Screens.freshBroadcasts();
        app = TestApp.loggedIn();
    }

    /** Synced sub-users are listed under their role; a row opens its rights. */
    @Test
    public void subUsersListAndDetail() throws Exception {
        // The row is saved straight into the local database, with no server round trip, so the
        // list screen has to show what the sync left behind.
        SubUsers sub = new Gson().fromJson("{\"subUserId\":31,\"loginName\":\"+86 13700000001\",\"nickName\":\"小李\","
                + "\"roleId\":2,\"roleName\":\"管家\",\"houseNames\":\"阳光公寓\"}", SubUsers.class);
        DataBaseHelper.getDbUtils().save(sub);
        Activity list = Robolectric.buildActivity(SubUsersListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_list);
        // One saved sub-user gives two rows. Position 1, not 0, is the row that starts the detail
        // screen; the extra 31 checked next confirms this.
        waitUntil("the sub-user rows", 10, () -> lv.getAdapter().getCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.ll_empty).getVisibility());
        shadowOf(lv).performItemClick(1);
        Intent detail = started(list);
        // The id travels as an int extra named subUserId. A missing extra would read as the
        // default 0 and fail this check.
        assertEquals(31, detail.getIntExtra("subUserId", 0));
        Activity d = Robolectric.buildActivity(SubUsersDetailActivity.class, detail).setup().get();
        // The detail screen fills its fields asynchronously, so the name is polled before the
        // other fields are read.
        waitUntil("the detail", 10, () -> "小李".equals(((TextView) d.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("管家", ((TextView) d.findViewById(R.id.tv_authority)).getText().toString());
        assertEquals("阳光公寓", ((TextView) d.findViewById(R.id.tv_house)).getText().toString());
    }

    /**
     * Builds the pay page and waits until tv_open_ol_rents shows 开通. This proves the page's
     * online-pay info has loaded, so later taps act on a filled page.
     */
    private Activity payMethod() {
        Activity pay = Robolectric.buildActivity(PayMethodActivity.class).setup().get();
        waitUntil("the online-pay info", 10, () -> "开通".equals(((TextView) pay.findViewById(R.id.tv_open_ol_rents)).getText().toString()));
        return pay;
    }

    /** Add an Alipay payee account: an empty one is refused, a filled one is stored and listed. */
    @Test
    public void addAlipayPayeeAccount() throws Exception {
        Activity pay = payMethod();
        // The empty view shows first because no payee account is stored yet.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.esv_empty).getVisibility());
        pay.findViewById(R.id.iv_add_account).performClick();
        // The add button opens a dialog, and the 支付宝 choice is picked in it by its text.
        clickText(dialogView(), "支付宝");
        Intent addIntent = started(pay);
        assertEquals(BankAccountAddActivity.class.getName(), addIntent.getComponent().getClassName());
        // The 支付宝 choice passes bankType 3, the same value that alipay() sets on seeded accounts.
        assertEquals(3, addIntent.getIntExtra("bankType", -1));
        Activity add = Robolectric.buildActivity(BankAccountAddActivity.class, addIntent).setup().get();
        // Saving with the field empty shows a dialog asking for the account and must store
        // nothing, as the next two checks show.
        add.findViewById(R.id.btn_head_right).performClick();
        assertNotNull(findText(dialogView(), "请输入支付宝账号"));
        assertTrue(UserDao.getBanks().isEmpty());

        ((EditText) add.findViewById(R.id.et_bank_account_alipay)).setText("landlord@example.com");
        Thread.sleep(1100); // past the double-click guard
        add.findViewById(R.id.btn_head_right).performClick();
        // Stops waiting on either outcome. If the save is refused, a toast appears instead of the
        // finish, and the next assertion reports that toast's text as its message.
        waitUntil("the save", 10, () -> add.isFinishing() || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), add.isFinishing());
        List<BankAccount> banks = UserDao.getBanks();
        assertEquals(1, banks.size());
        assertEquals("landlord@example.com", banks.get(0).getBankAccount());
        // A positive bank id shows the stored account took an id from the save rather than keeping
        // the default.
        assertTrue(banks.get(0).getBankId() > 0);
        RecyclerView rv = pay.findViewById(R.id.rv_accounts);
        // The pay page, still open underneath, must pick up the new account without being rebuilt.
        waitUntil("the listed account", 10, () -> rv.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, pay.findViewById(R.id.esv_empty).getVisibility());
    }

    /** A card number typed key by key on the bank card form names its bank. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void cardNumberTypedKeyByKeyNamesItsBank() {
        // Follows the same path as the Alipay test, but takes the 银行卡 choice, so the add screen
        // opens its card form.
        Activity pay = payMethod();
        pay.findViewById(R.id.iv_add_account).performClick();
        clickText(dialogView(), "银行卡");
        Activity add = Robolectric.buildActivity(BankAccountAddActivity.class, started(pay)).setup().get();
        TestApp.finger(add.findViewById(R.id.et_bank_account_num));
        for (char digit : "62220212".toCharArray()) {
            // Digit keycodes are consecutive, so KEYCODE_0 plus the digit value gives each key;
            // for example, '6' maps to KEYCODE_0 + 6, which is KEYCODE_6. Each key is sent as a
            // down event followed by an up event.
            add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
            add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        // The bank name is filled in from the typed prefix, so it is polled rather than read at
        // once.
        waitUntil("the bank", 10, () -> "中国工商银行".equals(((EditText) add.findViewById(R.id.et_bank_account_bank_name)).getText().toString()));
        // Eight digits typed come back as two groups of four with a space between them, so the
        // field formats its text as it is typed.
        assertEquals("6222 0212", ((EditText) add.findViewById(R.id.et_bank_account_num)).getText().toString());
    }

    /** Removing the pay QR code clears it on the server and in the user row. */
    @Test
    public void removePayQrCode() {
        // A QR URL is put on the user row first, so tapping the QR area offers the delete choice
        // instead of starting the picker.
        UserInfo user = UserDao.getUser();
        user.setWXPayQRCode("http://127.0.0.1/stub/img/1");
        UserDao.update(user);
        Activity pay = payMethod();
        pay.findViewById(R.id.v_qr_bg).performClick();
        clickText(dialogView(), "删除收款码");
        waitToast("收款码删除成功", 10);
        assertEquals("", UserDao.getUser().getWXPayQRCode());
        // The server account's field is cleared too; both sides must end as the empty string, not
        // null.
        assertEquals("", app.server.account(app.loginName).get("WXPayQRCode").getAsString());
    }

    /** The pay QR code picked from the album is uploaded, then kept on the server and in the user row; a new login brings it back, its URL serving the picture. */
    @Test
    public void uploadPayQrCodeFromAlbum() throws Exception {
        // The storage permission is granted before the page is built, ahead of the tap that starts
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity pay = payMethod();
        pay.findViewById(R.id.v_qr_bg).performClick();
        // The picker start is waited for rather than read at once.
        Intent pick = Screens.waitStarted(pay, 10);
        assertEquals(GalleryPickActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(GalleryPickActivity.class, pick).setup().get();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The file only needs bytes to upload and to compare later; the picture is never
            // decoded.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Answers whatever the picker itself started with RESULT_OK and the file's URI, just as a
        // pick from the album would.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        waitToast("收款码添加成功", 20);
        String url = UserDao.getUser().getWXPayQRCode();
        // The stored value must be a URL on the local server, not the local file path.
        assertTrue(url, url.startsWith("http://127.0.0.1"));
        assertEquals(url, app.server.account(app.loginName).get("WXPayQRCode").getAsString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_code).getVisibility());
        // After a fresh login the URL still matches, so it came back from the server rather than
        // surviving only in the old row.
        app.logInAgain();
        assertEquals(url, UserDao.getUser().getWXPayQRCode());
        assertEquals(View.VISIBLE, payMethod().findViewById(R.id.iv_code).getVisibility());
        // Fetching the URL must return exactly the bytes written to qr.jpg.
        try (java.io.InputStream served = new java.net.URL(url).openStream()) {
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(image.toPath()), org.xutils.common.util.IOUtil.readBytes(served));
        }
    }

    /** An online payee account is changed, then deleted, each after the SMS code sent to the account's phone (one sent to another phone is refused). */
    @Test
    public void editAndDeleteOnlinePayeeAccountAfterSmsCode() throws Exception {
        // The account is marked online before it is saved, which makes changing or deleting it
        // require an SMS code.
        BankAccount online = alipay(501, "old@example.com");
        online.setIsOnline(1);
        DataBaseHelper.getDbUtils().save(online);
        Activity pay = payMethod();
        RecyclerView rv = pay.findViewById(R.id.rv_accounts);
        // row() lays the page out on each poll; without that, the RecyclerView would never attach
        // the row being searched for.
        waitUntil("the listed account", 10, () -> row(pay, rv, "old@example.com") != null);

        Activity edit = openAccount(pay, row(pay, rv, "old@example.com"));
        ((EditText) edit.findViewById(R.id.et_bank_account_alipay)).setText("new@example.com");
        Thread.sleep(1100); // past the double-click guard
        edit.findViewById(R.id.btn_head_right).performClick();
        // The SMS code prompt is a popup window, not a dialog, so it is found through the
        // application shadow.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.btn_verifyCode).performClick();
        waitToast("验证码发送成功！", 10);
        String code = app.server.lastCode(app.loginName.replace("+86", "").trim()); // no screen on this path passes the phone: the account's own
        ((EditText) pop.findViewById(R.id.et_verifyCode)).setText(code);
        pop.findViewById(R.id.tv_open).performClick();
        waitUntil("the update", 10, edit::isFinishing);
        // The update request sent to the server must carry the code that was entered.
        assertEquals(code, app.server.lastRequest("BankAccount/UpdateBankAccount").get("Code").getAsString());
        assertEquals("new@example.com", bank(501).getBankAccount());
        waitUntil("the changed row", 10, () -> row(pay, rv, "new@example.com") != null);

        // The same row, now showing the new address, is opened again to delete it.
        Activity del = openAccount(pay, row(pay, rv, "new@example.com"));
        del.findViewById(R.id.tv_delete).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Requests a code for a different phone directly through the API, so the server holds a
        // valid code that belongs to the wrong number.
        UserApi.getVerifyCode("13900000125", 3);
        ((EditText) pop.findViewById(R.id.et_verifyCode)).setText(app.server.lastCode("13900000125"));
        pop.findViewById(R.id.tv_open).performClick();
        // The code for the other phone is refused with a 验证码错误 toast; the screen stays open and
        // the account stays stored.
        waitUntil("the refusal", 10, () -> String.valueOf(Screens.lastToast()).contains("验证码错误"));
        assertFalse(del.isFinishing());
        assertNotNull(bank(501));
        ((EditText) pop.findViewById(R.id.et_verifyCode)).setText(code); // sent a moment ago
        pop.findViewById(R.id.tv_open).performClick();
        waitUntil("the delete", 10, del::isFinishing);
        // The delete request must be flagged as verified with IsVerify 1.
        assertEquals("1", app.server.lastRequest("BankAccount/DeleteBankAccount").get("IsVerify").getAsString());
        assertEquals(null, bank(501));
        // The pay page drops the row on its own after the delete.
        waitUntil("the row gone", 10, () -> row(pay, rv, "new@example.com") == null);
    }

    /** On a phone, a payee row swiped open by finger shows 删除, which deletes it after the confirm. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void payeeRowSwipedOpenAndDeletedByFinger() throws Exception {
        // Saved with isOnline left unset, so deleting it needs only the confirm dialog and no SMS
        // code.
        DataBaseHelper.getDbUtils().save(alipay(502, "swipe@example.com"));
        Activity pay = payMethod();
        RecyclerView rv = pay.findViewById(R.id.rv_accounts);
        // Counts attached children, not adapter items, because the swipe needs a real child view
        // to drag.
        waitUntil("the listed account", 10, () -> rv.getChildCount() == 1);
        // Drags the row's content 200 px to the left, which uncovers btn_del behind it.
        TestApp.drag(rv.getChildAt(0).findViewById(R.id.fl_content), -200, 0);
        TestApp.finger(rv.getChildAt(0).findViewById(R.id.btn_del));
        clickText(dialogView(), pay.getString(R.string.text_app_sure));
        waitUntil("the delete", 10, () -> bank(502) == null);
        // The server's delete request names the swiped account's id, 502.
        assertEquals(502, app.server.lastRequest("BankAccount/DeleteBankAccount").get("BankId").getAsInt());
    }

    /** An Alipay payee account, not yet saved. */
    private static BankAccount alipay(int id, String account) {
        // The caller picks the id so bank() can find the account again, and the name is taken from
        // the app's own string resource.
        BankAccount alipay = new BankAccount();
        alipay.setBankId(id);
        alipay.setBankType(3);
        alipay.setBankName(RuntimeEnvironment.getApplication().getString(R.string.text_bank_account_alipay));
        alipay.setBankAccount(account);
        return alipay;
    }

    /**
     * Linear search by id over the stored accounts. It returns null when the id is absent, which
     * is how the tests confirm a delete.
     */
    private static BankAccount bank(int id) {
        for (BankAccount b : UserDao.getBanks()) {
            if (b.getBankId() == id) {
                return b;
            }
        }
        return null;
    }

    /** The account row showing the text, or null; the page is laid out first as a frame would. */
    private static View row(Activity pay, RecyclerView rv, String text) {
        // Measures and lays out the whole decor view at exactly 1080 by 1920. A RecyclerView
        // attaches its child views only during layout, so without this pass rv.getChildCount()
        // would not reflect adapter changes.
        View root = pay.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Searches attached children only; a row scrolled out of view would not be found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (findText(rv.getChildAt(i), text) != null) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps an account row of the collection-methods page and opens the account screen it starts. */
    private static Activity openAccount(Activity pay, View row) {
        // The tap goes to fl_content, the row's front layer that the swipe test drags, rather than
        // to the row itself.
        row.findViewById(R.id.fl_content).performClick();
        Intent open = started(pay);
        assertEquals(BankAccountAddActivity.class.getName(), open.getComponent().getClassName());
        // The edit and delete flows reuse the add screen, opened with the row's intent.
        return Robolectric.buildActivity(BankAccountAddActivity.class, open).setup().get();
    }

    /** The stand-in refuses the Alipay authorisation: the refusal shows and nothing is bound. */
    @Test
    public void alipayBindingIsRefused() {
        Activity pay = payMethod();
        // The online-pay row starts the Alipay binding screen.
        pay.findViewById(R.id.tv_open_ol_rents).performClick();
        Intent bindIntent = started(pay);
        assertEquals(BindAlipayActivity.class.getName(), bindIntent.getComponent().getClassName());
        Activity bind = Robolectric.buildActivity(BindAlipayActivity.class, bindIntent).setup().get();
        bind.findViewById(R.id.btn_get_alipay).performClick();
        waitToast("暂不支持该服务", 10);
        // After the refusal the binding screen stays open.
        assertFalse(bind.isFinishing());
        // Nothing reaches the server account: no AuthCode field is added to it.
        assertFalse(app.server.account(app.loginName).has("AuthCode"));
    }

    /** The phone-check switch turns on for an account with a phone, and off again after confirming. */
    @Test
    public void phoneCheckSwitch() {
        Activity pay = payMethod();
        Switch sw = pay.findViewById(R.id.sw_verify);
        // The switch starts off, matching the server account that has no IsVerifyAccount set.
        assertFalse(sw.isChecked());
        // The tap goes to the label, not the switch, and turning the check on needs no
        // confirmation.
        pay.findViewById(R.id.tv_verify_label).performClick();
        waitToast("已开启手机验证", 10);
        assertTrue(sw.isChecked());
        assertEquals(1, app.server.account(app.loginName).get("IsVerifyAccount").getAsInt());
        pay.findViewById(R.id.tv_verify_label).performClick();
        // Turning the check off, unlike turning it on, asks for confirmation, and the close button
        // is found by its string resource.
        clickText(dialogView(), pay.getString(R.string.close));
        waitToast("已关闭手机验证", 10);
        assertFalse(sw.isChecked());
        assertEquals(0, app.server.account(app.loginName).get("IsVerifyAccount").getAsInt());
    }
    /** With the phone check on, payee settings first ask for the SMS code (one sent to another phone is refused); after it, not again within 24 h. */
    @Test
    public void payeeSettingsAskForTheSmsCode() {
        // The flag is set on the server before the page is built, so the page starts the phone
        // check by itself, with no tap needed.
        app.server.account(app.loginName).addProperty("IsVerifyAccount", 1);
        Activity pay = Robolectric.buildActivity(PayMethodActivity.class).setup().get();
        Intent checkIntent = Screens.waitStarted(pay, 10);
        assertEquals(brivario.project.rentalhouse.app.activity.me.OlRentsPhoneActivity.class.getName(), checkIntent.getComponent().getClassName());
        Activity check = Robolectric.buildActivity(brivario.project.rentalhouse.app.activity.me.OlRentsPhoneActivity.class, checkIntent).setup().get();
        // The screen's phone field holds the login name with the +86 prefix and spaces removed;
        // for example, "+86 13900000000" becomes "13900000000".
        String mobile = app.loginName.replace("+86", "").trim();
        waitUntil("the phone", 10, () -> mobile.equals(((EditText) check.findViewById(R.id.et_phone_num)).getText().toString()));
        check.findViewById(R.id.btn_verifyCode).performClick();
        waitToast("验证码发送成功！", 10);
        String code = app.server.lastCode(mobile);
        // A code is requested for another number through the API, so a code that is valid but
        // belongs to the wrong phone can be entered.
        UserApi.getYanzhenma("13900000127", null, "7");
        ((EditText) check.findViewById(R.id.et_verifyCode)).setText(app.server.lastCode("13900000127"));
        check.findViewById(R.id.tv_next).performClick();
        // The refusal is recognised only as any later toast replacing the send-success text.
        waitUntil("the refusal", 10, () -> !"验证码发送成功！".equals(Screens.lastToast()));
        assertFalse(check.isFinishing());
        ((EditText) check.findViewById(R.id.et_verifyCode)).setText(code);
        check.findViewById(R.id.tv_next).performClick();
        waitUntil("the check", 10, check::isFinishing);
        // The check reports RESULT_OK back to the pay page that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        Activity again = Robolectric.buildActivity(PayMethodActivity.class).setup().get();
        waitUntil("the online-pay info", 10, () -> ((Switch) again.findViewById(R.id.sw_verify)).isChecked());
        // The second pay page starts no activity, so the code given above is not asked for again.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
    /** A phone check whose user info the server refuses (ReturnCode, no Result) shows the server's message and closes. */
    @Test
    public void phoneCheckClosesOnRefusedUserInfo() {
        // The refusal is set up before the screen is built, because the screen loads user info as
        // soon as it opens.
        app.server.answerOnce("user/getuserinfo", Screens.refusal("用户信息暂不可用"));
        Activity check = Robolectric.buildActivity(brivario.project.rentalhouse.app.activity.me.OlRentsPhoneActivity.class).setup().get();
        waitUntil("the close", 10, check::isFinishing);
        // The toast shows the server's own message word for word.
        assertEquals("用户信息暂不可用", Screens.lastToast());
    }
    /** Screens with no entry: the bank picker lists and filters the built-in bank codes, the branch picker that bank's branches in a city; each returns its row. */
    @Test
    public void bankBranchAndTypePickers() {
        Activity banks = Robolectric.buildActivity(OlRentsBankSelectActivity.class).setup().get();
        ListView bankList = banks.findViewById(R.id.lv_list);
        waitUntil("the banks", 10, () -> bankList.getAdapter().getCount() > 1);
        // With no search text, the list holds exactly the bank codes that UserDao.getBankName()
        // returns.
        assertEquals(UserDao.getBankName().size(), bankList.getAdapter().getCount());
        ((SearchView) banks.findViewById(R.id.sh_serach)).setText("招商");
        waitUntil("the filtered banks", 10, () -> bankList.getAdapter().getCount() == 1);
        shadowOf(bankList).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
        // The picked bank comes back as a Serializable extra under bankCode.
        BankCode bank = (BankCode) shadowOf(banks).getResultIntent().getSerializableExtra("bankCode");
        assertEquals("招商银行", bank.getBankName());

        // Finds an area by id 440300. Together with the bank name from the first picker, it
        // narrows the branch list to a single row.
        OnlineRentsArea city = OlineRentsDao.getAreaById("440300");
        Activity branches = Robolectric.buildActivity(OlRentsBankBranchSelectActivity.class,
                new Intent().putExtra("area", city).putExtra("bankName", bank.getBankName())).setup().get();
        ListView branchList = branches.findViewById(R.id.lv_list);
        waitUntil("the branches", 10, () -> branchList.getAdapter().getCount() == 1);
        shadowOf(branchList).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(branches).getResultCode());
        // The extra key here is AreaBankCode, which differs from the bank picker's bankCode.
        AreaBankCode branch = (AreaBankCode) shadowOf(branches).getResultIntent().getSerializableExtra("AreaBankCode");
        assertEquals("招商银行深圳分行营业部", branch.getBranchName());

        Activity type = Robolectric.buildActivity(BankAccountTypeActivity.class).setup().get();
        ListView types = type.findViewById(R.id.lv_bank_account_type);
        // Row 1 of the type list is the WeChat entry, and picking it returns bankType 1.
        assertEquals(type.getString(R.string.text_bank_account_wechat), types.getAdapter().getItem(1));
        shadowOf(types).performItemClick(1);
        assertEquals(1, shadowOf(type).getResultIntent().getIntExtra("bankType", -1));
    }

    /** The older single payee text (no entry) is sent and then kept in the user row. */
    @Test
    public void olderPayeeText() {
        // The screen is built with no intent, since nothing in these tests navigates to it.
        Activity info = Robolectric.buildActivity(brivario.project.rentalhouse.app.activity.me.BankInfoActivity.class).setup().get();
        ((android.widget.ToggleButton) info.findViewById(R.id.toggleButtonBankInfo)).setChecked(true);
        ((EditText) info.findViewById(R.id.editTextBankInfo)).setText("工行 6222 0000 1111");
        info.findViewById(R.id.btn_head_right).performClick();
        waitToast("保存成功", 10);
        // The toggle being checked is stored as switchOn 1.
        assertEquals(1, UserDao.getUser().getSwitchOn());
        assertEquals("工行 6222 0000 1111", UserDao.getUser().getAccountDescription());
        // The text is sent to the server unchanged, with its spaces kept.
        assertEquals("工行 6222 0000 1111", app.server.account(app.loginName).get("AccountDescription").getAsString());
    }
}
