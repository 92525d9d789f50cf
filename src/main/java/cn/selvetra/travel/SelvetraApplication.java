/*
 * Application entry point that sets up process-wide services at startup and exposes itself as a
 * static Context for code such as ConfigManager. onCreate loads the saved user, starts the Baidu
 * location client with a one-shot option and records screen metrics. Each location result updates
 * ConfigManager.mCurLocalInfo and, for GPS or network fixes, saves it. startLocation and
 * stopLocation switch the client between periodic updates and stopped.
 */
package cn.selvetra.travel;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.selvetra.travel.core.Constants;
import cn.selvetra.travel.model.CityInfo;
import cn.selvetra.travel.model.LocalInfo;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.NetworkManager;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.Logger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class SelvetraApplication extends Application {
    /**
     * Set first in onCreate; getContext returns null before then.
     */
    private static SelvetraApplication mContext;
    public static String USER_AGENT;
    /**
     * Screen size in pixels, filled in onCreate with SCREEN_W as the shorter side; both are 0
     * until then.
     */
    public static int SCREEN_H = 0;
    public static int SCREEN_W = 0;
    public static float DENSITY = 0.0f;
    public static LocationClient mLocationClient = null;
    public static MyLocationListener mMyLocationListener = null;
    public static IWXAPI mWXApi = null;
    public static String LANGUAGE_COUNTRY = null;
    public static boolean payed = false;
    public static boolean isDebug = BuildConfig.DEBUG;
    public static Map<String, Object> mHashMap = new HashMap<String, Object>();
    public GeofenceClient mGeofenceClient;

    public void onCreate() {
        super.onCreate();
        // Must come before ConfigManager.getUser below, which resolves its file path through
        // getContext.
        mContext = this;
        SelvetraImageLoader.create(this);
        NetworkManager.create(this);
        ConfigManager.getUser();
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        this.mGeofenceClient = new GeofenceClient(getApplicationContext());
        // Options have to be applied before start; InitLocation sets the one-shot option.
        InitLocation();
        mLocationClient.start();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        SCREEN_W = dm.widthPixels;
        SCREEN_H = dm.heightPixels;
        DENSITY = dm.density;
        // keep the width as the shorter side
        if (SCREEN_W > SCREEN_H) {
            // For example, a 1920x1080 landscape reading becomes SCREEN_W 1080 and SCREEN_H 1920.
            int temp = SCREEN_H;
            SCREEN_H = SCREEN_W;
            SCREEN_W = temp;
        }
        mWXApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        mWXApi.registerApp(Constants.WX_APP_ID);
        Logger.setIsDebug(isDebug);
        // Replaces mCurLocalInfo with the location saved in a previous run.
        ConfigManager.getLocationInfo();
        SelvetraPublicFunction.getUserAgent(getApplicationContext());
    }

    public void onTerminate() {
        super.onTerminate();
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Coordinates are recorded for every result type, but the address, city and file save happen
     * only for types 61 and 161.
     */
    public class MyLocationListener implements BDLocationListener {
        public MyLocationListener() {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Created lazily so a fix can be stored when no saved location was loaded.
            if (ConfigManager.mCurLocalInfo == null) {
                ConfigManager.mCurLocalInfo = new LocalInfo();
            }
            ConfigManager.mCurLocalInfo.setLatitude(String.valueOf(location.getLatitude()));
            ConfigManager.mCurLocalInfo.setLongitude(String.valueOf(location.getLongitude()));
            // 61: GPS result, 161: network result
            if (location.getLocType() == 61) {
                ConfigManager.mCurLocalInfo.setLocalName(location.getAddrStr());
                CityInfo info = new CityInfo();
                info.setCityName(location.getCity());
                info.setProvince(location.getProvince());
                ConfigManager.mCurLocalInfo.setCityInfo(info);
                ConfigManager.saveLocationInfo();
                SelvetraPublicFunction.getUserAgent(SelvetraApplication.this.getApplicationContext());
                Logger.i("BaiduLocationApiDem", "GPS,BaiduLocationApiDem: " + location.getAddrStr());
            } else if (location.getLocType() == 161) {
                // Network results are named from city and street joined by a middle dot, so city X
                // and street Y give "X·Y".
                String addr = location.getCity() + "\u00b7" + location.getStreet();
                ConfigManager.mCurLocalInfo.setLocalName(addr);
                CityInfo info = new CityInfo();
                info.setCityName(location.getCity());
                info.setProvince(location.getProvince());
                ConfigManager.mCurLocalInfo.setCityInfo(info);
                ConfigManager.saveLocationInfo();
                SelvetraPublicFunction.getUserAgent(SelvetraApplication.this.getApplicationContext());
                Logger.i("BaiduLocationApiDem", "Net,BaiduLocationApiDem: " + addr);
            }
        }
    }

    /**
     * A scan span of -1 asks for a single fix rather than periodic updates, with address details
     * requested.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setScanSpan(-1);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Re-registers the listener and restarts with a 300000 ms scan span, that is a fix every five
     * minutes.
     */
    public static void startLocation() {
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setScanSpan(300000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Resets the option to the one-shot setting before stopping, so a later start without
     * startLocation does not resume periodic updates.
     */
    public static void stopLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setScanSpan(-1);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.stop();
    }
}
