package brivario.project.rentalhouse.app.tenant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.CustomerInActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.popupWindow.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setup for the tenant tests: houses and rooms as the room form makes them, tenants checked in through the screens. */
final class Rentals {

    private Rentals() {
    }

    /** A house with the given rooms, added the way RoomAddActivity.addHouse adds one (HouseApi, then HouseDao). */
    static List<Room> house(String houseName, String... roomNames) {
        House house = new House();
        house.setHouseName(houseName);
        house.setAddress(houseName + " street");
        List<Room> rooms = new ArrayList<>();
        for (String name : roomNames) {
            Room room = new Room();
            room.setRoomName(name);
            room.setRent(1000);
            rooms.add(room);
        }
        AppApi.AppApiResponse response = HouseApi.addHouse(house, null, null, rooms, rooms, "");
        assertEquals("SUCCESS", response.resultCode);
        HouseApi.parseHoseAdd(response.content.toString(), house, rooms, rooms);
        assertTrue(HouseDao.save(house, rooms, null, null));
        return rooms;
    }

    /** Opens the add-tenant form of a room and waits until its person fragment is shown. */
    static CustomerAddActivity openAdd(Room room) {
        Intent intent = new Intent().putExtra("roomId", room.getId());
        CustomerAddActivity add = Robolectric.buildActivity(CustomerAddActivity.class, intent).setup().get();
        TestApp.waitFor(() -> add.findViewById(R.id.et_name) != null, 10);
        return add;
    }

    /** Fills name, phone and rent on the add form and taps "next"; returns the fee-setting screen it opens. */
    static FeeTempSetActivity next(CustomerAddActivity add, String name, String phone, String rent) {
        ((TextView) add.findViewById(R.id.et_name)).setText(name);
        ((TextView) add.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) add.findViewById(R.id.et_customer_rent)).setText(rent);
        click(add.findViewById(R.id.btn_head_right));
        Intent fee = TestApp.waitForStart(add, 10);
        assertEquals(FeeTempSetActivity.class.getName(), fee.getComponent().getClassName());
        FeeTempSetActivity set = Robolectric.buildActivity(FeeTempSetActivity.class, fee).setup().get();
        TestApp.waitFor(() -> set.findViewById(R.id.tv_to_smart).getVisibility() == View.GONE, 10);
        return set;
    }

    /** Checks a tenant in through the add form and the fee screen; returns the tenant handed to the done screen. */
    static Customer checkIn(Room room, String name, String phone, String rent) {
        return checkIn(openAdd(room), name, phone, rent);
    }

    /** As checkIn(room, ..), on an add form already open (e.g. with a lease term picked). */
    static Customer checkIn(CustomerAddActivity add, String name, String phone, String rent) {
        FeeTempSetActivity set = next(add, name, phone, rent);
        click(set.findViewById(R.id.tv_save));
        return (Customer) done(set).getSerializableExtra("customer");
    }

    /**
     * Adds a fee item on the fee screen through FeeTempAddActivity: a meter fee at a price a unit from a start reading,
     * or, with no reading, a fixed fee (固定费用) of that amount.
     */
    static void addFee(FeeTempSetActivity set, String name, String price, String reading) {
        click(set.findViewById(R.id.ll_add_item));
        Intent add = shadowOf(set).getNextStartedActivity();
        FeeTempAddActivity fee = Robolectric.buildActivity(FeeTempAddActivity.class, add).setup().get();
        ((TextView) fee.findViewById(R.id.et_fee_temp_name)).setText(name);
        if (reading == null) {
            fee.findViewById(R.id.ll_fee_temp_type).performClick();
            ((WheelView) Rental.find(dialog(), WheelView.class)).setSeletion(2);
            clickText(dialog(), fee.getString(R.string.dlg_bt_confirm));
        } else {
            ((TextView) fee.findViewById(R.id.et_feeTempThisValue)).setText(reading);
        }
        ((TextView) fee.findViewById(R.id.et_fee_temp_price)).setText(price);
        click(fee.findViewById(R.id.btn_head_right));
        shadowOf(set).receiveResult(add, Activity.RESULT_OK, shadowOf(fee).getResultIntent());
    }

    /** The done screen's intent that a saving fee screen starts. */
    static Intent done(FeeTempSetActivity set) {
        Intent done = TestApp.waitForStart(set, 10);
        assertEquals(CustomerInActivity.class.getName(), done.getComponent().getClassName());
        return done;
    }

    /**
     * A bind screen that opens and is left while its bind check is held: once that check's answer (not bound) is back,
     * the tenant binds, and no later check of the left screen takes it for him.
     */
    static void bindChecksEndWithTheScreen(TestApp app, Runnable openAndLeave, String tenantId) {
        com.google.gson.JsonObject before = app.server.lastRequest("house/room/tenant/getqrstatus");
        Runnable open = TestApp.hold("GetQRStatus");
        try {
            openAndLeave.run();
        } finally {
            open.run();
        }
        TestApp.waitFor(() -> app.server.lastRequest("house/room/tenant/getqrstatus") != before, 10);
        TestApp.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // its answer comes back
        app.server.account(app.loginName).addProperty("QRStatus", 1);
        TestApp.idle(6); // a next check would come 3 s later
        assertEquals(0, brivario.project.rentalhouse.app.dao.CustomerDao.getById(tenantId).getTenantBindStatus());
    }

    private static long lastClick;

    /** Clicks a view, keeping clear of the app's one-second double-click guard. */
    static void click(View view) {
        long wait = lastClick + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            TestApp.sleep(wait);
        }
        view.performClick();
        lastClick = System.currentTimeMillis();
    }

    /** Idles the main looper for a while, for steps whose result is that nothing happens. */
    static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            TestApp.sleep(30);
        }
    }

    /** Clicks the first view under root whose text is the given text; fails when there is none. */
    static void clickText(View root, String text) {
        View view = TestApp.findText(root, text);
        assertTrue("no view with text " + text, view != null);
        click(view);
    }

    /** The row of a list that shows the given text (rows other tests left in the database are passed over). */
    static View row(RecyclerView rv, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                rv.scrollToPosition(i);
                settle(50);
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
                if (holder != null && TestApp.findText(holder.itemView, text) != null) {
                    return holder.itemView;
                }
            }
            settle(200);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The switch inside a settings row (SuperTextView). */
    static Switch switchOf(View row) {
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((ViewGroup) row).getChildAt(i) instanceof Switch) {
                return (Switch) ((ViewGroup) row).getChildAt(i);
            }
        }
        throw new AssertionError("no switch");
    }

    /** The window of the dialog shown last (waiting for one, as a screen may show it after background work). */
    static View dialog() {
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
