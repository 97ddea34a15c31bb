/*
 * Asks the AMap client for one high-accuracy fix with an address. On the callback it stores the
 * city and coordinates in static fields, passes the region to Config, sends a local success or
 * failure broadcast and shuts the client down. Because the client is destroyed after every answer,
 * init must be called again for each new fix. The static getters give the last fix to any caller;
 * until one arrives, latitude and longitude read 0.
 */
package brivario.project.rentalhouse.app.manager;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import brivario.project.rentalhouse.app.common.Config;

/**
 * 高德单次定位。成功时记下位置并发本地广播 AMapSuccess（extra "aMapLocation"），失败时发 AMapFaile
 */
public class AMapLocationManager implements AMapLocationListener {

    public static final String ACTION_SUCCESS = "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess";
    public static final String ACTION_FAILE = "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile";

    /**
     * Shared across instances; it starts empty so that getCity falls back to Config until a fix
     * arrives.
     */
    private static String city = "";
    private static double latitude;
    private static double longitude;

    private Context context;
    private AMapLocationClient client;

    public void init(Context context) {
        // The application context outlives the caller, which matters because the broadcast is sent
        // later from the callback.
        this.context = context.getApplicationContext();
        client = new AMapLocationClient(this.context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(this);
        client.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        Intent intent;
        // Error code 0 is the success case; a null location or any other code is reported as a
        // failure and leaves the stored position unchanged.
        if (location != null && location.getErrorCode() == 0) {
            city = location.getCity();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Config.setLocation(location.getCountry(), location.getProvince(), location.getCity(), location.getDistrict());
            intent = new Intent(ACTION_SUCCESS);
            intent.putExtra("aMapLocation", location);
        } else {
            intent = new Intent(ACTION_FAILE);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Stopping and destroying right after the first answer means this client reports at most
        // once.
        client.stopLocation();
        client.onDestroy();
    }

    /** 最近一次定位的城市，未定位时为上次保存的城市 */
    public static String getCity() {
        // A null or empty city, for example from a fix without an address, falls back to the city
        // kept by Config.
        return city == null || city.isEmpty() ? Config.getCity() : city;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }
}
