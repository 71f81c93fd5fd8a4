/*
 * Wraps the Retrofit endpoints in a lazily created singleton that fixes the base URL, the
 * interceptors and the JSON converter, and exposes one method per endpoint. Each method fills in
 * any constant query value and runs the request on the RxJava io scheduler. It then delivers the
 * result to the supplied AmapBaseObserver on the Android main thread, so callbacks can update
 * views. Callers don't subscribe themselves: handing over the observer starts the request.
 */
package com.fh.amap.api;

import com.blankj.utilcode.util.GsonUtils;
import com.fh.amap.api.base.AmapBaseObserver;
import com.fh.amap.api.base.BaseGsonConverterFactory;
import com.fh.amap.api.base.BaseRetrofitWrapManager;
import com.fh.amap.api.base.FhAmapBuildConfig;
import com.fh.amap.api.base.RetrofitWrap;
import com.fh.amap.api.bean.CoordinateModel;
import com.fh.amap.api.bean.PiosModels;
import com.fh.amap.api.bean.WeatherAllModel;
import com.fh.amap.api.bean.WeatherModel;
import com.fh.amap.api.interceptor.InterceptorUtil_fhamap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FhAmapApiServiceHelper extends BaseRetrofitWrapManager{

    private   FhAmapApiService apiService;

    private static final String TAG = FhAmapApiServiceHelper.class.getSimpleName();
    private static final boolean isAes = false;

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE only when getInstance first touches
     * Holder, and class loading makes that thread-safe without explicit locking.
     */
    private static class Holder {
        private static final FhAmapApiServiceHelper INSTANCE = new FhAmapApiServiceHelper();
    }

    public static FhAmapApiServiceHelper getInstance() {
        return FhAmapApiServiceHelper.Holder.INSTANCE;
    }

    /**
     * Private, so Holder is the only creator. The service proxy is built once here through the
     * inherited create and reused by every request method.
     */
    private FhAmapApiServiceHelper() {
        apiService = create(FhAmapApiService.class);
    }


    @Override
    public String getBaseUrl() {
        return FhAmapBuildConfig.BASE_URL;
    }

    @Override
    public void applyOptions(RetrofitWrap.Builder builder) {
        builder.addInterceptor(InterceptorUtil_fhamap.getLogInterceptor());
        builder.addInterceptor(InterceptorUtil_fhamap.getParamsInterceptor("YOUR_PARAMS_SECRET"));

               // The converter is subclassed only to override decryptIfNeed. Returning the body
               // unchanged means responses are parsed as plain JSON with the shared GsonUtils Gson
               // instance.
               builder.addConverterAdapter(new BaseGsonConverterFactory(GsonUtils.getGson()) {
                   @Override
                   protected String decryptIfNeed(String json) {
                       return json;
                   }
               });
    }

    /**
     * 获取天气：实况天气
     * @param city          420100（城市编码） 输入城市的adcode
     * @param subscriber    回调
     */
    public void weatherBaseInfo(String city, AmapBaseObserver<WeatherModel> subscriber){
        // Sends extensions "base" for live conditions, while weatherAllInfo sends "all" to the
        // same path for forecasts. Subscribing here is what triggers the network call.
        apiService.weatherBaseInfo(city,"base")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 获取天气：预报天气
     * @param city           420100（城市编码） 输入城市的adcode
     * @param subscriber     回调
     */
    public void weatherAllInfo(String city, AmapBaseObserver<WeatherAllModel> subscriber){
        apiService.weatherAllInfo(city,"all")
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(subscriber);
    }


    /**
     * 根据经纬度获取地址信息
     * @param location     经度,纬度（地理坐标点）
     * @param radius       100（搜索半径）
     * @param subscriber   回调
     */
    public void coordinate(String location, String radius,AmapBaseObserver<CoordinateModel> subscriber){
        // Location and radius are forwarded as given, for example "114.30,30.59" and "100", with
        // no validation or formatting here.
        apiService.coordinate(location,radius)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(subscriber);
    }


    /**
     * 根据经纬度和关键字获取POI
     * @param location     经度,纬度（地理坐标点）
     * @param keywords     关键字
     * @param subscriber   回调
     */
    public void placearoundv5(String keywords,String location,AmapBaseObserver<PiosModels> subscriber){
        // Arguments go in the order keywords, then location, matching the interface. Swapping them
        // would send each value under the other query name.
        apiService.placearoundv5(keywords,location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
