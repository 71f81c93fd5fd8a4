package com.ixlato.camera.network;

import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.bean.WaterModel;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 水印相关接口
 */

public interface WatermarkAPI {

    /**
     * 获取所有水印列表
     *
     * @param lastTime 最后更新的时间
     * @param itemId   水印类型
     */
    @GET("/LR_WaterMark/AppData/GetDetailListByItemIdAll")
    Observable<BaseModel<List<WaterModel>>> GetDetailListByItemIdAll(@Query("lastTime") String lastTime, @Query("itemId") String itemId);

    /**
     * 获取涂鸦水印列表
     */
    @GET("/LR_WaterMark/AppData/GetTuyaDetailList")
    Observable<BaseModel<List<WaterModel>>> GetTuyaDetailList();

    /**
     * 获取拼图水印列表
     */
    @GET("/LR_WaterMark/AppData/GetPintuDetailList")
    Observable<BaseModel<List<WaterModel>>> GetPintuDetailList();

    /**
     * 获取文字水印列表
     */
    @GET("/LR_WaterMark/AppData/GetWenZiDetailList")
    Observable<BaseModel<List<WaterModel>>> GetWenZiDetailList();


    /**
     * 获取我的列表
     *
     * @param lastTime 最后更新的时间
     * @param userId   用户id
     * @param itemId   水印分类id
     */
    @GET("/LR_WaterMark/AppData/GetMyDetailListByItemId")
    Observable<BaseModel<List<WaterModel>>> GetMyDetailListByItemId(@Query("lastTime") String lastTime, @Query("userId") String userId, @Query("itemId") String itemId);

    /**
     * 删除用户的模板
     */
    @GET("/LR_WaterMark/AppData/DeleteUserTemplet")
    Observable<ResponseBody> DeleteUserTemplet(@Query("templetId") String templetId, @Query("userId") String userId);

    /**
     * 获取已经删除的列表
     */
    @GET("/LR_WaterMark/AppData/GetDeleteDetailListByItemId")
    Observable<BaseModel<List<WaterModel>>> GetDeleteDetailListByItemId(@Query("itemId") String itemId);

    /**
     * 获取已经删除的列表（app）
     */
    @GET("/LR_WaterMark/AppData/GetDeleteDetailListByItemIdApp")
    Observable<BaseModel<List<WaterModel>>> GetDeleteDetailListByItemIdApp(@Query("itemId") String itemId);

    /**
     *  文件下载，使用完整地址 @Url
     */

    @Streaming
    @GET
    Observable<ResponseBody> downloadWaterMark(@Url String url);
}
