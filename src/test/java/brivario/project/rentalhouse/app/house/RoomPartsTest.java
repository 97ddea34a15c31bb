/*
 * Drives a room's detail screen, the photo list with its delete and add flows, the gallery pick
 * with upload, and the shared equipment select and manage screens under Robolectric. Each test
 * starts logged in with fresh state and drops receivers after. Data is seeded through the app's
 * DAOs, withPhotos storing pictures on a house's first room. Each screen is built from the intent
 * the previous one started, and its result is handed back with receiveResult, so a chain of
 * screens runs with no real back stack. Assertions check both the views shown and what the DAOs
 * hold afterwards.
 */
package brivario.project.rentalhouse.app.house;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.fangliju.enterprise.gallerypick.config.GalleryPickActivity;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.CustomerDetailPhotoListActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomDetailActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomPublicItemManageActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomPublicItemSelectActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomPublicItemDao;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.widgets.CleanEditTextView;

import static brivario.project.rentalhouse.app.TestApp.first;
import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static brivario.project.rentalhouse.app.house.HouseTest.nextScreen;
import static brivario.project.rentalhouse.app.house.HouseTest.saveHouse;
import static brivario.project.rentalhouse.app.house.HouseTest.tap;
import static brivario.project.rentalhouse.app.house.RoomTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A room's details and photos, the photo list, the shared equipment list. */
@RunWith(RobolectricTestRunner.class)
public class RoomPartsTest {

    @Before
    public void setUp() {
        // The equipment tests count items from zero, so they depend on the state reset here.
        TestApp.loggedIn();
        HouseTest.freshState();
    }

    @After
    public void tearDown() {
        // Runs after every test so registered receivers do not leak into the next one.
        TestApp.dropReceivers();
    }

    /** The room screen's view button (a picture) opens the detail screen, which shows the stored room; its photo opens the photo list. */
    @Test
    public void roomDetailsAndPhotos() {
        House house = saveHouse("Elm House", "E1");
        // Stores two photos, p0.jpg and p1.jpg, on the house's only room.
        Room room = withPhotos(house, 2);
        ForRent forRent = new ForRent();
        forRent.setStatus(1);
        forRent.setContact("Li");
        forRent.setTel("13800000000");
        // Storing a listing with a contact lets the detail screen show a contact line.
        assertTrue(RoomDao.update(house, room, forRent));
        CustomerListActivity roomScreen = Robolectric.buildActivity(CustomerListActivity.class,
                new Intent().putExtra("roomId", room.getId())).setup().get();
        android.widget.ImageView view = roomScreen.findViewById(R.id.iv_check);
        // The view button is a picture, so the wait is for it to be shown and laid out, then its
        // drawable must have a real width.
        waitFor(() -> view.isShown() && view.getHeight() > 0, 10);
        assertTrue(view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0);
        tap(view);
        Intent details = nextScreen(roomScreen);
        assertEquals(RoomDetailActivity.class.getName(), details.getComponent().getClassName());
        RoomDetailActivity screen = Robolectric.buildActivity(RoomDetailActivity.class, details).setup().get();
        // Waits for the stored room to load before reading its fields.
        waitFor(() -> "E1".equals(text(screen, R.id.tv_room_name)), 10);
        assertEquals("Elm House", text(screen, R.id.tv_house_name));
        // Contact and phone are joined with a single space.
        assertEquals("Li 13800000000", text(screen, R.id.tv_room_contact));
        screen.findViewById(R.id.iv_photo_img).performClick();
        Intent photos = nextScreen(screen);
        assertEquals(CustomerDetailPhotoListActivity.class.getName(), photos.getComponent().getClassName());
        // Both stored photos are passed on to the photo list.
        assertEquals(2, ((List<?>) photos.getSerializableExtra("pictureList")).size());
        Activity list = Robolectric.buildActivity(CustomerDetailPhotoListActivity.class, photos).setup().get();
        // Lets the photo list's queued work run before its views are checked.
        TestApp.idle(1);
        assertTrue(list.findViewById(R.id.gv_photo_list).isShown()); // two photos: no empty prompt, no delete bar
        assertFalse(list.findViewById(R.id.tv_empty_add).isShown());
        assertFalse(list.findViewById(R.id.tv_delete).isShown());
    }

    /** Edit form ▸ photos ▸ manage ▸ pick one ▸ delete ▸ back ▸ save: one photo is left. */
    @Test
    public void deletePhotoOfRoom() {
        House house = saveHouse("Elm House", "E1");
        Room room = withPhotos(house, 2);
        // Opening the form with both houseId and roomId edits the stored room rather than creating
        // one.
        RoomUpdateActivity form = Robolectric.buildActivity(RoomUpdateActivity.class, new Intent()
                .putExtra("houseId", house.getId()).putExtra("roomId", room.getId())).setup().get();
        waitFor(() -> "E1".equals(text(form, R.id.et_room_name)), 10);
        form.findViewById(R.id.ll_image).performClick();
        Intent open = nextScreen(form);
        assertEquals(PictureListActivity.class.getName(), open.getComponent().getClassName());

        PictureListActivity photos = Robolectric.buildActivity(PictureListActivity.class, open).setup().get();
        assertFalse(photos.findViewById(R.id.esv_empty).isShown()); // two photos: no 暂无图片
        photos.btn_head_right.performClick(); // manage
        photos.findViewById(R.id.tv_delete).performClick();
        // Deleting with no photo selected is refused with this toast.
        assertEquals(photos.getString(R.string.notselectPic), ShadowToast.getTextOfLatestToast());
        GridView grid = photos.findViewById(R.id.gv_photo_list);
        // The grid only has item views after populateItems, so the click below has a row to land
        // on.
        shadowOf(grid).populateItems();
        // Selects position 0, which is p0.jpg.
        shadowOf(grid).performItemClick(0);
        photos.findViewById(R.id.tv_delete).performClick();
        // Confirms the delete in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // Going back finishes the list and leaves the remaining photos as its result.
        photos.ll_head_left.performClick();
        assertTrue(photos.isFinishing());
        // The form receives the list's result as if the user had returned to it.
        shadowOf(form).receiveResult(open, Activity.RESULT_OK, shadowOf(photos).getResultIntent());

        tap(form.btn_head_right);
        // The form finishes once the save is done, so the stored pictures can be read after.
        waitFor(form::isFinishing, 20);
        List<Picture> left = PictureDao.getListById(room.getId());
        assertEquals(1, left.size());
        // With p0 removed from p0 and p1, only p1.jpg is left.
        assertEquals("p1.jpg", left.get(0).getPath());
    }

    /** Photos ▸ add ▸ gallery ▸ a picked file is uploaded to the image store and returned with its link. */
    @Test
    public void pickAndUploadPhoto() throws Exception {
        // Granted up front so the add flow is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureListActivity photos = Robolectric.buildActivity(PictureListActivity.class,
                new Intent().putExtra("maxNum", 9)).setup().get();
        // With no photos the empty prompt is the add button, and it opens a chooser dialog.
        photos.findViewById(R.id.tv_empty_add).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("1").performClick(); // gallery
        Intent pick = nextScreen(photos);
        assertEquals(GalleryPickActivity.class.getName(), pick.getComponent().getClassName());

        GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, pick).setup().get();
        // The picker starts a content request when created; the result below answers that intent.
        Intent getContent = shadowOf(picker).getNextStartedActivity();
        // A small file in the app's cache stands as the picked image.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Returns the file's URI as the gallery choice, which sends it back to the photo list for
        // upload.
        shadowOf(picker).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> !photos.isShowProcess(), 20); // closed when every upload is done
        photos.ll_head_left.performClick();
        // Going back returns the picked photos under pictureList.
        List<?> back = (List<?>) shadowOf(photos).getResultIntent().getSerializableExtra("pictureList");
        assertEquals(1, back.size());
        Picture uploaded = (Picture) back.get(0);
        assertEquals(image.getPath(), uploaded.getPath());
        // An upload status of 0 is what this test expects once the upload has finished.
        assertEquals(0, uploaded.upLoadStatus);
        // The link points at the loopback host used by the test setup, so it came back from the
        // upload.
        assertTrue(uploaded.getWxutUrl(), uploaded.getWxutUrl().startsWith("http://127.0.0.1"));
    }

    /** A custom item is added to the shared list, picked, then renamed on the manage screen, where another is deleted. */
    @Test
    public void customEquipmentAddPickAndRename() {
        RoomPublicItemSelectActivity select = Robolectric.buildActivity(RoomPublicItemSelectActivity.class).setup().get();
        select.findViewById(R.id.ll_custom_item_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's name field is found by type, as the first CleanEditTextView in its window.
        CleanEditTextView name = first(dialog.getWindow().getDecorView(), CleanEditTextView.class);
        name.setText("Projector");
        // The negativeButton saves the typed name to the shared list.
        dialog.findViewById(R.id.negativeButton).performClick();
        // The list was empty after the reset, so one stored item means this save went through.
        waitFor(() -> RoomPublicItemDao.getList().size() == 1, 20);
        assertEquals("Projector", RoomPublicItemDao.getList().get(0).getItemName());
        ListView custom = select.findViewById(R.id.lv_list_custom);
        // The custom list on the select screen shows the new item once loaded.
        waitFor(() -> custom.getAdapter().getCount() == 1, 10);

        shadowOf(custom).populateItems();
        // Picks the item; the header's right button then returns the picks as the RoomPublicItems
        // extra.
        shadowOf(custom).performItemClick(0);
        tap(select.btn_head_right);
        List<?> picked = (List<?>) shadowOf(select).getResultIntent().getSerializableExtra("RoomPublicItems");
        assertEquals("Projector", ((RoomPublicItem) picked.get(0)).getItemName());

        RoomPublicItem fan = new RoomPublicItem();
        fan.setItemName("Fan");
        // A second item is stored directly, so the manage screen has one to delete.
        assertTrue(RoomPublicItemDao.save(fan));
        RoomPublicItemManageActivity manage = Robolectric.buildActivity(RoomPublicItemManageActivity.class).setup().get();
        ViewGroup rows = manage.findViewById(R.id.ll_content);
        // One row per stored item: Projector, then Fan.
        waitFor(() -> rows.getChildCount() == 2, 10);
        View fanRow = rows.getChildAt(1); // its delete icon slides the row's front aside to show its own 删除 inside the row
        fanRow.findViewById(R.id.iv_item_delete).performClick();
        // Runs the main looper for a second so the slide finishes before the delete button's
        // bounds are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View delete = fanRow.findViewById(R.id.tv_delete_releay);
        // The delete button has a width and sits inside the row's bounds, so it can be seen.
        assertTrue(delete.getWidth() > 0 && delete.getRight() <= fanRow.getWidth() && delete.getLeft() < fanRow.getWidth());
        delete.performClick();
        // The row is removed at once; the stored list changes only on save.
        assertEquals(1, rows.getChildCount());
        ArrayList<View> inputs = new ArrayList<>();
        manage.getWindow().getDecorView().addFocusables(inputs, View.FOCUS_DOWN, View.FOCUSABLES_ALL);
        // Keeps only edit fields that are shown, so the hidden parts of rows are not counted.
        inputs.removeIf(v -> !(v instanceof android.widget.EditText && v.isShown()));
        assertEquals(1, inputs.size()); // the item's name only
        ((TextView) rows.getChildAt(0).findViewById(R.id.et_name)).setText("Beamer");
        // Saving writes the rename and the delete together, checked by the two asserts after.
        manage.btn_head_right.performClick();
        waitFor(manage::isFinishing, 20);
        assertEquals("Beamer", RoomPublicItemDao.getList().get(0).getItemName());
        assertEquals(1, RoomPublicItemDao.getList().size());
    }

    /** Rule for the equipment list: an emptied item name is refused and the list stays as it was. */
    @Test
    public void emptyEquipmentNameRefused() {
        RoomPublicItem item = new RoomPublicItem();
        item.setItemName("Projector");
        assertTrue(RoomPublicItemDao.save(item));
        RoomPublicItemManageActivity manage = Robolectric.buildActivity(RoomPublicItemManageActivity.class).setup().get();
        ViewGroup rows = manage.findViewById(R.id.ll_content);
        waitFor(() -> rows.getChildCount() == 1, 10);
        ((TextView) rows.getChildAt(0).findViewById(R.id.et_name)).setText(" ");
        // The name was set to a single space, which counts as empty, so the save is refused.
        manage.btn_head_right.performClick();
        assertEquals(manage.getString(R.string.text_custom_item_name_not_null_hint), ShadowToast.getTextOfLatestToast());
        // The stored name stays as it was.
        assertEquals("Projector", RoomPublicItemDao.getList().get(0).getItemName());
    }

    /** The house's first room with uploaded photos p0.jpg, p1.jpg ..., written by the app's DAO. */
    private static Room withPhotos(House house, int count) {
        // Starts from the house's first room and gives it a new picture list of count entries.
        Room room = RoomDao.getList(house).get(0);
        room.pics = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Picture picture = new Picture();
            // Joining the index with the clock time gives each picture its own id across calls.
            picture.setId("P" + i + System.nanoTime());
            picture.setPath("p" + i + ".jpg");
            picture.setWxutUrl("http://127.0.0.1/p" + i + ".jpg");
            room.pics.add(picture);
        }
        // Stores the room with its pictures and no listing; the assert makes a failed write stop
        // the test.
        assertTrue(RoomDao.update(house, room, null));
        return room;
    }
}
