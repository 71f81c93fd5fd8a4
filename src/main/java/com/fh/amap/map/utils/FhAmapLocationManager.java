/*
 * Provides one-shot and continuous device location, POI search and weather lookups, switching
 * between two back ends on the static isWebAmap flag. When the flag is false, init builds an AMap
 * location client that polls every 4 s, and POI search uses the AMap SDK. When it is true,
 * location comes from the platform LocationManager's GPS and network providers with Geocoder
 * reverse geocoding, and POI search goes through FhAmapApiServiceHelper. Callers queue an
 * OnResultCallBack with queryCurrentLocation; the first fix or failure answers every queued
 * callback and then empties the queue. Persistent AMapLocationListener registrations receive every
 * AMap fix and keep that client running, and initInstance must run before the first getInstance
 * for the flag to shape init.
 */
package com.fh.amap.map.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.blankj.utilcode.util.ObjectUtils;
import com.fh.amap.api.FhAmapApiServiceHelper;
import com.fh.amap.api.base.AmapBaseObserver;
import com.fh.amap.api.bean.CoordinateModel;
import com.fh.amap.api.bean.PiosModel;
import com.fh.amap.api.bean.PiosModels;
import com.fh.amap.api.bean.WeatherAllModel;
import com.fh.amap.api.bean.WeatherModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FhAmapLocationManager {

    /**
     * Set by the first getInstance and cleared by destory; the first caller's Context is kept for
     * the instance's lifetime.
     */
    private static FhAmapLocationManager instance;
    /**
     * Static and created lazily by initLocation, so it outlives destory and is shared by later
     * instances.
     */
    private static LocationManager locationManager;// 位置管理器
    /**
     * init reads this once at construction, but startLocation reads it on every call, so changing
     * it after getInstance switches the location path; a switch to false then finds no AMap client
     * and fails the queued callbacks.
     */
    private static boolean isWebAmap = true;    // 是否调用webAmap
    private final Context mContext;
    /**
     * Updated only by the AMap listener, on a successful fix.
     */
    private AMapLocation currentLocation;

    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private AMapLocationClient aMapLocationClient;//定位发起端
    private AMapLocationListener aMapLocationListener;//定位监听

    private FhAmapLocationManager(Context context, boolean isWebAmap) {
        mContext = context;
        FhAmapLocationManager.isWebAmap = isWebAmap;
        init();
    }

    /**
     * Only sets the static flag, which takes effect in init only if this is called before the
     * instance is built.
     */
    public static void initInstance(boolean isWebAmap) {
        FhAmapLocationManager.isWebAmap = isWebAmap;
    }
    public static FhAmapLocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FhAmapLocationManager.class) {
                if (instance == null) {
                    instance = new FhAmapLocationManager(context,isWebAmap);
                }
            }
        }
        return instance;
    }
    private void init() {
        // In web mode no AMap client is created, so aMapLocationClient stays null.
        if (isWebAmap) {
            return;
        }

        // Any exception is only printed; if the client constructor throws, aMapLocationClient
        // stays null and startLocation later fails the queued callbacks with the init error code.
        try {
            aMapLocationClient = new AMapLocationClient(mContext);
            aMapLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            currentLocation = aMapLocation;
                            MLogger.d("定位成功，定位结果：" + aMapLocation.toString());
                            // With no persistent listeners the client stops after the first
                            // successful fix, which makes queryCurrentLocation one-shot; with
                            // listeners it keeps polling every 4000 ms.
                            if (listeners == null || listeners.size() <= 0) {
                                stopLocation();
                            }
                            // Pending callbacks are answered once and then dropped, so each
                            // queryCurrentLocation call gets at most one result from this path.
                            if (queryCallBacks != null && queryCallBacks.size() > 0) {
                                for (OnResultCallBack callBack : queryCallBacks) {
                                    callBack.onSucceed(aMapLocation);
                                }
                                queryCallBacks.clear();
                            }
                            if (listeners != null && listeners.size() > 0) {
                                for (AMapLocationListener listener : listeners) {
                                    listener.onLocationChanged(aMapLocation);
                                }
                            }
                        } else {
                            //定位失败：
                            //errCode等于0代表定位成功，其他的为定位失败
                            MLogger.e("定位失败，errorCode:%d,  errorInfo:%s", aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                            // On failure the client is not stopped and the listeners are not told;
                            // only the queued callbacks receive the AMap error code and info.
                            if (queryCallBacks != null && queryCallBacks.size() > 0) {
                                for (OnResultCallBack callBack : queryCallBacks) {
                                    callBack.onFailed(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                                }
                                queryCallBacks.clear();
                            }
                        }
                    }
                }
            };
            aMapLocationClient.setLocationListener(aMapLocationListener);
            //声明AMapLocationClientOption对象
            AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            aMapLocationClientOption.
                    setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            aMapLocationClientOption.setInterval(4000);
            //给定位客户端对象设置定位参数
            aMapLocationClient.setLocationOption(aMapLocationClientOption);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startLocation() {
        // Only fine location is checked; without it every queued callback fails with code 1, and
        // no provider or client is started.
        int checkSelfPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            MLogger.e("定位权限被拒绝~~~~~");

            if (queryCallBacks != null && queryCallBacks.size() > 0) {
                for (OnResultCallBack callBack : queryCallBacks) {
                    callBack.onFailed(1, "定位权限被拒绝!");
                }
                queryCallBacks.clear();
            }
            return;
        }
        if (isWebAmap) {
            initLocation();
            // Both providers share one listener, with a 3000 ms minimum interval and no minimum
            // distance; whichever delivers first triggers stopLocation, which removes both
            // registrations.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locationListener);
        } else {
            MLogger.e("定位权限已授予,开始定位....");
            // aMapLocationClient is null if init ran in web mode or if its construction threw.
            if (aMapLocationClient != null) {
                aMapLocationClient.startLocation();
            } else if (queryCallBacks != null && queryCallBacks.size() > 0) {
                for (OnResultCallBack callBack : queryCallBacks) {
                    callBack.onFailed(AMapLocation.ERROR_CODE_FAILURE_INIT, "定位初始化失败");
                }
                queryCallBacks.clear();
            }
        }
    }

    /**
     * Stops the AMap client and removes platform LocationManager updates registered in web mode.
     */
    private void stopLocation() {
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void initLocation() {
        // Fetches the system service once, and later calls reuse the static field.
        if (locationManager == null)
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);// 位置管理器
    }

    /**
     * 定义位置监听器
     */
    private android.location.LocationListener locationListener = new android.location.LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            MLogger.e("定位失败， provider:%s", provider);
            // Pending callbacks fail with code 400 only when neither provider remains enabled.
            if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                return;
            }
            // errorInfo carries the name of the provider that was just disabled.
            if (queryCallBacks != null && queryCallBacks.size() > 0) {
                for (OnResultCallBack callBack : queryCallBacks) {
                    callBack.onFailed(400, provider);
                }
                queryCallBacks.clear();
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Stops both providers before anything else, so this listener handles one fix per
            // startLocation call; if no callback is queued, the fix is dropped.
            stopLocation();

            if (queryCallBacks != null && queryCallBacks.size() > 0) {
                for (OnResultCallBack callBack : queryCallBacks) {
                    // Each queued callback gets its own AMapLocation built from the same platform
                    // fix, and reverse geocoding is repeated for each one.
                    AMapLocation aMapLocation = new AMapLocation(location);

                    Geocoder geocoder= new Geocoder(mContext, Locale.getDefault());
                    try {
                        // Asks for one address; if the lookup throws or returns nothing, the
                        // callback still succeeds with coordinates only.
                        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addressList != null && addressList.size() > 0) {
                            Address address = addressList.get(0);
                            // Non-empty parts are joined with trailing dashes; for example,
                            // country A, admin area B and locality C give "A-B-C-".
                            StringBuilder add = new StringBuilder();
                            if (ObjectUtils.isNotEmpty(address.getCountryName())) {
                                add.append(address.getCountryName()).append("-");
                            }
                            if (ObjectUtils.isNotEmpty(address.getAdminArea())) {
                                add.append(address.getAdminArea()).append("-");
                            }
                            if (ObjectUtils.isNotEmpty(address.getLocality())) {
                                add.append(address.getLocality()).append("-");
                            }
                            if (ObjectUtils.isNotEmpty(address.getSubLocality())) {
                                add.append(address.getSubLocality()).append("-");
                            }
                            if (ObjectUtils.isNotEmpty(address.getSubAdminArea())) {
                                add.append(address.getSubAdminArea()).append("-");
                            }
                            if (ObjectUtils.isNotEmpty(address.getThoroughfare())) {
                                add.append(address.getThoroughfare()).append("-");
                            }
                            if (ObjectUtils.isNotEmpty(address.getSubThoroughfare())) {
                                add.append(address.getSubThoroughfare()).append("-");
                            }
                            if (ObjectUtils.isNotEmpty(address.getFeatureName())) {
                                add.append(address.getFeatureName()).append("-");
                            }
                            // Drops the last dash, so "A-B-C-" becomes "A-B-C"; an address with no
                            // parts leaves the builder empty, and the check skips it.
                            if (ObjectUtils.isNotEmpty(add.toString()) && add.toString().contains("-")) {
                                add.deleteCharAt(add.lastIndexOf("-"));
                            }

                            aMapLocation.setCountry(address.getCountryName());
                            aMapLocation.setProvince(address.getAdminArea());
                            aMapLocation.setCity(address.getLocality());
                            // The district falls back to the locality when there is no
                            // sub-locality.
                            aMapLocation.setDistrict(ObjectUtils.isNotEmpty(address.getSubLocality()) ? address.getSubLocality() : address.getLocality());
                            aMapLocation.setStreet(address.getSubAdminArea());
                            aMapLocation.setNumber(address.getSubThoroughfare());
                            aMapLocation.setPoiName(address.getFeatureName());
                            aMapLocation.setAoiName(address.getFeatureName());
                            aMapLocation.setDescription(add.toString());
                            aMapLocation.setAddress(add.toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    callBack.onSucceed(aMapLocation);
                }
                queryCallBacks.clear();
            }
        }
    };

    /**
     * Only writes the coordinates to the log, and a null location is ignored.
     */
    public void displayLocationInfo(Location location) {
        if (location == null)
            return;
        Log.e("xxx", "displayLocationInfo: " +
                location.getLongitude() + "###" + location.getLatitude() + "###");
    }

    public void coordinate(Location location, AmapBaseObserver<CoordinateModel> observer) {
        Log.e("xxx", "coordinate: " +
                location.getLongitude() + "###" + location.getLatitude() + "###");
        // Sends the point as "longitude,latitude", longitude first, with a fixed second argument;
        // the observer receives the service's response.
        FhAmapApiServiceHelper.getInstance().
                coordinate(location.getLongitude() + "," + location.getLatitude(), "100", observer);
    }

    public String getAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList.size() > 0) {
                String address = addressList.get(0).toString();
                int index = address.indexOf("1:\"");
                int index_1 = address.indexOf("\"", index + 3);
                String name = address.substring(index + 3, index_1);

                // The returned text is cut from Address.toString() between "feature=" and the
                // following comma, so it depends on that string's layout.
                int featureIndex = address.indexOf("feature=");
                int featureIndex_1 = address.indexOf(",", featureIndex + 8);
                String featureName = address.substring(featureIndex + 8, featureIndex_1);
                return featureName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned when geocoding throws IOException or finds no address.
        return "获取失败";
    }


    /**
     * 关键字搜索
     *
     * @param searchWords searchWords: String
     * @param cityCode    cityCode: String
     * @see PoiSearch#setOnPoiSearchListener(PoiSearch.OnPoiSearchListener)
     * @see PoiSearch#searchPOIAsyn()
     */
    public void startSearch(String searchWords, String cityCode, LatLonPoint center, PoiSearch.OnPoiSearchListener listener) {
        // A null center returns at once in both modes, so the listener is never called.
        if (center == null) return;
        if (isWebAmap) {
            // Web mode searches around the center, sent as "longitude,latitude".
            FhAmapApiServiceHelper.getInstance().placearoundv5(searchWords,
                    center.getLongitude() + "," + center.getLatitude(), new AmapBaseObserver<PiosModels>() {

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) {
                                // Any request error reaches the listener as a null result with the
                                // unknown-error code.
                                listener.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(PiosModels models) {
                            ArrayList<PoiItem> list = new ArrayList<>();
                            for (PiosModel piosModel : models.getPois()) {
                                String location = piosModel.getLocation();
                                // POIs without a location are skipped rather than added with no
                                // point.
                                if (TextUtils.isEmpty(location)) {
                                    continue;
                                }
                                // location 格式为 "经度,纬度"
                                int index = location.indexOf(",");
                                // For "120.1,30.2" the comma is at index 5, which gives longitude
                                // "120.1" and latitude "30.2"; LatLonPoint takes latitude first.
                                String longitudeString = location.substring(0, index);
                                String latitudeString = location.substring(index + 1, location.length());

                                double longitude = Double.valueOf(longitudeString);
                                double latitude = Double.valueOf(latitudeString);
                                LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                                PoiItem item = new PoiItem(piosModel.getId(),
                                        latLonPoint
                                        , piosModel.getName(), piosModel.getAddress());
                                list.add(item);

                            }
                            // Wraps all parsed items as a single page, page 1 of 1, with no query
                            // or search bound attached.
                            PoiResult result = PoiResult.createPagedResult(null, null, null, null, 1,
                                    1, list);
                            if (listener != null) {
                                // Every web response is reported as a success.
                                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                            }
                        }
                    });
        } else {
            // 第二个参数表示poi搜索类型，若不输入返回所有类型
            query = new PoiSearch.Query(searchWords, "", cityCode);
            //keyWord表示搜索字符串，
            //第二个参数表示POI搜索类型，二者选填其一，
            //POI搜索类型共分为以下20种：汽车服务|汽车销售|
            //汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|
            //住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服務|
            //金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施
            //cityCode表示POI搜索区域，（这里可以写中文或者区号）

            query.setPageSize(20);// 设置每页最多返回多少条poiItem
            query.setPageNum(1);//设置查询页码
            try {
                // query and poiSearch are replaced on each call, and the listener receives results
                // asynchronously from the SDK.
                poiSearch = new PoiSearch(mContext, query);
                poiSearch.setOnPoiSearchListener(listener);

                if (center != null) {
                    // 设置搜索区域为以lp点为圆心，其周围5000米范围
                    poiSearch.setBound(new PoiSearch.SearchBound(center, 5000, true));
                }
                poiSearch.searchPOIAsyn();
            } catch (AMapException e) {
                // If PoiSearch construction throws, the exception is only printed and the listener
                // receives nothing.
                e.printStackTrace();
            }
        }

    }

    /**
     * 天气-基础
     *
     * @param cityCode
     * @param observer
     */
    public void weatherBaseInfo(String cityCode, AmapBaseObserver<WeatherModel> observer) {
        // Passes straight through to FhAmapApiServiceHelper, and results and errors arrive on the
        // observer.
        FhAmapApiServiceHelper.getInstance().weatherBaseInfo(cityCode, observer);
    }

    /**
     * 天气-所有
     *
     * @param cityCode
     * @param observer
     */
    public void weatherAllInfo(String cityCode, AmapBaseObserver<WeatherAllModel> observer) {
        FhAmapApiServiceHelper.getInstance().weatherAllInfo(cityCode, observer);
    }

    /**
     * Clears the singleton and removes platform location updates; the AMap client is not stopped
     * or destroyed, and queued callbacks and listeners are left as they are.
     */
    public void destory() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (aMapLocationListener != null) {
            if (aMapLocationClient != null) {
                aMapLocationClient.unRegisterLocationListener(aMapLocationListener);
            }
        }
        // The next getInstance builds a fresh manager, and in AMap mode a fresh client.
        instance = null;
    }


    /**
     * Queue of one-shot callbacks; every path that reports a result notifies all entries and then
     * clears the list.
     */
    List<OnResultCallBack> queryCallBacks = new ArrayList<>();
    public void queryCurrentLocation(OnResultCallBack callBack) {
        // The callback is queued before starting, so a failure that startLocation reports at once
        // (missing permission or client) reaches it too.
        queryCallBacks.add(callBack);
        startLocation();
    }

    public interface OnResultCallBack {
        void onFailed(int errorCode, String errorInfo) ;
        void onSucceed(AMapLocation location);
    }

    /**
     * Persistent AMap listeners; only the AMap path notifies them, and while any remain the client
     * is not stopped after a fix.
     */
    List<AMapLocationListener> listeners = new ArrayList<>();
    // 注册一个位置监听
    public void registerLocationChangerListener(AMapLocationListener listener) {
        listeners.add(listener);
    }
    public void unRegisterListener(AMapLocationListener listener) {
        // Removing the last listener does not stop the client directly; the next successful fix
        // finds the list empty and calls stopLocation.
        if (listeners != null && listener != null)    listeners.remove(listener);
    }

}
