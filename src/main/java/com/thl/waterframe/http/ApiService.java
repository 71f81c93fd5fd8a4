/*
 * Declares the watermark-template server calls for Retrofit. RetrofitHelper builds the
 * implementation, each call returns an RxJava Observable that sends the request when subscribed,
 * and Gson turns replies into BaseModel wrappers. Template lists come in pairs, one for entries
 * and one for deleted entries, and both take lastTime. A user template is sent as uploadFile
 * followed by SaveUserTemplet.
 */
package com.thl.waterframe.http;

import com.thl.waterframe.bean.VersionModel;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.bean.base.BaseModel;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The watermark-template API (RetrofitHelper). Lists are asked with the app's package name
 * (appName) and version code; JSON entities are posted in the form field "strEntity".
 */
public interface ApiService {

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

    /**
     * The paths start with /, so Retrofit resolves them from the host root and ignores any path in
     * GENERAL_HOST.
     */
    @GET("/LR_WaterMark/AppData/GetDetailListByItemIdAll")
    Observable<BaseModel<List<WaterModel>>> GetDetailListByItemIdAll(@Query("lastTime") String lastTime, @Query("appName") String appName, @Query("versionCode") int versionCode);

    /**
     * Takes the same lastTime, appName and versionCode as GetDetailListByItemIdAll and returns the
     * same WaterModel list shape.
     */
    @GET("/LR_WaterMark/AppData/GetDeleteDetailListByItemId")
    Observable<BaseModel<List<WaterModel>>> GetDeleteDetailListByItemId(@Query("lastTime") String lastTime, @Query("appName") String appName, @Query("versionCode") int versionCode);

    @GET("/LR_WaterMark/AppData/GetWM_CategoryList")
    Observable<BaseModel<List<WaterClassfyModel>>> GetWM_CategoryList(@Query("appName") String appName, @Query("versionCode") int versionCode);

    /**
     * Asks by userId and itemId instead of appName; itemId is a category id such as
     * WaterClassfyModel.value.
     */
    @GET("/LR_WaterMark/AppData/GetMyDetailListByItemId")
    Observable<BaseModel<List<WaterModel>>> GetMyDetailListByItemId(@Query("lastTime") String lastTime, @Query("userId") String userId, @Query("itemId") String itemId, @Query("versionCode") int versionCode);

    /**
     * This variant and the other App variants send no versionCode.
     */
    @GET("/LR_WaterMark/AppData/GetDetailListByItemIdAllApp")
    Observable<BaseModel<List<WaterModel>>> GetDetailListByItemIdAllApp(@Query("lastTime") String lastTime, @Query("appName") String appName);

    @GET("/LR_WaterMark/AppData/GetDeleteDetailListByItemIdApp")
    Observable<BaseModel<List<WaterModel>>> GetDeleteDetailListByItemIdApp(@Query("lastTime") String lastTime, @Query("appName") String appName);

    @GET("/LR_WaterMark/AppData/GetWM_CategoryListByApp")
    Observable<BaseModel<List<WaterClassfyModel>>> GetWM_CategoryListByApp(@Query("appName") String appName);

    @GET("/LR_WaterMark/AppData/GetPintuDetailList")
    Observable<BaseModel<List<WaterModel>>> GetPintuDetailList(@Query("appName") String appName, @Query("versionCode") int versionCode);

    /**
     * A delete done with GET and query parameters; its data is typed Object, so Gson leaves it as
     * generic maps or lists.
     */
    @GET("/LR_WaterMark/AppData/DeleteUserTemplet")
    Observable<BaseModel<Object>> DeleteUserTemplet(@Query("templetId") String templetId, @Query("userId") String userId);

    /**
     * Takes a single part that must carry its own form name and file name, as
     * MultipartBody.Part.createFormData builds it; the stored reference comes back in info.
     */
    @Multipart
    @POST("/LR_WaterMark/AppData/UploadFile")
    Observable<BaseModel<Object>> uploadFile(@Part MultipartBody.Part file);

    /**
     * strEntity is a JSON string the caller builds, such as a serialized WaterPostModel; form
     * encoding escapes it on the way out.
     */
    @FormUrlEncoded
    @POST("/LR_WaterMark/AppData/SaveUserTemplet")
    Observable<BaseModel<WaterModel>> SaveUserTemplet(@Field("strEntity") String strEntity);

    /**
     * strEntity here is the JSON of a ClickRateModel.
     */
    @FormUrlEncoded
    @POST("/LR_WaterMark/AppData/InfoView")
    Observable<BaseModel<Object>> InfoView(@Field("strEntity") String strEntity);

    @GET("/LR_WaterMark/AppData/GetAppUpdate")
    Observable<BaseModel<VersionModel>> GetAppUpdate(@Query("appName") String appName, @Query("channel") String channel);

    @FormUrlEncoded
    @POST("/LR_WaterMark/AppData/Taobaofavoritesitem_Code")
    Observable<BaseModel<Object>> Taobaofavoritesitem_Code(@Field("isAes") String isAes, @Field("strEntity") String strEntity);

    @FormUrlEncoded
    @POST("/LR_WaterMark/AppData/DestroyUser")
    Observable<BaseModel<Object>> destroyUser(@Field("strEntity") String strEntity);
}
