/*
 * One long Robolectric test checks that data an account creates on the phone survives another
 * account's login and returns with its own download. Most items are made as their screen would
 * make them: an Api call to the stub server first, then the server-assigned id or sort number from
 * the reply is copied onto the entity before the matching DAO save, so local rows and server rows
 * share ids. Payments, the rent increase, a tenant edit and a lease renewal instead go through
 * real activities, and the pay helper completes a payment by confirming BillToAccountActivity and
 * handing its result back. A second account's login then empties the local data, and the first
 * account's new login must rebuild every item, with the values checked one by one.
 */
package brivario.project.rentalhouse.app.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerReletActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillDetailActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.FeeTemplateApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.NoticeGroupApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.appapi.RoomPublicItemApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HighLightsDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.dao.NoticeSendDao;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.dao.RequireDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.dao.RoomPublicItemDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.abook.Ui.nextStart;
import static brivario.project.rentalhouse.app.abook.Ui.tap;
import static brivario.project.rentalhouse.app.abook.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What an account makes on the phone (the screens' own
 * Api and DAO calls, a payment through its screens) comes back with its download after another account used the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundTripTest {

    @Before
    public void setUp() {
        // commit() is synchronous, so the preferences are empty before TestApp.loggedIn runs.
        Config.getSharedPreferences().edit().clear().commit(); // Config keeps one SharedPreferences per JVM
    }

    @Test
    public void theAccountsOtherDataComesBackAfterANewLogin() throws Exception {
        // Kept so the same account can log in again after another account has used the phone.
        TestApp first = TestApp.loggedIn();
        Rental rental = Rental.create();
        House house = rental.house;
        Room room = rental.room;
        rental.collect(rental.firstBill().getId()); // its account books: 1,500.00 in

        // Type 2 is the kind counted at the end, where exactly one must remain after the download.
        AccountBook payable = new AccountBook().getNewAccountBook(2); // AbookRecordActivity: a monthly payable
        // The negative amount makes this an expense; together with the owner's 3000 it forms the
        // month's 3500 of expenses.
        payable.setMoney("-500");
        payable.setReason("维修费");
        payable.setRepeat(1);
        payable.setHouseId(house.getId());
        payable.setHouseName(house.getHouseName());
        // The server's FeeId becomes the local id, so the entry read back after the new login can
        // be looked up by the same id.
        payable.setId(AppUtils.getStrByJson(AbookApi.addABook(payable).content, "FeeId"));
        assertTrue(AbookDao.save(payable));
        // Paid through the entry's own screen and its BillToAccountActivity, not by editing the
        // row.
        pay(Robolectric.buildActivity(AbookDetailActivity.class, new Intent().putExtra("abookId", payable.getId())).setup().get(),
                R.id.tv_toaccount);
        waitUntil(() -> AbookDao.getAbookById(payable.getId()).getToAccount() == 1, 10); // 500.00 out, next month's booked

        Owner owner = new Owner(); // OwnerAddActivity: an owner leasing room 101 with a photo and a rent increase, paid from the bill's screen
        owner.setOwnerName("Olga");
        owner.setMobleNumber("13900001111");
        owner.setHouseID(house.getId());
        owner.setRentMoney(3000);
        owner.setBeginRental(CalendarUtils.getCurrentDate());
        // One day before a year from today, so the lease covers exactly one year.
        owner.setEndRental(CalendarUtils.addDay(CalendarUtils.addYear(CalendarUtils.getCurrentDate(), 1), -1));
        owner.setPaymentNum(1);
        OwnerImage photo = new OwnerImage();
        photo.setImageUrl("http://127.0.0.1/stub/img/olga");
        owner.pics = new ArrayList<>(Collections.singletonList(photo));
        OwnerRentIP increase = new OwnerRentIP(); // OwnerRentIncreasingActivity: 200 more from the second month
        // One month after the lease begins.
        increase.setiPDate(CalendarUtils.addMonth(owner.getBeginRental(), 1));
        increase.setiPMoney(200);
        increase.setIsRemind(1);
        owner.rentIPList = new ArrayList<>(Collections.singletonList(increase));
        OwnerBill ownerBill = new OwnerBill();
        ownerBill.setRent(3000);
        ownerBill.setBillType(1);
        ownerBill.setBillDate(owner.getBeginRental());
        ownerBill.setRentStart(owner.getBeginRental());
        // The period ends the day before the date AppUtils.getDateByOwner derives from the start
        // and this owner.
        ownerBill.setRentENd(CalendarUtils.addDay(AppUtils.getDateByOwner(owner.getBeginRental(), owner), -1));
        OwnerHouse leased = new OwnerHouse();
        leased.setHouseId(house.getId());
        leased.setHouseName(house.getHouseName());
        leased.setRoomId(room.getId());
        leased.setRoomName(room.getRoomName());
        ArrayList<OwnerHouse> leasedRooms = new ArrayList<>(Collections.singletonList(leased));
        // The reply gives the owner's id, the sort number and the first owner bill's id; all three
        // are set on the objects before the local save.
        OwnerApi.OwnerAddResult added = OwnerApi.parseAddOwner(OwnerApi.addOwner(owner, ownerBill, leasedRooms).content.toString());
        owner.setOwnerId(added.ownerId);
        owner.setSortNo(added.ownerSort);
        ownerBill.setOwnerBillId(added.ownerBillId);
        assertTrue(OwnerDao.addOwner(owner, ownerBill, leasedRooms));
        // Opened on the bill the server just created, so paying it changes that very bill.
        OwnerBillDetailActivity ownerBillScreen = Robolectric.buildActivity(OwnerBillDetailActivity.class,
                new Intent().putExtra("billId", added.ownerBillId)).setup().get();
        pay(ownerBillScreen, R.id.tv_bill_toaccount);
        waitUntil(() -> OwnerDao.getOwnerBillById(added.ownerBillId).getPayStatus() == 1, 10);
        // Confirming the increase raises the rent from 3000 to 3000 + 200 = 3200, which the next
        // line waits for.
        Rental.waitFor(() -> ownerBillScreen.billRentIpView).getContentView().findViewById(R.id.tv_rentip_confirm).performClick(); // raised to 3,200.00
        waitUntil(() -> OwnerDao.getOwnerById(added.ownerId).getRentMoney() == 3200, 10);
        idle(1);
        Rental.drain(ownerBillScreen); // the screens started since, so that the logins below wait for their own
        Owner oscar = new Owner(); // a later owner, then OwnerListSortActivity: Olga dragged back to the top
        oscar.setOwnerName("Oscar");
        oscar.setMobleNumber("13900002222");
        // Added with no bill and no rooms, so it only takes part in the sorting.
        OwnerApi.OwnerAddResult later = OwnerApi.parseAddOwner(OwnerApi.addOwner(oscar, null, new ArrayList<>()).content.toString());
        oscar.setOwnerId(later.ownerId);
        oscar.setSortNo(later.ownerSort);
        assertTrue(OwnerDao.addOwner(oscar, null, new ArrayList<>()));
        // The server and the local table get the same order, which is why the owner list read
        // after the download starts with the first owner.
        assertEquals("SUCCESS", OwnerApi.ownerSort(Arrays.asList(owner.getOwnerId(), oscar.getOwnerId())).resultCode);
        assertTrue(OwnerDao.ownerSort(Arrays.asList(owner, oscar)));

        BankAccount card = new BankAccount(); // BankAccountAddActivity: a card linked to the house
        card.setBankName("招商银行");
        card.setBankAccount("6225880000000001");
        card.setPayee("Tom");
        card.setHouses(new ArrayList<>(Collections.singletonList(house)));
        // The BankId and SortNo in the reply are copied onto the card before it is saved locally.
        AppApi.AppApiResponse r = UserApi.addBankAccount(card, false, "", "");
        card.setBankId(AppUtils.getIdByJson(r.content, "BankId"));
        card.setSortNo(AppUtils.getIdByJson(r.content, "SortNo"));
        assertTrue(UserDao.addBankAccount(card));

        List<Facilities> facilities = HouseDao.getFacilities(); // HouseAddActivity: the house's facilities and payee account
        // Exactly the facilities matching one of the two names end up ticked and all the rest
        // unticked; the download must return just those two.
        facilities.forEach(f -> f.setChecked(f.getFacilitiesName().matches("停车位|宽带")));
        // Read after the card is saved, so the accounts sent with the house include the new card.
        List<BankAccount> accounts = UserDao.getAccountByHid(house.getId());
        assertEquals("SUCCESS", HouseApi.updateHouse(house, accounts, facilities).resultCode);
        assertTrue(HouseDao.update(house, accounts, facilities));

        room.itemList = RoomItemDao.getListById(room.getId()); // RoomUpdateActivity: photos, highlights, requirements, listed
        room.pics = new ArrayList<>();
        // Two pictures with random ids; the download must return two for the room.
        for (String name : new String[]{"a", "b"}) {
            Picture pic = new Picture();
            pic.setId(UUID.randomUUID().toString());
            pic.setPath("/sdcard/DCIM/" + name + ".jpg");
            pic.setWxutUrl("http://127.0.0.1/stub/img/" + name);
            room.pics.add(pic);
        }
        room.highLightses = HighLightsDao.getList().stream().filter(h -> h.getHighLightName().matches("朝南|近地铁")).collect(Collectors.toList());
        room.requires = RequireDao.getList().stream().filter(q -> q.getRequireName().equals("禁止吸烟")).collect(Collectors.toList());
        ForRent listing = new ForRent();
        listing.setContact("Amy");
        listing.setTel("13900000002");
        // The listing is marked published only after the call, with the platform taken from the
        // reply, and then the room, house and listing are saved together.
        r = RoomApi.updateOrRentRoom(house, room, listing, false);
        listing.setStatus(1);
        listing.setPublishTime(CalendarUtils.getCurrentTime());
        listing.setPublishPlatform(AppUtils.getIdByJson(r.content, "PublishPlatform"));
        assertTrue(RoomDao.update(house, room, listing));

        RoomPublicItem purifier = new RoomPublicItem(); // RoomPublicItemSelectActivity
        purifier.setItemName("Air purifier");
        // Unlike the other items, no id is copied from the reply before this local save.
        assertEquals("SUCCESS", RoomPublicItemApi.addItem(purifier).resultCode);
        assertTrue(RoomPublicItemDao.save(purifier));

        Remind memo = new Remind(); // RemindAddActivity
        memo.setTitle("Meter check");
        memo.setRemindTime("2030-01-07 09:00");
        memo.setCreateTime(CalendarUtils.getCurrentTime());
        // The server's RemindItemsId becomes the local id.
        memo.setId(AppUtils.getStrByJson(RemindApi.remindModify(memo, "REMIND_ADD").content, "RemindItemsId"));
        assertTrue(RemindDao.save(memo));

        NoticeGroup group = new NoticeGroup(); // NoticeGroupUpdateCustomActivity
        group.setGroupName("VIP");
        group.setGroupType(4);
        group.setGroupValue(rental.customer.getId());
        // The group is stored under the GroupId the server returns.
        group.setId(AppUtils.getStrByJson(NoticeGroupApi.noticeModify(group, "NOTICE_GROUP_ADD").content, "GroupId"));
        assertTrue(NoticeGroupDao.save(group));

        NoticeTemplet templet = new NoticeTemplet(); // NoticeTempletAddActivity
        templet.setTitle("Water off");
        templet.setContent("No water on Monday");
        templet.setId(AppUtils.getStrByJson(NoticeTempletApi.noticeModify(templet, "NOTICE_ADD").content, "NoticeTempId"));
        assertTrue(NoticeTempletDao.save(templet));

        // The fee template is looked up by name; after hiding it, the download must no longer list
        // it.
        FeeTemplate power = FeeTemplateDao.getListByName().stream().filter(t -> t.getFeeTempName().equals("电费")).findFirst().get();
        r = FeeTemplateApi.hideFeeTemp(power); // SelectFeeTempListActivity
        // The local hidden row keeps the server's FeeTempHideId with the template's name.
        assertTrue(FeeTemplateDao.saveHideFeeTempLate(AppUtils.getIdByJson(r.content, "FeeTempHideId"), power.getFeeTempName()));

        WeChatNotice notice = NoticeTempletDao.getWcList().get(0); // NoticeWeChatEditActivity: its remark and inscribe edited
        // Its details are loaded first, so both the update and the send carry them; the detail
        // count of the sent notice is compared with them at the end.
        notice.weChatNoticeDetails = NoticeTempletDao.getWcDetailsById(notice.getWeChatNoticeId());
        notice.setRemark("Pay by the 10th, thanks");
        notice.setInscribe("Landlord Chen");
        assertEquals("SUCCESS", NoticeTempletApi.updateWcNotice(notice).resultCode);
        assertTrue(NoticeTempletDao.updateWcNotice(notice));
        // NoticeGroupCustomerSelectActivity: sent to Tom
        Customer tom = rental.customer;
        // The customer gets its room and the room its house before sending; the recipient read
        // back at the end shows house name, room name and tenant name.
        tom.room = room;
        room.house = house;
        List<Customer> to = Collections.singletonList(tom);
        NoticeSend sent = new NoticeSend();
        // parseNoticeSend fills the NoticeSend from the reply, and that object is then saved
        // locally.
        NoticeTempletApi.parseNoticeSend(NoticeTempletApi.sendWcNotice(notice, to, "VIP").content.toString(), sent, notice, to, "VIP");
        assertTrue(NoticeSendDao.saveNoticeSend(sent));

        Rental lease = Rental.create(); // another tenant's rent and deposit edited, then renewed while the first bill is open
        CustomerAddActivity edit = Robolectric.buildActivity(CustomerAddActivity.class,
                new Intent().putExtra("customerId", lease.customer.getId()).putExtra("roomId", lease.room.getId())).setup().get();
        TextView rent = edit.findViewById(R.id.et_customer_rent);
        // Waits until the edit screen shows the stored rent, 1000.00, before changing the fields.
        waitUntil(() -> "1000.00".equals(rent.getText().toString()), 10);
        rent.setText("1150");
        ((TextView) edit.findViewById(R.id.et_customer_deposit)).setText("600");
        // Saving waits on the local row showing the new rent, 1150.
        tap(edit.findViewById(R.id.btn_head_right));
        waitUntil(() -> CustomerDao.getById(lease.customer.getId()).getRent() == 1150, 10);
        CustomerReletActivity relet = Robolectric.buildActivity(CustomerReletActivity.class,
                new Intent().putExtra("customerId", lease.customer.getId())).setup().get();
        TextView newEnd = relet.findViewById(R.id.tv_customer_leaseTime_new);
        // The renewal screen has computed the new lease end once this text is not empty.
        waitUntil(() -> newEnd.getText().length() > 0, 10);
        ((TextView) relet.findViewById(R.id.et_customer_changvalue)).setText("200");
        tap(relet.findViewById(R.id.btn_head_right));
        waitUntil(relet::isFinishing, 10);
        // The open bill as it stands after the renewal; its period is compared with the downloaded
        // one.
        Bill renewed = BillDao.getNotToAccountBillByCustomerId(lease.customer.getId(), false).get(0);

        TestApp.loggedIn(); // another account on the same phone
        // No owners remain after the other account's login, so everything checked below must come
        // from the first account's download.
        assertEquals(0, OwnerDao.getOwnerCount());
        first.logInAgain(); // no sync: the download alone

        // The first eight characters of the current date, to which a day number is appended to
        // bound the month's range.
        String month = CalendarUtils.getCurrentDate().substring(0, 8); // the Home page's month
        AccountBook home = AbookDao.getWaterMoney(CalendarUtils.formatStr(month + "1"),
                CalendarUtils.formatStr(month + CalendarUtils.getDayOfMonth(0)));
        // 1500 comes in from the collected first bill; 3500 goes out as the 500 payable plus the
        // 3000 owner bill paid.
        assertEquals(1500, home.getIncome(), 0.001);
        assertEquals(3500, home.getExpend(), 0.001);
        assertEquals(-500, Double.parseDouble(AbookDao.getAbookById(payable.getId()).getMoney()), 0.001);
        assertEquals("", AbookDao.getAbookById(payable.getId()).getBillId()); // an entry of its own, no bill's (收支流水)
        assertEquals(1, AbookDao.getAbookByType(2).size()); // next month's payable

        Owner olga = OwnerDao.getOwners(null, 0).get(0); // first, as sorted
        assertEquals("Olga", olga.getOwnerName());
        // The owner's house name followed by the names of her rooms, which here is only room 101.
        assertEquals(house.getHouseName() + " 101", olga.getHouseName() + " " + olga.getRoomNames()); // as the owner list and search show her
        assertEquals(3200, olga.getRentMoney(), 0.001);
        assertEquals(room.getRoomName(), OwnerDao.getOwnerHouseById(olga.getOwnerId()).get(0).getRoomName());
        assertEquals("http://127.0.0.1/stub/img/olga", OwnerDao.getOwnerImageList(olga.getOwnerId()).get(0).getImageUrl());
        OwnerRentIP raised = OwnerDao.getRentIPList(olga.getOwnerId()).get(0);
        assertEquals(increase.getiPDate(), raised.getiPDate());
        assertEquals(3200, raised.getRent(), 0.001); // the increase as raised
        assertEquals(1, OwnerDao.getOwnerBillById(added.ownerBillId).getPayStatus());
        // One unpaid owner bill remains, already at the raised rent of 3200.
        assertEquals(1, OwnerDao.getNotToPayBillByOwnerId(olga.getOwnerId()).size());
        assertEquals(3200, OwnerDao.getNotToPayBillByOwnerId(olga.getOwnerId()).get(0).getRent(), 0.001);

        assertEquals("招商银行", UserDao.getBanks().get(0).getBankName());
        assertEquals(card.getBankId(), UserDao.getAccountByHid(house.getId()).get(0).getBankId());
        // Sorted before comparing, so the order the DAO returns does not matter.
        assertEquals("[停车位, 宽带]", HouseDao.getFacilitiesByHid(house.getId()).stream().map(Facilities::getFacilitiesName).sorted()
                .collect(Collectors.toList()).toString());

        assertEquals(2, PictureDao.getListById(room.getId()).size());
        assertEquals("[朝南, 近地铁]", HighLightsDao.getListById(room.getId()).stream().map(l -> l.getLightName()).sorted()
                .collect(Collectors.toList()).toString());
        assertEquals("禁止吸烟", RequireDao.getListById(room.getId()).get(0).getRequireName());
        assertEquals(1, ForRentDao.getById(room.getId()).getStatus());
        assertEquals("Amy", ForRentDao.getById(room.getId()).getContact());
        // Publishing the listing must also leave the room marked as released.
        assertTrue(RoomDao.getById(room.getId()).isRelease());

        assertEquals("Air purifier", RoomPublicItemDao.getList().get(0).getItemName());
        assertEquals("Meter check", RemindDao.getReminds().get(0).getTitle());
        assertTrue(NoticeGroupDao.getList().stream().anyMatch(g -> g.getGroupName().equals("VIP")));
        assertEquals("Water off", NoticeTempletDao.getById(templet.getId()).getTitle());
        WeChatNotice edited = NoticeTempletDao.getWcList().get(0);
        // Both edited fields must come back together from the downloaded notice.
        assertEquals("Pay by the 10th, thanks|Landlord Chen", edited.getRemark() + "|" + edited.getInscribe());
        assertTrue(FeeTemplateDao.getListByName().stream().noneMatch(t -> t.getFeeTempName().equals("电费")));
        NoticeSendTenant recipient = NoticeSendDao.getNoticeSendTenants(sent.getNoticeSendId()).get(0);
        assertEquals(house.getHouseName() + "-101-Tom", recipient.getHouseName() + "-" + recipient.getRoomName() + "-" + recipient.getTenantName());
        assertEquals(notice.weChatNoticeDetails.size(), NoticeSendDao.getSendDetailsById(sent.getNoticeSendId()).size());
        assertEquals(1, BillDao.getList(lease.customer.getId()).size()); // the tenant's bills: the first one, no empty renewal bill
        Bill open = BillDao.getNotToAccountBillByCustomerId(lease.customer.getId(), false).get(0);
        assertEquals(1350, open.getRent(), 0.001);
        // The open bill totals the deposit of 600 plus the rent of 1350, which is 1950.
        assertEquals(600 + 1350, open.getTotalMeoney(), 0.001);
        // The renewal must not move the open bill's period.
        assertEquals(renewed.getRentDay() + " " + renewed.getRentENd(), open.getRentDay() + " " + open.getRentENd());
    }

    /** Taps the screen's pay button and confirms the BillToAccountActivity it opens. */
    private static void pay(Activity screen, int button) throws Exception {
        // Lets the screen finish loading before its pay button is tapped.
        idle(1);
        tap(screen.findViewById(button));
        // The BillToAccountActivity the screen asked to start for a result, built below with that
        // very intent.
        ShadowActivity.IntentForResult pay = nextStart(screen, BillToAccountActivity.class);
        BillToAccountActivity toAccount = Robolectric.buildActivity(BillToAccountActivity.class, pay.intent).setup().get();
        idle(1);
        tap(toAccount.findViewById(R.id.btn_head_right));
        // Robolectric does not pass results between separately built activities, so the confirmed
        // payment is handed back to the screen as RESULT_OK by hand.
        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(toAccount).getResultIntent());
    }
}
