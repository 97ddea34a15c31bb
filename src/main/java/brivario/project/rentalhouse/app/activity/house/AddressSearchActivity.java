/*
 * Lets the user pick a place through the AMap point-of-interest search and returns the choice to
 * the calling screen. The search uses the categories and wording set by the "searchType" extra,
 * which is either HOUSE or ADDRESS. It runs inside the given city and, while the box is empty,
 * also within 5000 m of a known coordinate. Every text change and every change of city or
 * coordinates starts a new search, and only the response to the latest query replaces the list.
 * Tapping a result starts a reverse geocode, and its callback sends back the POI, business areas
 * and township, saves the place in Config, then finishes. With no coordinates and no city given,
 * the search waits for location broadcasts handled by the inner Receiver.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresPermission;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.LocationProvinceAcitivty;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.SearchView;

/***
 *  高德地图搜索地址
 */

public class AddressSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    /**
     * Compared with the "searchType" extra to choose the title, hint, category filter, footer text
     * and row layout.
     */
    public static final String HOUSE = "HOUSE";//房产地址
    public static final String ADDRESS = "ADDRESS";//详细地址
    private SearchView sh_search;
    private TextView tv_content,tv_add,tv_title,tv_city;
    private LinearLayout ll_add;
    /**
     * keyWord starts empty and is reread from the search box by every doPoiSearch call.
     */
    private String searchType, searchTypeStr,keyWord = "";

    /**
     * Holds only the newest query, so onPoiSearched can tell the current response from late
     * answers to earlier searches.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private RecyclerView rv_sites;
    private BaseQuickAdapter adapter;
    private List<PoiItem> poiItems;
    private Context mContext;
    private String city;
    /**
     * Zero stands for "no coordinate": initView tests longitude, doPoiSearch tests latitude.
     */
    private double longitude, latitude; //定位到的经纬度

    /**
     * Set only when location must be fetched, and cleared by the receiver after starting location
     * so later permission broadcasts start nothing more.
     */
    private boolean isRequestLocation; //是否需要请求定位
    private boolean isNotFindAddress; //找不到地址


    /**
     * The tapped POI, kept because the asynchronous geocode callback puts it in the result and
     * reads its city and coordinates.
     */
    private PoiItem item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        // searchType must be present: initView and the adapter call equals on it, so a missing
        // extra throws NullPointerException.
        searchType = getIntent().getStringExtra("searchType");
        mContext = this;
        city = getIntent().getStringExtra("city");
        longitude = getIntent().getDoubleExtra("longitude",0);
        latitude = getIntent().getDoubleExtra("latitude",0);
        // Registered before initView, which may request the permission whose broadcast this
        // receiver waits for.
        registeReceiver();
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_add = (TextView) findViewById(R.id.tv_add);
        sh_search = (SearchView) findViewById(R.id.sh_search);
        tv_content = (TextView) findViewById(R.id.tv_content);
        rv_sites = (RecyclerView) findViewById(R.id.rv_sites);

        if (searchType.equals(ADDRESS)) {
            tv_title.setText("选择详细地址");
        }

        if (!StringUtils.isEmpty(city)){
            tv_city.setText(city);
        }

        rv_sites.setLayoutManager(new LinearLayoutManager(mContext));
        poiItems = new ArrayList<>();
        // The adapter wraps the poiItems list itself; onPoiSearched clears and refills that same
        // instance, so it must never be reassigned.
        adapter = new BaseQuickAdapter(R.layout.item_site, poiItems) {
            @Override
            protected void convert(BaseViewHolder holder, Object o) {
                PoiItem item = (PoiItem) o;
                if (searchType.equals(HOUSE)) {
                    holder.setText(R.id.tv_site_name, item.getTitle());
                    holder.setText(R.id.tv_site_num, item.getAdName() + item.getSnippet());
                } else {
                    holder.setText(R.id.tv_site_name, item.getAdName() + item.getSnippet());
                }
                holder.setVisible(R.id.tv_site_num,searchType.equals(HOUSE));
            }
        };
        // Must run after the adapter exists, since the footer is attached to it.
        initFooterAndFooter();
        rv_sites.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // No header is added, so the adapter position indexes poiItems directly; the
                // footer sits after all items.
                item = poiItems.get(position);
                reGeocoder(item.getLatLonPoint());
            }
        });

        sh_search.setHint("请输入" + (searchType.equals(HOUSE) ? "小区或公寓名" : "街道名称"));
        sh_search.addTextChangedListener(new SearchView.TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                doPoiSearch();
            }
        });


        // Category filter passed as the query's second argument; ADDRESS searches several
        // categories joined with "|".
        searchTypeStr = searchType.equals(HOUSE) ? "商务住宅" : "餐饮服务|商务住宅|生活服务|住宿服务";

        //如果没有传入经纬度和城市名字,需要请求定位获取
        if ((longitude == 0) && TextUtils.isEmpty(city)) {
            // Location is requested only when longitude is 0 and city is empty; until a broadcast
            // arrives no search runs.
            isRequestLocation = true;
            PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_ACCESS_COARSE_LOCATION);
        } else {
            doPoiSearch();
        }
    }

    //初始化Footer
    private void initFooterAndFooter() {
        // Inflated without a parent, so the layout params are set by hand below.
        View view = LayoutInflater.from(this).inflate(R.layout.view_amap_search_footer, null);
        tv_content = view.findViewById(R.id.tv_content);
        ll_add = view.findViewById(R.id.ll_add);
        tv_content.setText(searchType.equals(HOUSE) ? "找不到房产?" : "找不到详细地址?");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom margin of 10 dp converted to pixels for the current screen density.
        params.setMargins(0, 0, 0, Tools.dip2px(mContext, 10));
        view.setLayoutParams(params);
        adapter.setFooterView(view);
    }


    /***
     * 进行搜索查询
     */
    private void doPoiSearch() {
        keyWord = sh_search.getText();
        query = new PoiSearch.Query(keyWord, searchTypeStr, city); // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）

        // A new PoiSearch per call; each call replaces query, which drops interest in any search
        // still pending.
        poiSearch = new PoiSearch(mContext, query);
        // The 5000 m circle applies only to an empty keyword with a known point. Example: latitude
        // 30.5 and "" lists nearby places, but after typing "a" the search covers the whole city.
        if (latitude != 0 && keyWord.equals("")) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 5000));// 设置搜索区域为以lp点为圆心，其周围5000米范围
        }
        poiSearch.searchPOIAsyn();// 异步搜索
        poiSearch.setOnPoiSearchListener(this);
    }

    /***
     * 点击事件接口
     * @param view view
     */
    @Override
    public void onBaseClick(View view) {
        super.onBaseClick(view);
        switch (view.getId()) {
            case R.id.tv_search_cancel:
                finish();
                break;
            case R.id.tv_add://找不到房产，添加房产
                Intent intent = new Intent();
                // Sends back the typed text instead of a POI, flagged so the caller can tell it
                // from a picked result.
                intent.putExtra("houseName", sh_search.getText());
                intent.putExtra("isNotFindAddress",true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_city://点击切换城市
                Intent intent2 = new Intent(mContext, LocationProvinceAcitivty.class);
                intent2.putExtra("isUpdateInfo", false);
                // Request code 0; onActivityResult ignores the code and treats any RESULT_OK as a
                // city choice.
                startActivityForResult(intent2,0);
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {// 搜索成功
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Each keystroke replaces query, so only the response to the latest search is
                // shown; results of earlier, slower searches are dropped and leave the list as it is.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiItems.clear();
                    poiItems.addAll(result.getPois());
                }
            }
            // Runs on every successful code, even when the response was stale and the list is
            // unchanged.
            adapter.notifyDataSetChanged();
        } else if (rCode == 1802) {// 网络异常
            Tools.Toast_S(mContext, "网络错误");
        } else {
            Tools.Toast_S(mContext, "未知错误" + rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    /***
     * 选择城市
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The city picker must return "city"; the label and next search use it directly.
            city = data.getStringExtra("city");
            isNotFindAddress = data.getBooleanExtra("isNotFindAddress",false);
            tv_city.setText(city);
            // Clearing the coordinates drops the 5000 m bound, so the new city is searched by name
            // only.
            latitude = 0;
            longitude = 0;
            doPoiSearch();
        }
    }

    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    private GeocodeSearch geocoderSearch;
    /**
     * Handles the reverse-geocode answer for the tapped item; only a formatted address lets the
     * activity return a result.
     */
    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            if (rCode == 1000) {
                regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                if (regeocodeResult != null && regeocodeAddress != null && regeocodeAddress.getFormatAddress() != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("poiItem", item);
                    intent.putParcelableArrayListExtra("businessAreas", (ArrayList<? extends Parcelable>) regeocodeAddress.getBusinessAreas());
                    bundle.putString("townShip", regeocodeAddress.getTownship());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    // Saves the chosen place's city and coordinates in Config before the screen
                    // closes.
                    Config.setLastCity(item.getCityName());
                    Config.setLastLongitude(item.getLatLonPoint().getLongitude());
                    Config.setLastLatitude(item.getLatLonPoint().getLatitude());
                    finish();
                } else {
                    Tools.Toast_S(mContext, "对不起，没有搜索到相关数据！");
                }
            } else {
                // Shows the raw numeric error code.
                Tools.Toast_S(mContext, rCode);
            }

        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        }
    };
    RegeocodeAddress regeocodeAddress;

    private void reGeocoder(LatLonPoint latLonPoint) {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);

        // Looks for an address within 200 m of the tapped POI's point, using the AMap coordinate
        // system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always set in onCreate, so the receiver is unregistered when the activity is destroyed.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }




    /********************************** 接收器  *************************************/
    AddressSearchActivity.Receiver receiver = null;
    private void registeReceiver() {
        receiver = new AddressSearchActivity.Receiver();
        // Registers one receiver, through the BaseActivity helper, for the permission,
        // location-success and location-failure actions.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION",
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess",
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION"://如果获取到了定位权限，在请求定位
                    if (isRequestLocation) {
                        // Starts a location request only while isRequestLocation is set, so
                        // repeated permission broadcasts trigger at most one.
                        new AMapLocationManager().init(mContext);
                        isRequestLocation = false;
                    }
                    break;
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess": //请求定位成功
                    // The location arrives as the "aMapLocation" extra; its city replaces the
                    // current one and its point bounds the empty-keyword search.
                    AMapLocation aMapLocation = intent.getParcelableExtra("aMapLocation");
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    city = aMapLocation.getCity();
                    tv_city.setText(city);
                    doPoiSearch();
                    break;
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile"://请求定位失败
                    // On failure fixed coordinates are used and city is left as it was, so the
                    // search runs within 5000 m of that point.
                    latitude = 39.90403;
                    longitude = 116.38;
                    doPoiSearch();
                    break;
            }
        }
    }


}
