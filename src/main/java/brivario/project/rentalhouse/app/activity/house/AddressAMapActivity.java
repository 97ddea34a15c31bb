/*
 * Lets the user pick an address by moving a map. Each time the camera stops, the centre point is
 * reverse-geocoded, and the district, township, street and number are written into tv_address. The
 * start point comes from intent extras. When latitude is 0, the activity asks for coarse-location
 * permission and relies on the broadcasts registered in onCreate: a permission broadcast starts a
 * location request, and a success or failure broadcast re-centres the map on the fix or on a fixed
 * fallback point. The search icon and the address text both open AddressSearchActivity, and its
 * result either ends this screen with a typed name or moves the map to the chosen POI. Confirming
 * returns the address, the coordinates and the last geocode result to the caller.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class AddressAMapActivity extends BaseActivity {

    private MapView mMapView;
    private Context mContext;
    private AMap aMap;
    private TextView tv_address;
    private GeocodeSearch geocoderSearch;
    private String city;
    /**
     * The current map centre, overwritten by intent extras, camera stops, search results and
     * location broadcasts; these are the coordinates returned on confirm.
     */
    private double latitude, longitude;
    /**
     * Set only when no start coordinates were supplied, so a permission broadcast starts location
     * only for a screen that asked for it, and only once.
     */
    private boolean isRequestLocation;
    private UiSettings mUiSettings;
    /**
     * Last successful reverse-geocode result, passed back unchanged on confirm; it stays null
     * until the first query succeeds.
     */
    RegeocodeAddress regeocodeAddress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_amap_address);
        // Registered before initView, because initView may request permission, and the outcome of
        // that request arrives as one of these broadcasts.
        registeReceiver();
        city = getIntent().getStringExtra("city");
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before initView calls getMap on it.
        mMapView.onCreate(savedInstanceState);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("详细地址");
        ll_head_left.setOnClickListener(view -> finish());
        //右侧搜索图标
        Drawable drawable = CommonUtils.getDrawable(R.drawable.icon_index_search);
        // Drawables set through setCompoundDrawables are drawn only within their bounds, so the
        // bounds are set to the icon's natural size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_head_right.setCompoundDrawables(drawable, null, null, null);
        btn_head_right.setText("");

        btn_head_right.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AddressSearchActivity.class);
            intent.putExtra("city", city);
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
            intent.putExtra("searchType", "ADDRESS");
            startActivityForResult(intent, 0);

        });
    }

    private void initView() {
        tv_address = (TextView) findViewById(R.id.tv_address);
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        // getDoubleExtra defaults to 0, so a latitude of 0 is taken to mean that the caller gave
        // no starting point.
        if (latitude != 0) {
            changeCamera();
        } else {
            isRequestLocation = true;
            PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_ACCESS_COARSE_LOCATION);
        }
        aMap.setOnCameraChangeListener(onCameraChangeListener);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        setUiSettings();
    }

    AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            tv_address.setHint("正在获取地址");
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LogUtil.e(cameraPosition.target.latitude + "\n" + cameraPosition.target.longitude);
            latitude = cameraPosition.target.latitude;
            longitude = cameraPosition.target.longitude;
            // Clearing the old text brings back the "getting address" hint, and keeps confirm
            // disabled until the new result arrives.
            tv_address.setText("");
            //逆经纬度获取地址
            reGeocoder(new LatLonPoint(latitude, longitude));

        }

    };
    //地址监听器
    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int returnCode) {
            // 1000 为查询成功
            if (returnCode == 1000) {
                // Stored on every successful query, even when the branch below reports that no
                // data was found.
                regeocodeAddress = result.getRegeocodeAddress();
                if (regeocodeAddress == null || regeocodeAddress.getFormatAddress() == null) {
                    Tools.Toast_S(mContext, "对不起，没有搜索到相关数据！");
                } else {
                    // The parts are joined with no separators; for example, district "A区",
                    // township "B街道", street "C路" and number "1号" become "A区B街道C路1号".
                    String address = regeocodeAddress.getDistrict() + regeocodeAddress.getTownship() + regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();
                    tv_address.setText(address);
                    if (StringUtils.isEmpty(address))
                        Tools.Toast_S(mContext, "对不起，没有搜索到相关数据！");
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

        }
    };


    private void setUiSettings() {
        mUiSettings.setZoomControlsEnabled(false);
    }

    /**
     * 逆经纬度获取地址
     */
    private void reGeocoder(LatLonPoint latLonPoint) {
        // Asks for the address within a 200-metre radius of the point, using AMap coordinates; the
        // answer comes back asynchronously in onRegeocodeSearched.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);
    }

    private void changeCamera() {
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom level 18, with tilt and bearing both 0, so the view looks straight down with north
        // up.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0F, 0F));
        aMap.moveCamera(update);
        // Clearing first keeps a single marker on the map, at the newest position.
        aMap.clear();
        aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(0000)));
    }

    // 点击动作事件分发
    @Override
    public void onBaseClick(View view) {
        super.onBaseClick(view);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tv_sure:
                // The text is empty while a reverse-geocode is pending, so confirm does nothing
                // until an address is shown.
                if (!StringUtils.isEmpty(tv_address.getText())) {
                    Intent intent = new Intent();
                    intent.putExtra("regeocodeAddress", regeocodeAddress);
                    intent.putExtra("address", tv_address.getText().toString());
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // Unlike the header search button, this path does not pass the "city" extra.
            case R.id.tv_address:
                Intent intent = new Intent(mContext, AddressSearchActivity.class);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);
                intent.putExtra("searchType", "ADDRESS");
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Guarded because the receiver field is assigned in registeReceiver.
        if (aMapReceiver != null) {
            super.unregisterReceiver(aMapReceiver);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search is ignored. On RESULT_OK, data is read without a null check.
        if (resultCode == RESULT_OK) {
            Boolean isNotFind;
            isNotFind = data.getBooleanExtra("isNotFindAddress", false);
            // The search screen reports that no match was found; the typed house name is returned
            // directly as the address, with no coordinates.
            if (isNotFind) {
                Intent intent = new Intent();
                intent.putExtra("address", data.getStringExtra("houseName"));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // A POI was chosen; the map is moved to it, and the address text is refreshed
                // later through the camera and reverse-geocode path.
                PoiItem poiItem = data.getParcelableExtra("poiItem");
                latitude = poiItem.getLatLonPoint().getLatitude();
                longitude = poiItem.getLatLonPoint().getLongitude();
                changeCamera();
            }

        }
    }

    AMapReceiver aMapReceiver = null;

    private void registeReceiver() {
        aMapReceiver = new AMapReceiver();
        // The base-class overload is called with the three broadcast actions that AMapReceiver
        // switches on.
        super.registerReceiver(aMapReceiver,
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess",
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile",
                "brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION");
    }

    /**
     * 接收定位结果及定位权限的广播
     */
    private class AMapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess":
                    AMapLocation aMapLocation = intent.getParcelableExtra("aMapLocation");
                    // Updates city as well as coordinates, so a later header search is scoped to
                    // the located city.
                    city = aMapLocation.getCity();
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    break;
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile":
                    // Fixed fallback city and coordinates, used when locating fails.
                    city = "北京";
                    latitude = 39.90403;
                    longitude = 116.380000;
                    break;
                case "brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION":
                    // This case only starts a location request; it returns without re-centring,
                    // because no coordinates have arrived yet.
                    if (isRequestLocation) {
                        new AMapLocationManager().init(mContext);
                        isRequestLocation = false;
                    }
                    return;
            }
            // Each location result handled here re-centres the map and the marker on the current
            // coordinates.
            changeCamera();
        }
    }
}
