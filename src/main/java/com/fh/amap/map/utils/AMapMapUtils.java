/*
 * Wraps two blocking AMap search calls, address geocoding and route distance, as RxJava
 * Observables that run the request on the io scheduler and deliver results on the Android main
 * thread. A lazily created singleton holds no state, and each call builds its own search object
 * from the application context.
 */
package com.fh.amap.map.utils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.blankj.utilcode.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AMapMapUtils {
    private AMapMapUtils() {}

    public static AMapMapUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class defers creating the instance until getInstance first loads it, and relies
     * on class initialization for thread safety.
     */
    private static class Holder {
        private static AMapMapUtils INSTANCE = new AMapMapUtils();
    }

    /**
     * @param name   地址
     * @param cityName 所在城市
     * @return 地址解析的结果列表
     * @throws AMapException 查询异常
     */
    public Observable<List<GeocodeAddress>> getGeocode(String name, String cityName) throws AMapException {

        GeocodeSearch geocodeSearch = new GeocodeSearch(Utils.getApp());

        GeocodeQuery query = new GeocodeQuery(name, cityName);
        // The query runs only when subscribed, and an exception thrown by getFromLocationName
        // inside create reaches the subscriber's onError.
        return Observable.<List<GeocodeAddress>>create(emitter -> {
            List<GeocodeAddress> addresses = geocodeSearch.getFromLocationName(query);

            emitter.onNext(addresses);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param type DistanceSearch#TYPE_WALK,DistanceSearch#TYPE_DRIVE,DistanceSearch#TYPE_BUS
     */
    public Observable<DistanceItem> calculateRouteDistance(LatLonPoint start, LatLonPoint end, int type) {

        try {
            DistanceSearch.DistanceQuery distanceQuery=new DistanceSearch.DistanceQuery();
            //起始点集合
            List<LatLonPoint> originslist=new ArrayList<LatLonPoint>();
            originslist.add(start);
            distanceQuery.setOrigins(originslist);
            //目标点
            distanceQuery.setDestination(end);
            //距离测量类型
            distanceQuery.setType(type);
            DistanceSearch search = new DistanceSearch(Utils.getApp());

            return Observable.<DistanceItem>create(emitter -> {
                DistanceResult distanceResult = search.calculateRouteDistance(distanceQuery);
                List<DistanceItem> distances = distanceResult.getDistanceResults();

                // Emits only the first distance item; if the list is empty, get(0) throws inside
                // create and the subscriber receives onError.
                emitter.onNext(distances.get(0));
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        } catch (AMapException e) {
            e.printStackTrace();
            // A failure while building the search object is returned as an Observable that errors
            // as soon as it is subscribed, rather than thrown to the caller.
            return Observable.error(e);
        }
    }


}
