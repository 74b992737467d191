/*
 * Acts as the map's LocationSource: it takes a single AMap fix and then shuts itself down.
 * activate asks the "lbs" provider for updates every 2000 ms or 10 m and schedules a 12-second
 * timeout. The first non-null fix is handled on the supplied Handler: it is stored, forwarded to
 * the map, saved to config, logged, updates are stopped, push data is fetched, and the city may be
 * reported to the server once. If no fix has arrived when the timeout runs, updates are stopped
 * and an error toast is shown.
 */
package cn.pelmevia.cardmanager.service;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.bean.Result;
import cn.pelmevia.cardmanager.net.ApiClient;
import cn.pelmevia.cardmanager.utils.DateUtils;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.ThreadPoolUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.LocationSource;

public class LocationService implements LocationSource {

    /**
     * Null whenever updates are not active, so deactivate can safely run more than once.
     */
    private LocationManagerProxy aMapLocManager = null;
    /**
     * Stays null until the first fix; the timeout checks it. Both are written and read on the
     * handler's thread.
     */
    private AMapLocation aMapLocation = null;
    private OnLocationChangedListener mListener = null;
    private Context context = null;
    private Handler handler = null;

    public LocationService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        try {
            aMapLocManager = LocationManagerProxy.getInstance(this.context);
            aMapLocManager.setGpsEnable(true);
            aMapLocManager.requestLocationUpdates("lbs",
                    2000L, 10, aMapLocationListener);
            // Timeout of 12000 ms posted on the same handler that runs fix processing, so the
            // check and the assignment never race.
            handler.postDelayed(locToastRun, 12000);
            mListener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deactivate() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(aMapLocationListener);
            // The proxy is destroyed, so the next activate obtains a fresh instance.
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }


    private Runnable locToastRun = new Runnable() {
        @Override
        public void run() {
            // The timeout is not cancelled when a fix arrives; in that case it runs and does
            // nothing.
            if (aMapLocation == null) {
                deactivate();
                Ka360Toast.toast(context.getApplicationContext(), ResourceUtils
                        .getStrResource(context, R.string.intent_error_fail));
            }
        }
    };

    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // The plain Location overload is ignored; only AMapLocation fixes are handled.
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationChanged(final AMapLocation location) {
            if (location != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        aMapLocation = location;
                        if (mListener != null) {
                            mListener.onLocationChanged(location);
                        }
                        Ka360Config.editorLocation(context, location);
                        String cc = "";
                        String desc = "";
                        Bundle bundle = location.getExtras();
                        // Without extras, the city code and description are logged as empty
                        // strings.
                        if (bundle != null) {
                            cc = bundle.getString("citycode");
                            desc = bundle.getString("desc");
                        }
                        StringBuffer txt = new StringBuffer();
                        txt.append("定位成功:(" + location.getLongitude() + ","
                                + location.getLatitude() + ")");
                        txt.append("\n精    度    :" + location.getAccuracy() + "米");
                        txt.append("\n定位方式:"+location.getProvider());
                        txt.append("\n定位时间:"+DateUtils.convertToTime(location.getTime()));
                        txt.append("\n城市编码:" + cc);
                        txt.append("\n位置描述:" + desc);
                        txt.append("\n省:" + location.getProvince());
                        txt.append("\n市:" + location.getCity());
                        txt.append("\n区(县):" + location.getDistrict());
                        txt.append("\n区域编码:" + location.getAdCode());
                        L.D(txt.toString());
                        // Updates stop after the first fix, so later fixes are normally not
                        // delivered.
                        deactivate();
                        Ka360Helper.getJPushData(LocationService.this.context);
                        signChannel(context, location.getCity());
                    }
                });

            }
        }
    };

    /**
     * Runs only while the stored DATASTATISTICS flag is not 1 and openCapture is true; the request
     * runs on a pool thread. A result of 0 stores 1, so later calls skip it, while a failure or an
     * exception leaves the flag unchanged and the request is tried again on the next fix.
     */
    public void signChannel(final Context context, final String sts_city_code) {
        int per = Ka360Config.shareCardManager(context, "DATASTATISTICS");
        if (per != 1 && Ka360Helper.openCapture()) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result result = ApiClient.dataStatistics(context, sts_city_code);
                        if (result.getResult() == 0) {
                            Ka360Config.editorCardManager(context, "DATASTATISTICS", 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
}
