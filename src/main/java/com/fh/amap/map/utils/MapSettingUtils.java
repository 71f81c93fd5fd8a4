/*
 * Static helpers set up an AMap map: the initial options, the UI controls and gestures, the
 * my-location style, camera moves, the map type, the traffic layer and the offline map screen. The
 * class holds no state. Each helper works only on the map, settings or context that the caller
 * passes in.
 */
package com.fh.amap.map.utils;

import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.offlinemap.OfflineMapActivity;

/**
 * @Description:地图帮助类；控制类
 */
public class MapSettingUtils {
    /**
     * 初始化地图的设置：
     *
     * @param uiSettings
     */
    public static void initUiSettings(UiSettings uiSettings) {
        uiSettings.setScaleControlsEnabled(true);//设置显示比例尺
        uiSettings.setZoomControlsEnabled(true);//设置显示缩放按钮
        uiSettings.setCompassEnabled(true);//设置指南针显示
        uiSettings.setMyLocationButtonEnabled(true);//设置中位置按钮显示
        uiSettings.setScrollGesturesEnabled(true);//设置支持拖动手势
        uiSettings.setZoomGesturesEnabled(true);//设置支持缩放手势
        uiSettings.setZoomControlsEnabled(true);//设置显示缩放按钮
        uiSettings.setTiltGesturesEnabled(true);//设置支持倾斜手势
        uiSettings.setRotateGesturesEnabled(true);//设置支持旋转手势
        // Each gesture is also switched on one by one above. This call turns every gesture on
        // again, so disabling one of them above has no effect while this line stays.
        uiSettings.setAllGesturesEnabled(true);//设置所有手势生效
        uiSettings.setGestureScaleByMapCenter(true);//设置支持根据地图中心双击缩放手势
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);//设置Logo的显示位置
        uiSettings.setZoomPosition(2);//设置缩放按钮的位置
    }

    /**
     * 获取地图初始化操作
     *
     * @return
     */
    public static AMapOptions getInitAMapOptions() {
        // The chained setters act on this one instance. It is returned with every option applied.
        AMapOptions aMapOptions = new AMapOptions();
        aMapOptions.compassEnabled(true)//设置指南针是否开启
                .logoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT)//设置logo位置
                .mapType(AMap.MAP_TYPE_NORMAL)//设置地图类型
                .rotateGesturesEnabled(true)//设置旋转手势是否开启
                .scaleControlsEnabled(true)//设置比例尺控件是否开启
                .scaleControlsEnabled(true)//设置比例尺控件是否开启
                .zoomControlsEnabled(true)//设置缩放控件是否开启
                .zoomGesturesEnabled(true)//设置缩放手势是否开启
                .tiltGesturesEnabled(true)//设置倾斜手势是否开启
                .scrollGesturesEnabled(true);//设置滑动手势是否开启
        return aMapOptions;
    }

    /**
     * 设置 地图 myLocationStyle（自己定位的样式)
     *
     * @return
     */
    public static MyLocationStyle getMyLocationStyle() {
        // A new style is built on each call, so a caller can change the one it gets without
        // touching any other. The location type is given as a raw int.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5)
                .showMyLocation(true);
        return myLocationStyle;
    }

    /**
     * 移动中心点
     *
     * @param latLng
     */
    public static void moveCenterPosition(AMap aMap, LatLng latLng) {
        // moveCamera jumps with no animation and changes only the target, so the current zoom
        // level stays. The zoom helpers below animate instead.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * 缩放
     *
     * @param zoom
     */
    public static void zoomTo(AMap aMap, int zoom) {
        // The int widens to the float zoom level the camera takes. Fractional levels need
        // newLatLngZoom.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /**
     * 放大
     */
    public static void zoomIn(AMap aMap) {
        // Animates one zoom level up from the current one.
        aMap.animateCamera(CameraUpdateFactory.zoomIn());
    }

    /**
     * 缩小
     */
    public static void zoomOut(AMap aMap) {
        // Animates one zoom level down from the current one.
        aMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * 根据经纬度来设置地图的中心点
     *
     * @param latLng
     */
    public static void newLatLngZoom(AMap aMap, LatLng latLng, float zoom) {
        // Center and zoom change together in a single animated update, not in two separate camera
        // calls.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * 设置地图类型 normal,night,satellite
     *
     * @param type 分别是普通，黑夜，卫星，默认是普通
     */
    public static void setMapType(AMap aMap, int type) {
        // The value goes straight to the map with no check here, so callers pass one of the AMap
        // map type constants.
        aMap.setMapType(type);
    }

    /**
     * 设置实时交通状况
     *
     * @param enabled
     */
    public static void setTrafficEnabled(AMap aMap, boolean enabled) {
        // Turns the live traffic layer on the given map on or off.
        aMap.setTrafficEnabled(enabled);
    }

    /**
     * 开启离线地图
     * @param context
     */
    public static void startOfflineMapActivity(Context context) {
        // The intent has no new-task flag, so the context passed in should be one that can start
        // an activity directly, such as an Activity.
        Intent intent = new Intent(context, OfflineMapActivity.class);
        context.startActivity(intent);
    }

}
