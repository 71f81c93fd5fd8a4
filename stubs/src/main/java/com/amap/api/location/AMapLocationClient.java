// Stand-in for AMap's AMapLocationClient: reports fixes of Android's LocationManager as AMapLocation, with the address from the stub server's /stub/map/regeo.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StubMapServer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * startLocation reports the newest last-known fix at once (if any) and then each fix the GPS and
 * network providers give, at most every interval ms; in once mode only the first. Each fix is
 * reported with errorCode 0; its address fields come from GET /stub/map/regeo (System property
 * "spbj.server", see PoiSearch) and stay "" when the server is unset or fails. Without location
 * permission the listeners get errorCode 12, with no provider enabled errorCode 13.
 * Listeners are called on the main thread; nothing is reported after stopLocation.
 */
public class AMapLocationClient {

    /**
     * Only the platform's GPS and network providers are used, while AMap's client also locates
     * through its own network service.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationManager locationManager;
    /** Bumped by every start and stop, so reports of an earlier run are dropped. */
    private int run;
    private boolean started;
    private boolean reported;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        stopLocation();
        started = true;
        reported = false;
        run++;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            boolean anyEnabled = false;
            for (String provider : PROVIDERS) {
                if (!locationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                anyEnabled |= locationManager.isProviderEnabled(provider);
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0, platformListener, Looper.getMainLooper());
            }
            if (last != null) {
                report(last);
            } else if (!anyEnabled) {
                fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位失败，没有可用的定位源");
            }
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
        started = false;
        run++;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void fail(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(errorCode);
        location.setErrorInfo(errorInfo);
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
        started = false;
        final int thisRun = run;
        mainHandler.post(() -> deliver(location, thisRun));
    }

    private void report(Location fix) {
        if (!started || (option.isOnceLocation() && reported)) {
            return;
        }
        reported = true;
        final int thisRun = run;
        final AMapLocation location = new AMapLocation(fix);
        if (option.isOnceLocation()) {
            locationManager.removeUpdates(platformListener);
        }
        new Thread(() -> {
            fillAddress(location);
            mainHandler.post(() -> deliver(location, thisRun));
        }, "AMapLocationClient").start();
    }

    private void deliver(AMapLocation location, int fromRun) {
        if (fromRun != run) {
            return;
        }
        for (AMapLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    private static void fillAddress(AMapLocation location) {
        Map<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        try {
            JSONObject regeo = StubMapServer.get("/stub/map/regeo", params);
            location.setProvince(regeo.optString("province"));
            location.setCity(regeo.optString("city"));
            location.setDistrict(regeo.optString("district"));
            location.setAdCode(regeo.optString("adcode"));
            // AMap's city code; the region code stands in when the server gives none.
            location.setCityCode(regeo.optString("citycode", regeo.optString("adcode")));
            location.setStreet(regeo.optString("street"));
            location.setAddress(regeo.optString("address"));
            location.setDescription(regeo.optString("address"));
        } catch (AMapException e) {
            location.setErrorInfo("success, no address: " + e.getMessage());
        }
    }
}
