/*
 * Screen for adding a new property record, or for editing one passed in as the "house" extra. The
 * name and address come from two picker screens opened for a result. Their replies fill the
 * location fields held on the activity: province, city, district, coordinates, region and
 * township. The type comes from a single-choice dialog. On save, those fields are copied into the
 * House, sent to the server on a worker thread and then written to the local database, and a
 * main-thread Handler either returns the house with an isAdd flag or reports the error.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.AddressSearchActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_house_edit)
public class HouseEditActivity extends BaseActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        x.view().inject(this);
        // Replaces the House from the field initializer. With no extra this becomes null, which
        // selects the add title and makes getHouseInfo build a fresh House on save.
        house = (House) getIntent().getSerializableExtra("house");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(house == null ? "添加房产" : "修改房产");
        btn_head_right.setText("保存");
    }

    @ViewInject(R.id.tv_house_name)
    private TextView tv_house_name;//房产名称
    @ViewInject(R.id.tv_house_type)
    private TextView tv_house_type;//房产形式
    @ViewInject(R.id.tv_address)
    private TextView tv_address;//地址

    House house = new House();
    /**
     * One-based index into Config.getHouseTypeNames(). The default 1 selects the first name for a
     * new house.
     */
    int selectHouseTypeIdx = 1;
    /**
     * Stored as the manage type. A new house keeps 1, and an edited one keeps the value it was
     * loaded with.
     */
    int roomAddType = 1;

    private void initView() {
        initHouse();
    }

    private void initHouse() {
        // In edit mode the location fields are seeded from the house, so a save without opening
        // either picker writes them back unchanged.
        if (house != null) {
            roomAddType = house.getManageType();
            province = house.getProvince();
            city = house.getCity();
            district = house.getDistrict();
            address = house.getAddress();
            latitude = house.getLatitude();
            longitude = house.getLongitude();
            region = house.getRegion();
            townShip = house.getTownShip();
            tv_house_name.setText(house.getHouseName());
            tv_address.setText(house.getAddress());
            selectHouseTypeIdx = house.getHouseType();
        }
        // The index is one-based, so a type of 3 shows names[2].
        tv_house_type.setText(Config.getHouseTypeNames()[selectHouseTypeIdx - 1]);

    }

    @Event({R.id.btn_head_right, R.id.ll_house, R.id.ll_head_left, R.id.ll_address, R.id.ll_house_type})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                saveOrUpdateHouse();
                break;
            case R.id.ll_house:
                actionHouseName();
                break;
            case R.id.ll_address:
                actionAddress();
                break;
            case R.id.ll_house_type:
                // The dialog receives the current index and the label. The callback keeps the
                // index it reports, and getHouseInfo later stores that index as the house type.
                DialogUtils.showSingleDialog(context, R.string.text_house_type_select, selectHouseTypeIdx, Config.getHouseTypeNames(), tv_house_type, new DialogUtils.CallBack() {
                    @Override
                    public void callBack(Object obj) {
                        selectHouseTypeIdx = (Integer) obj;
                    }
                });
                break;
            default:
                break;
        }
    }

    void saveOrUpdateHouse() {
        // A quick second tap returns here, so it does not start a second request.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        // Only the two labels are checked. The type and location values come from defaults or from
        // the pickers.
        if (StringUtils.isEmpty(tv_house_name.getText().toString())) {
            Tools.Toast_S(context, R.string.not_house_name);
            return;
        }
        if (StringUtils.isEmpty(tv_address.getText().toString())) {
            Tools.Toast_S(context, R.string.not_house_address);
            return;
        }
        // Creates the House if it is null and copies the screen state into it, which must happen
        // before the id check below.
        getHouseInfo();
        // A house without a server id has not been added yet, so it is created. Otherwise the
        // existing record is updated.
        if (StringUtils.isEmpty(house.getId())) {
            addHouse();
        } else {
            updateHouse();
        }
    }

    private House getHouseInfo() {
        if (house == null) {
            house = new House();
        }
        house.setHouseName(tv_house_name.getText().toString());
        // The location values come from the activity fields, not from tv_address. They reflect the
        // last picker result or the loaded house.
        house.setProvince(province);
        house.setCity(city);
        house.setDistrict(district);
        house.setAddress(address);
        house.setLatitude(latitude);
        house.setLongitude(longitude);
        house.setRegion(region);
        house.setTownShip(townShip);

        house.setHouseType(selectHouseTypeIdx);


        house.setManageType(roomAddType);


        return house;
    }

    private void addHouse() {

        showProcessDialog(null);

        // The network and database work run off the main thread. The result goes to the handler as
        // message 1, which the handler treats as an add.
        new Thread(() -> {
            AppApi.AppApiResponse result = HouseApi.addHouse(house, null, null, null, null, "");
            if ("SUCCESS".equals(result.resultCode)) {
                // The server reply carries the new id and sort number. Both are set on the house
                // before the local write, so the local row carries the server's id.
                String id = AppUtils.getStrByJson(result.content, "HouseId");
                String sortNo = AppUtils.getStrByJson(result.content, "SortNo");
                house.setId(id);
                house.setOrderNum(Long.parseLong(sortNo));
                // A failed local write turns the server success into DbException, so the handler
                // reports an error instead of finishing.
                if (!HouseDao.update(house, null, null)) {
                    result.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(1);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    void updateHouse() {

        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse result = HouseApi.updateHouse(house, null, null);
            if ("SUCCESS".equals(result.resultCode)) {
                if (!HouseDao.update(house, null, null)) {
                    result.resultCode = "DbException";
                }
            }
            // Message 2 marks an update for the handler's broadcast choice and for the isAdd flag.
            Message msg = handler.obtainMessage(2);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The activity builds this Handler on the main thread, so handleMessage runs there and can
     * close the dialog and finish the activity.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                // A what of 1 selects the add broadcast, and any other value selects the update
                // broadcast.
                sendBroadcast(msg.what == 1 ? "brivario.project.rentalhouse.app.common.Constants.HouseAdd" : "brivario.project.rentalhouse.app.common.Constants.Update");
                Intent data = new Intent();
                // HouseForRentSelectActivity reads isAdd to decide between returning the house at
                // once and reloading its list.
                data.putExtra("isAdd", msg.what == 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("house", house);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();

            } else {
                handleError(result);
            }
        }
    };

    /****************************** 添加房产 *************************************/
    public static final int addHouseName = 1;
    /**
     * These are the request codes for the two pickers, matched in onActivityResult.
     */
    public static final int addAddress = 2;
    private String houseName;
    /**
     * Last POI picked on the name screen. When no name is typed, its title and location fill the
     * form.
     */
    private PoiItem item;
    private String townShip;
    private RegeocodeAddress regeocodeAddress;
    private String address;
    private String province;
    private String city;
    private String district;
    private double latitude;
    private double longitude;
    private String region;

    private void actionHouseName() {
        Intent intent = new Intent(context, AddressSearchActivity.class);
        intent.putExtra("searchType", "HOUSE");
        // Falls back to Config's last city and coordinates while the house has none, and a
        // coordinate of exactly 0 counts as unset. The Serializable casts give both branches one
        // type, so the Serializable overload of putExtra is used either way.
        intent.putExtra("city", StringUtils.isEmpty(city) ? Config.getLastCity() : city);
        intent.putExtra("longitude", longitude == 0 ? (Serializable) Config.getLastLongitude() : (Serializable) Double.valueOf(longitude));
        intent.putExtra("latitude", latitude == 0 ? (Serializable) Config.getLastLatitude() : (Serializable) Double.valueOf(latitude));
        startActivityForResult(intent, addHouseName);
    }

    private void actionAddress() {
        Intent intent = new Intent(context, AddressAMapActivity.class);
        // Unlike the name search, the city is passed as it stands, so it can be null for a new
        // house.
        intent.putExtra("city", city);
        intent.putExtra("longitude", longitude == 0 ? (Serializable) Config.getLastLongitude() : (Serializable) Double.valueOf(longitude));
        intent.putExtra("latitude", latitude == 0 ? (Serializable) Config.getLastLatitude() : (Serializable) Double.valueOf(latitude));
        startActivityForResult(intent, addAddress);
    }

    /**
     * Stores a resolved location in the fields that getHouseInfo reads. Business area names are
     * joined with commas and the trailing comma is dropped: areas A and B build "A,B," and store
     * "A,B", and none gives an empty region. A missing province or city is replaced by a fixed
     * placeholder name.
     */
    private void setAddAddress(String province, String city, String district, double latitude, double longitude, List<BusinessArea> businessAreas, String townShip) {
        String business = "";
        if (businessAreas != null && businessAreas.size() > 0) {
            for (BusinessArea businessArea : businessAreas) {
                business += (businessArea.getName() + ",");
            }
        }
        this.province = StringUtils.isEmpty(province) ? "海外" : province;
        this.city = StringUtils.isEmpty(city) ? "未知地区" : city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
        this.region = StringUtils.isEmpty(business) ? "" : (business.substring(0, business.length() - 1));
        this.townShip = townShip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker leaves every field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case addHouseName:
                    houseName = data.getStringExtra("houseName");
                    item = data.getParcelableExtra("poiItem");
                    // The township is taken from the reply even when a name was typed and the POI
                    // branch below is skipped.
                    townShip = data.getStringExtra("townShip");
                    ArrayList<BusinessArea> businessAreas = data.getParcelableArrayListExtra("businessAreas");
                    // The POI supplies the name, location and address only when no name was typed.
                    // The address is the POI's area name followed by its snippet.
                    if (TextUtils.isEmpty(houseName) && item != null) {
                        houseName = item.getTitle();
                        setAddAddress(item.getProvinceName(), item.getCityName(),
                                item.getAdName(),
                                item.getLatLonPoint().getLatitude(),
                                item.getLatLonPoint().getLongitude(),
                                businessAreas, townShip);
                        address = item.getAdName() + item.getSnippet();
                    }
                    // When a typed name was returned, the address label shows the address field
                    // unchanged.
                    tv_house_name.setText(houseName);
                    tv_address.setText(address);
                    break;
                case addAddress:
                    regeocodeAddress = data.getParcelableExtra("regeocodeAddress");
                    address = data.getStringExtra("address");
                    // Without a geocode result the location is reset. The empty strings become the
                    // placeholders and both coordinates become 0, so the next picker launch falls
                    // back to Config's last position.
                    if (regeocodeAddress != null)
                        setAddAddress(regeocodeAddress.getProvince(), regeocodeAddress.getCity(), regeocodeAddress.getDistrict(),
                                data.getDoubleExtra("latitude", 0),
                                data.getDoubleExtra("longitude", 0),
                                regeocodeAddress.getBusinessAreas(), regeocodeAddress.getTownship());
                    else
                        setAddAddress("", "", "", 0, 0, null, "");
                    tv_address.setText(address);
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
