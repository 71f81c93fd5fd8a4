/*
 * Declares a Retrofit interface with four endpoints, each returning an RxJava Observable of a
 * parsed model. Retrofit generates the implementation, and each @Query argument becomes a URL
 * query parameter of that name.
 */
package com.fh.amap.api;

import com.fh.amap.api.bean.CoordinateModel;
import com.fh.amap.api.bean.PiosModels;
import com.fh.amap.api.bean.WeatherAllModel;
import com.fh.amap.api.bean.WeatherModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FhAmapApiService {
    @POST("/Browser/GPSApi/regeobygps")
    Observable<CoordinateModel> coordinate(@Query("location")String location, @Query("radius")String radius);

    @GET("/Browser/GPSApi/placearoundv5")
    Observable<PiosModels> placearoundv5(@Query("keywords")String keywords,@Query("location")String location);

    @GET("/Browser/GPSApi/weatherInfo")
    Observable<WeatherModel> weatherBaseInfo(@Query("city")String city,@Query("extensions")String extensions);

    /**
     * Uses the same path as weatherBaseInfo. The caller's extensions value decides which payload
     * the server returns, so it must suit WeatherAllModel.
     */
    @GET("/Browser/GPSApi/weatherInfo")
    Observable<WeatherAllModel> weatherAllInfo(@Query("city")String city, @Query("extensions")String extensions);
}
