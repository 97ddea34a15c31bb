package brivario.project.rentalhouse.app.house;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.AddressSearchActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.me.LocationProvinceAcitivty;
import brivario.project.rentalhouse.app.widgets.SearchView;

import java.util.ArrayList;

import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static brivario.project.rentalhouse.app.house.HouseTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address picked on the map screen (a plain stand-in map) and the place search's city choice. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        TestApp.loggedIn();
        HouseTest.freshState();
    }

    @After
    public void tearDown() {
        TestApp.dropReceivers();
    }

    /** House form ▸ address ▸ map screen ▸ address ▸ "not found ▸ add" with the typed text: the form shows it. */
    @Test
    public void addressEnteredByHandReachesHouseForm() {
        HouseAddActivity form = Robolectric.buildActivity(HouseAddActivity.class).setup().get();
        form.findViewById(R.id.ll_address).performClick();
        Intent open = nextScreen(form);
        assertEquals(AddressAMapActivity.class.getName(), open.getComponent().getClassName());
        AddressAMapActivity map = Robolectric.buildActivity(AddressAMapActivity.class, open).setup().get();
        map.findViewById(R.id.tv_sure).performClick(); // no address yet: nothing to confirm
        assertFalse(map.isFinishing());

        map.findViewById(R.id.tv_address).performClick();
        Intent find = nextScreen(map);
        assertEquals("ADDRESS", find.getStringExtra("searchType"));
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, find).setup().get();
        ((SearchView) search.findViewById(R.id.sh_search)).setText("8 Cedar Street");
        search.findViewById(R.id.tv_add).performClick();
        shadowOf(map).receiveResult(find, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(map.isFinishing());
        shadowOf(form).receiveResult(open, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("8 Cedar Street", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());
    }

    /** Place search ▸ city ▸ province ▸ city: the search now runs in the chosen city. */
    @Test
    public void chooseCityForPlaceSearch() {
        AddressSearchActivity search = openSearch();
        LocationProvinceAcitivty picker = openPicker(search);
        ListView list = picker.findViewById(R.id.lv_province);
        waitFor(() -> list.getAdapter().getCount() == 35, 10); // 34 provinces and "海外"
        click(list, "广东省");
        waitFor(() -> list.getAdapter().getCount() == 22, 10); // its 21 cities and "海外"
        click(list, "深圳市");
        assertTrue(picker.isFinishing());
        shadowOf(search).receiveResult(new Intent(search, LocationProvinceAcitivty.class), Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        assertEquals("深圳市", ((TextView) search.findViewById(R.id.tv_city)).getText().toString());
    }

    /** Rule: "海外" is chosen at once, without a city level. */
    @Test
    public void abroadNeedsNoCity() {
        LocationProvinceAcitivty picker = openPicker(openSearch());
        ListView list = picker.findViewById(R.id.lv_province);
        waitFor(() -> list.getAdapter().getCount() == 35, 10);
        click(list, "海外");
        assertTrue(picker.isFinishing());
        assertEquals("海外", shadowOf(picker).getResultIntent().getStringExtra("city"));
    }

    /** Rule: an earlier search's answer that comes after the latest one leaves the latest results listed. */
    @Test
    public void lateAnswerOfAnEarlierSearchKeepsTheLatestResults() {
        AddressSearchActivity search = openSearch();
        PoiSearch.Query latest = ReflectionHelpers.getField(search, "query");
        ArrayList<PoiItem> found = new ArrayList<>();
        found.add(new PoiItem("B1", new LatLonPoint(39.9, 116.4), "Cedar Court", "8 Cedar Street"));
        search.onPoiSearched(PoiResult.createPagedResult(latest, null, null, null, 20, 1, found), 1000);
        PoiSearch.Query earlier = new PoiSearch.Query("Ced", latest.getCategory(), "北京市");
        search.onPoiSearched(PoiResult.createPagedResult(earlier, null, null, null, 20, 1, new ArrayList<>()), 1000);
        RecyclerView sites = search.findViewById(R.id.rv_sites);
        assertEquals(found, ((BaseQuickAdapter<?, ?>) sites.getAdapter()).getData());
    }

    private static AddressSearchActivity openSearch() {
        return Robolectric.buildActivity(AddressSearchActivity.class, new Intent()
                .putExtra("searchType", "HOUSE").putExtra("city", "北京市")
                .putExtra("latitude", 39.9).putExtra("longitude", 116.4)).setup().get();
    }

    private static LocationProvinceAcitivty openPicker(AddressSearchActivity search) {
        search.findViewById(R.id.tv_city).performClick();
        Intent pick = nextScreen(search);
        assertEquals(LocationProvinceAcitivty.class.getName(), pick.getComponent().getClassName());
        assertFalse(pick.getBooleanExtra("isUpdateInfo", true));
        return Robolectric.buildActivity(LocationProvinceAcitivty.class, pick).setup().get();
    }

    private static void click(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((brivario.project.rentalhouse.app.entity.Area) list.getAdapter().getItem(i)).getAreaName())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
