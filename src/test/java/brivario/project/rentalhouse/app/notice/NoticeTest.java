/*
 * Robolectric tests for notice templates, notice groups, sending notices by SMS or WeChat,
 * sent-notice records and memo reminders. Each test seeds the local database through
 * DataBaseHelper or the DAOs, opens screens with Robolectric, and moves between them by replaying
 * each started intent, found with nextStart, into a newly built activity. Taps, polling waits and
 * text lookups come from the static Ui helpers, and results are checked through dialogs, started
 * intents and stored rows. setUp logs in and clears templates and reminders, and settle idles
 * after each test. seedTenant, addTenant and bill build the house 9301, its rooms, tenants and
 * bills that several tests share.
 */
package brivario.project.rentalhouse.app.notice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.quick.RemindAddActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindListActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeAddActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupCustomerSelectActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupListActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupUpdateCustomActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupUpdateSysActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeMainActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeSendsActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeSendDetailActivity;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeTempletAddActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeTempletListActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeWeChatEditActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.dao.NoticeSendDao;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.WeChatNotice;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.abook.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notice templates, sending a notice, and memo reminders. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Before
    public void setUp() throws Exception {
        TestApp.loggedIn();
        // Templates are cleared so counts and getList(false).get(0) see only rows this test saves.
        DataBaseHelper.getDbUtils().delete(NoticeTemplet.class);
        DataBaseHelper.getDbUtils().delete(Remind.class);
    }

    /** Lets the screens' background work post back within this test, not into the next one. */
    @After
    public void settle() throws Exception {
        idle(2);
    }

    /** Notice hub ▸ templates ▸ add: the template is saved with the server's id and listed. */
    @Test
    public void addSmsTemplate() throws Exception {
        NoticeMainActivity main = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
        // The hub only records the start request; nextStart returns it for the expected class, and
        // its intent is replayed into a new list screen.
        tap(main.findViewById(R.id.tv_notice_templet));
        NoticeTempletListActivity list = Robolectric.buildActivity(NoticeTempletListActivity.class,
                nextStart(main, NoticeTempletListActivity.class).intent).setup().get();
        idle(1);
        tap(list.findViewById(R.id.tv_add_sms));
        // The for-result request is kept so its intent can be fed back to the list with RESULT_OK
        // once the add screen is done.
        ShadowActivity.IntentForResult forAdd = nextStart(list, NoticeTempletAddActivity.class);
        NoticeTempletAddActivity add = Robolectric.buildActivity(NoticeTempletAddActivity.class, forAdd.intent).setup().get();
        ((EditText) add.findViewById(R.id.et_title)).setText("停水通知");
        ((EditText) add.findViewById(R.id.et_content)).setText("明天上午停水");
        tap(add.findViewById(R.id.btn_head_right));
        // The add screen finishes only after the save, so the database query below runs after it;
        // the wait gives up after 10.
        waitUntil(add::isFinishing, 10);

        NoticeTemplet saved = DataBaseHelper.getDbUtils().selector(NoticeTemplet.class).where("title", "=", "停水通知").findFirst();
        assertNotNull(saved);
        assertEquals("明天上午停水", saved.getContent());
        assertTrue(Long.parseLong(saved.getId()) > 0); // NoticeTempId from the server
        // Returning RESULT_OK for the same intent makes the list run its result handling, which
        // reloads the templates.
        shadowOf(list).receiveResult(forAdd.intent, Activity.RESULT_OK, null);
        idle(1); // the list reloads on a worker thread; laid out before it is done, the list's count is off
        waitForText(list, "停水通知", 10);
    }

    /** Rules for adding a template: an empty title or content is refused with a message and nothing is saved; a refusal saves nothing. */
    @Test
    public void templateRejectsEmptyFieldsAndRefusal() throws Exception {
        NoticeTempletAddActivity add = Robolectric.buildActivity(NoticeTempletAddActivity.class).setup().get();
        // With both fields empty, the dialog names the title, so the title is checked before the
        // content.
        tap(add.findViewById(R.id.btn_head_right));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                add.getString(R.string.not_notice_templet_title)));
        ((EditText) add.findViewById(R.id.et_title)).setText("停电通知");
        tap(add.findViewById(R.id.btn_head_right));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                add.getString(R.string.not_notice_templet_content)));

        ((EditText) add.findViewById(R.id.et_content)).setText("周五停电");
        // The access token is replaced before the last save, so the server refuses it.
        Config.setAccessToken("expired-token");
        tap(add.findViewById(R.id.btn_head_right));
        // The test waits for the add screen to start another activity after the refusal, then
        // checks that no template was stored.
        TestApp.waitForStart(add, 10);
        assertEquals(0, DataBaseHelper.getDbUtils().selector(NoticeTemplet.class).count());
    }

    /** Notice hub ▸ new notice (refused while there is no tenant) ▸ template ▸ next ▸ recipients: the SMS app opens with the tenant's number and the edited text. */
    @Test
    public void newNoticeGoesToRecipients() throws Exception {
        // The template is saved locally with id 501, so the list has a row without a server round
        // trip.
        NoticeTemplet t = new NoticeTemplet();
        t.setId("501");
        t.setTitle("收租提醒");
        t.setContent("请按时交租");
        t.setOrderNum(1);
        assertTrue(NoticeTempletDao.save(t));

        // Built before any tenant exists, so pressing new notice must show the empty-house
        // explanation.
        NoticeMainActivity empty = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
        idle(1);
        tap(empty.findViewById(R.id.ll_notice_new)); // no tenant yet: an explanation instead
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                empty.getString(R.string.text_empty_house_content1)));
        // A null next start proves that the refusal did not move on to any screen.
        assertNull(shadowOf(empty).getNextStartedActivity());

        seedTenant();

        // A new hub is built after seedTenant instead of reusing the first one.
        NoticeMainActivity main = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
        idle(1);
        tap(main.findViewById(R.id.ll_notice_new));
        Intent listIntent = nextStart(main, NoticeTempletListActivity.class).intent;
        assertTrue(listIntent.getBooleanExtra("isSend", false));
        NoticeTempletListActivity list = Robolectric.buildActivity(NoticeTempletListActivity.class, listIntent).setup().get();
        tap(row(waitForText(list, "收租提醒", 10)));
        NoticeTempletAddActivity edit = Robolectric.buildActivity(NoticeTempletAddActivity.class,
                nextStart(list, NoticeTempletAddActivity.class).intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText("请本周五前交租");
        tap(edit.findViewById(R.id.btn_head_right));
        Intent pick = nextStart(edit, NoticeGroupCustomerSelectActivity.class).intent;
        // The recipient picker receives the edited template, not the stored one.
        assertEquals("请本周五前交租", ((NoticeTemplet) pick.getSerializableExtra("noticeTemplet")).getContent());
        assertEquals("请按时交租", NoticeTempletDao.getList(false).get(0).getContent()); // send mode stores nothing

        NoticeGroupCustomerSelectActivity select = Robolectric.buildActivity(NoticeGroupCustomerSelectActivity.class, pick).setup().get();
        // The 全部租客 group row is tapped first, so its tenants are listed and 赵租客 can be picked.
        tap(row(waitForText(select, "全部租客", 10)));
        tap(row(waitForText(select, "赵租客", 10)));
        tap(select.findViewById(R.id.btn_head_right));
        Intent sms = shadowOf(select).getNextStartedActivity();
        // The data URI carries the picked tenant's phone from seedTenant.
        assertEquals("smsto:13700003333", sms.getDataString());
        // The body is the title, a newline, then the edited content: "收租提醒" + "\n" + "请本周五前交租".
        assertEquals("收租提醒\n请本周五前交租", sms.getStringExtra("sms_body"));
    }

    /** The sync brings every account's system groups; the rent-day group offers only the tenants whose rent day is today, and texts them. */
    @Test
    public void rentDayGroupTextsTodaysTenants() throws Exception {
        seedTenant();
        // A second, unbound tenant 9304 in room 302 of the same house.
        addTenant("9304", "钱租客", "13700004444", "302", 0);
        // Tenant 9303's rent day is today and 9304's is five days later, so only 9303 belongs in
        // today's group.
        bill("9311", "9303", CalendarUtils.getCurrentDate());
        bill("9312", "9304", CalendarUtils.addDay(CalendarUtils.getCurrentDate(), 5));
        SynchroDataUtil.SynchroData();
        // Polls until the sync has stored three system groups, giving up after 20.
        waitUntil(() -> NoticeGroupDao.getListSys() != null && NoticeGroupDao.getListSys().size() == 3, 20);
        NoticeTemplet t = new NoticeTemplet();
        t.setTitle("收租提醒");
        t.setContent("今天收租");
        NoticeGroupCustomerSelectActivity select = Robolectric.buildActivity(NoticeGroupCustomerSelectActivity.class,
                new Intent().putExtra("noticeTemplet", t)).setup().get();
        tap(row(waitForText(select, "今天收租的租客", 10)));
        tap(row(waitForText(select, "赵租客", 10)));
        // A null lookup proves that 钱租客 is not offered in today's group.
        assertNull(findText(select.getWindow().getDecorView(), "钱租客"));
        tap(select.findViewById(R.id.btn_head_right));
        assertEquals("smsto:13700003333", shadowOf(select).getNextStartedActivity().getDataString());
    }

    /**
     * A synced WeChat template (缴费通知) is filled in its named fields, then sent to two bound tenants:
     * it is recorded with both, their house and room, and 历史通知 shows them.
     */
    @Test
    public void weChatNoticeIsRecordedWithRecipients() throws Exception {
        seedTenant();
        // Tenant 9303 is updated in place to bind status 1, so both tenants in this test are
        // bound.
        DataBaseHelper.getDbUtils().update(Customer.class, WhereBuilder.b("id", "=", "9303"), new KeyValue("tenantBindStatus", 1));
        addTenant("9304", "钱租客", "13700004444", "302", 1);
        SynchroDataUtil.SynchroData();
        // Polls until the sync has stored two WeChat templates.
        waitUntil(() -> NoticeTempletDao.getWcList() != null && NoticeTempletDao.getWcList().size() == 2, 20);
        for (WeChatNotice outage : NoticeTempletDao.getWcList()) { // the download keeps each template's fields in their order
            if ("停水停电通知".equals(outage.getTitle())) {
                List<String> fields = new ArrayList<>();
                NoticeTempletDao.getWcDetailsById(outage.getWeChatNoticeId()).forEach(d -> fields.add(d.getViewName()));
                assertEquals(Arrays.asList("停止范围", "开始时间", "恢复时间"), fields);
            }
        }
        // The order of the template list is not assumed: if the first is not 缴费通知, the second is
        // taken.
        WeChatNotice notice = NoticeTempletDao.getWcList().get(0);
        notice = "缴费通知".equals(notice.getTitle()) ? notice : NoticeTempletDao.getWcList().get(1);
        NoticeWeChatEditActivity edit = Robolectric.buildActivity(NoticeWeChatEditActivity.class,
                new Intent().putExtra("weChatNotice", notice).putExtra("isSend", true)).setup().get();
        for (String field : new String[]{"缴费项目", "缴费金额"}) { // text fields: type 0, then 1
            View label = waitForText(edit, field, 10);
            // A height above zero shows that the label was laid out visibly, not just created.
            assertTrue(field, label.getHeight() > 0);
            // The label's parent row holds the field's input, which findInput locates and fills.
            findInput((View) label.getParent()).setText("一月");
        }
        // 截止日期 is only checked to be visible; it is not filled like the text fields.
        assertTrue(waitForText(edit, "截止日期", 10).getHeight() > 0);
        tap(edit.findViewById(R.id.btn_head_right));
        NoticeGroupCustomerSelectActivity select = Robolectric.buildActivity(NoticeGroupCustomerSelectActivity.class,
                nextStart(edit, NoticeGroupCustomerSelectActivity.class).intent).setup().get();
        tap(row(waitForText(select, "全部租客", 10)));
        tap(row(waitForText(select, "赵租客", 10)));
        tap(row(waitForText(select, "钱租客", 10)));
        tap(select.findViewById(R.id.btn_head_right));
        // Polls until the send has been recorded locally as one notice send.
        waitUntil(() -> NoticeSendDao.getNoticeSends().size() == 1, 10);
        int sendId = NoticeSendDao.getNoticeSends().get(0).getNoticeSendId();
        // Both picked tenants are attached to that one send.
        assertEquals(2, NoticeSendDao.getNoticeSendTenants(sendId).size());
        assertEquals(3, NoticeSendDao.getSendDetailsById(sendId).size());
        NoticeSendDetailActivity sent = Robolectric.buildActivity(NoticeSendDetailActivity.class,
                new Intent().putExtra("noticeSendId", sendId)).setup().get();
        // Each recipient is listed as house-room-name, for example 南山公寓-301-赵租客 from seedTenant's
        // house, room and tenant.
        waitForText(sent, "南山公寓-301-赵租客", 10);
        waitForText(sent, "南山公寓-302-钱租客", 10);
    }

    /** Memo list ▸ add: the reminder starts on, its picked time shown, is saved on with the server's id and listed; an empty title is refused. */
    @Test
    public void addMemoReminder() throws Exception {
        RemindListActivity list = Robolectric.buildActivity(RemindListActivity.class).setup().get();
        tap(list.findViewById(R.id.ll_add_new));
        ShadowActivity.IntentForResult forAdd = nextStart(list, RemindAddActivity.class);
        RemindAddActivity add = Robolectric.buildActivity(RemindAddActivity.class, forAdd.intent).setup().get();
        // seenText reads the toggle's shown label; a new reminder starts switched on.
        assertEquals("提醒：开", seenText(add, R.id.tb_remind));
        // The time row has a height, so it is shown from the start because the reminder is on.
        assertTrue(findView(add, R.id.ll_remind_time).getHeight() > 0);
        tap(add.findViewById(R.id.btn_head_right));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                add.getString(R.string.error_abook_reasonempty)));
        // The empty-title refusal stored nothing.
        assertEquals(0, RemindDao.getReminds().size());

        tap(add.findViewById(R.id.ll_remind_time));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.TimePicker time = picker.findViewById(R.id.timePicker);
        // The picker is set to 09:43 and confirmed, and the shown time is expected to end with "
        // 09:43".
        time.setCurrentHour(9);
        time.setCurrentMinute(43);
        clickText(picker.getWindow().getDecorView(), add.getString(R.string.dlg_bt_confirm));
        assertTrue(seenText(add, R.id.tv_remind_time).endsWith(" 09:43"));
        ((EditText) add.findViewById(R.id.et_title)).setText("交物业费");
        ((EditText) add.findViewById(R.id.et_content)).setText("月底前");
        tap(add.findViewById(R.id.btn_head_right));
        waitUntil(add::isFinishing, 10);
        Remind saved = RemindDao.getReminds().get(0);
        assertEquals("交物业费", saved.getTitle());
        assertEquals(0, saved.getIsOpen()); // 0: on
        assertTrue(saved.getRemindTime().endsWith(" 09:43"));
        assertTrue(Long.parseLong(saved.getId()) > 0); // RemindItemsId from the server
        shadowOf(list).receiveResult(forAdd.intent, Activity.RESULT_OK, null);
        waitForText(list, "交物业费", 10);
    }

    /** Memo reminders on a phone: the time dialog's wheels turn under a finger and its 确定 takes one; the reminder takes the month and hour they show. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void memoTimeIsSetByFinger() throws Exception {
        RemindAddActivity add = Robolectric.buildActivity(RemindAddActivity.class).setup().get();
        // Opening and confirming the dialog go through TestApp.finger instead of tap.
        TestApp.finger(add.findViewById(R.id.ll_remind_time));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first NumberPicker inside datePicker is taken as the month wheel, and the first
        // inside timePicker as the hour wheel.
        android.widget.NumberPicker month = TestApp.first(picker.findViewById(R.id.datePicker), android.widget.NumberPicker.class);
        android.widget.NumberPicker hour = TestApp.first(picker.findViewById(R.id.timePicker), android.widget.NumberPicker.class);
        int monthWas = month.getValue(), hourWas = hour.getValue();
        TestApp.drag(month, 0, -month.getHeight() / 2f); // a wheel turned on by one
        TestApp.drag(hour, 0, -hour.getHeight() / 2f);
        // The wheels wrap: a month value of 11 turns to 0, and an hour of 23 turns to 0.
        assertEquals((monthWas + 1) % 12, month.getValue());
        assertEquals((hourWas + 1) % 24, hour.getValue());
        TestApp.finger(findText(picker, add.getString(R.string.dlg_bt_confirm)));
        String shown = seenText(add, R.id.tv_remind_time);
        // The month wheel's value is zero-based, so 1 is added before formatting; a value of 2
        // must show as "-03-".
        assertTrue(shown, shown.contains(String.format("-%02d-", month.getValue() + 1)) && shown.contains(String.format(" %02d:", hour.getValue())));
    }

    /** A sent notice is listed in the records and deleted once the server agrees. */
    @Test
    public void deleteSentNotice() throws Exception {
        // The send is built from JSON with empty detail and tenant lists and saved locally, so the
        // records screen has one row.
        NoticeSend sent = new Gson().fromJson("{noticeSendId:601,title:'停水通知',sendTime:'2026-01-02 10:00:00',"
                + "noticeSendDetails:[],noticeSendTenants:[]}", NoticeSend.class);
        assertTrue(NoticeSendDao.saveNoticeSend(sent));
        NoticeSendsActivity sends = Robolectric.buildActivity(NoticeSendsActivity.class).setup().get();
        waitForText(sends, "停水通知", 10);
        tap(findView(sends, R.id.btn_del));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sends.getString(R.string.dlg_delete_left));
        // Polls until record 601 is gone from the local store.
        waitUntil(() -> NoticeSendDao.getNoticeSendById(601) == null, 10);
    }

    /** Notice hub ▸ groups ▸ add: a named group of picked tenants is saved; no pick is refused. */
    @Test
    public void addCustomGroup() throws Exception {
        seedTenant();
        NoticeMainActivity main = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
        tap(main.findViewById(R.id.tv_custom_group_set));
        NoticeGroupListActivity groups = Robolectric.buildActivity(NoticeGroupListActivity.class,
                nextStart(main, NoticeGroupListActivity.class).intent).setup().get();
        tap(groups.findViewById(R.id.tv_add));
        NoticeGroupUpdateCustomActivity edit = Robolectric.buildActivity(NoticeGroupUpdateCustomActivity.class,
                nextStart(groups, NoticeGroupUpdateCustomActivity.class).intent).setup().get();
        View name = waitForText(edit, "赵租客", 10);
        ((EditText) edit.findViewById(R.id.et_group_name)).setText("三楼");
        tap(edit.findViewById(R.id.btn_head_right));
        // Saving with a name but no picked tenant shows this dialog.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                edit.getString(R.string.not_notice_group_customer_select)));

        // Tapping the tenant's row picks that tenant; the saved group's value then contains id
        // 9303.
        tap(row(name));
        tap(edit.findViewById(R.id.btn_head_right));
        waitUntil(edit::isFinishing, 10);
        NoticeGroup saved = null;
        // The loop keeps the last group named 三楼, or null if there is none.
        for (NoticeGroup g : NoticeGroupDao.getList()) {
            saved = "三楼".equals(g.getGroupName()) ? g : saved;
        }
        assertNotNull(saved);
        assertTrue(saved.getGroupValue().contains("9303"));
    }

    /** Groups ▸ the lease-end group ▸ 400 days: saved with the name that tells the new days, and listed under it. */
    @Test
    public void leaseEndGroupTakesNewDays() throws Exception {
        SynchroDataUtil.SynchroData();
        waitUntil(() -> NoticeGroupDao.getListSys() != null && NoticeGroupDao.getListSys().size() == 3, 20);
        NoticeGroupListActivity groups = Robolectric.buildActivity(NoticeGroupListActivity.class).setup().get();
        tap(waitForText(groups, "租约30天内到期的租客", 10));
        ShadowActivity.IntentForResult forEdit = nextStart(groups, NoticeGroupUpdateSysActivity.class);
        NoticeGroupUpdateSysActivity edit = Robolectric.buildActivity(NoticeGroupUpdateSysActivity.class, forEdit.intent).setup().get();
        // The days field is the first input found on the screen.
        EditText days = findInput(edit.getWindow().getDecorView());
        days.setText("400");
        tap(edit.findViewById(R.id.btn_head_right));
        waitUntil(edit::isFinishing, 10);
        shadowOf(groups).receiveResult(forEdit.intent, Activity.RESULT_OK, null);
        // The group's name is rebuilt from the days: 30 in the old name becomes 400.
        waitForText(groups, "租约400天内到期的租客", 10);
    }

    /** Templates ▸ WeChat template ▸ edit the remark: saved on the server, then in the local template. */
    @Test
    public void editWeChatTemplate() throws Exception {
        // WeChat templates are cleared so the single saved one, 701, is get(0) in the wait below.
        DataBaseHelper.getDbUtils().delete(WeChatNotice.class);
        DataBaseHelper.getDbUtils().save(new Gson().fromJson(
                "{weChatNoticeId:701,title:'缴费通知',first:'您好',remark:'请及时缴费',inscribe:'房东'}", WeChatNotice.class));
        NoticeTempletListActivity list = Robolectric.buildActivity(NoticeTempletListActivity.class).setup().get();
        tap(row(waitForText(list, "缴费通知", 10)));
        NoticeWeChatEditActivity edit = Robolectric.buildActivity(NoticeWeChatEditActivity.class,
                nextStart(list, NoticeWeChatEditActivity.class).intent).setup().get();
        idle(1);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("请于月底前缴费");
        tap(edit.findViewById(R.id.btn_head_right));
        // Polls until the local template shows the new remark.
        waitUntil(() -> "请于月底前缴费".equals(NoticeTempletDao.getWcList().get(0).getRemark()), 10);
    }

    /**
     * The older composer (no entry in the app) refuses a notice without recipients, then opens the SMS app with all numbers
     * and the text, and keeps the notice once the user is back.
     */
    @Test
    public void olderComposerOpensSmsApp() throws Exception {
        NoticeAddActivity compose = Robolectric.buildActivity(NoticeAddActivity.class).setup().get();
        ((EditText) compose.findViewById(R.id.et_title)).setText("停水通知");
        ((EditText) compose.findViewById(R.id.et_content)).setText("明天停水");
        tap(compose.findViewById(R.id.btn_head_right));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                compose.getString(R.string.text_select_notice_customer)));

        NoticeGroup group = new NoticeGroup();
        group.setGroupName("三楼");
        group.setGroupType(4);
        group.customerList = new ArrayList<>();
        for (String phone : new String[]{"13700000001", "13700000002"}) {
            Customer c = new Customer();
            c.setPhone(phone);
            group.customerList.add(c);
        }
        // orderNum is set to the number of customers, here 2.
        group.setOrderNum(group.customerList.size());
        tap(compose.findViewById(R.id.ll_sendto));
        // The picker's result is delivered directly with the two-customer group, without opening
        // the picker.
        shadowOf(compose).receiveResult(nextStart(compose, NoticeGroupCustomerSelectActivity.class).intent,
                Activity.RESULT_OK, new Intent().putExtra("NoticeGroup", group));
        tap(compose.findViewById(R.id.btn_head_right));
        Intent sms = shadowOf(compose).getNextStartedActivity();
        // The numbers are joined with ';' in one smsto URI.
        assertEquals("smsto:13700000001;13700000002", sms.getDataString());
        assertEquals("停水通知\n明天停水", sms.getStringExtra("sms_body"));
        shadowOf(compose).receiveResult(sms, Activity.RESULT_CANCELED, null); // back from the SMS app, which gives no result
        waitUntil(compose::isFinishing, 10);
        // Exactly one stored notice has this content.
        assertEquals(1, DataBaseHelper.getDbUtils().selector(brivario.project.rentalhouse.app.entity.Notice.class)
                .where("content", "=", "明天停水").count());
    }

    /**
     * The room's id is the tenant id plus "0", for example "9304" becomes "93040", in house 9301.
     * The bound argument is stored as the tenant's bind status, 0 or 1.
     */
    private static void addTenant(String id, String name, String phone, String roomName, int bound) throws Exception {
        Room room = new Room();
        room.setId(id + "0");
        room.setHouseId("9301");
        room.setRoomName(roomName);
        DataBaseHelper.getDbUtils().saveOrUpdate(room);
        Customer tenant = new Customer();
        tenant.setId(id);
        tenant.setName(name);
        tenant.setPhone(phone);
        tenant.setRoomId(room.getId());
        tenant.setTenantBindStatus(bound);
        DataBaseHelper.getDbUtils().saveOrUpdate(tenant);
    }

    /**
     * Each bill ties a customer to a rent day; rentDayGroupTextsTodaysTenants uses one due today
     * and one due later.
     */
    private static void bill(String id, String customerId, String rentDay) throws Exception {
        Bill bill = new Bill();
        bill.setId(id);
        bill.setCustomerId(customerId);
        bill.setRentDay(rentDay);
        DataBaseHelper.getDbUtils().saveOrUpdate(bill);
    }

    /**
     * House 9301 南山公寓, room 9302 named 301, and tenant 9303 赵租客 with phone 13700003333. addTenant,
     * the bind update, and the SMS and group checks refer back to these ids and values.
     */
    private static void seedTenant() throws Exception {
        House house = new House();
        house.setId("9301");
        house.setHouseName("南山公寓");
        Room room = new Room();
        room.setId("9302");
        room.setRoomName("301");
        // assertTrue fails the test right away if HouseDao reports that the house and its room
        // were not saved.
        assertTrue(HouseDao.save(house, Collections.singletonList(room), null, null));
        Customer tenant = new Customer();
        tenant.setId("9303");
        tenant.setName("赵租客");
        tenant.setPhone("13700003333");
        tenant.setRoomId("9302");
        DataBaseHelper.getDbUtils().saveOrUpdate(tenant);
    }
}
