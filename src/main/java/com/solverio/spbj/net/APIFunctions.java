/*
 * Retrofit declaration of the backend calls, where each method maps one HTTP endpoint to an RxJava
 * Observable that issues a new request per subscription. Apart from the advert list, every call is
 * a POST whose body is a ContentRequestBean. Each response is decoded into BaseEntity, with the
 * type argument setting how its data field is parsed. The videoedit paths are relative, so
 * Retrofit resolves them against the base URL of the instance that creates this interface.
 */
package com.solverio.spbj.net;

import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.ContentRequestBean;
import com.solverio.spbj.bean.response.ConfigCsdSerVo;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;
import com.solverio.spbj.bean.response.ConfigShareVo;
import com.solverio.spbj.bean.response.GoodsInfoCliVo;
import com.solverio.spbj.bean.response.OrderVo;
import com.solverio.spbj.bean.response.SuggestVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.bean.response.VideoModelTypeVo;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIFunctions {

    /**
     * Logout, login, user info, account cancel and appStart all decode their data as UserVo.
     */
    @POST("videoedit/personal/quit")
    Observable<BaseEntity<UserVo>> quitLogin(@Body ContentRequestBean requestBean);

    @POST("videoedit/personal/login")
    Observable<BaseEntity<UserVo>> login(@Body ContentRequestBean requestBean);

    @POST("videoedit/personal/getUserInfo")
    Observable<BaseEntity<UserVo>> getUserInfo(@Body ContentRequestBean requestBean);

    @POST("videoedit/personal/cancel")
    Observable<BaseEntity<UserVo>> cancelAccount(@Body ContentRequestBean requestBean);

    @POST("videoedit/common/appStart")
    Observable<BaseEntity<UserVo>> appStart(@Body ContentRequestBean requestBean);

    /**
     * Typed as Object, so no model class is bound to the data field; the same holds for the
     * package status and video link calls below.
     */
    @POST("videoedit/personal/bind")
    Observable<BaseEntity<Object>> bandLogin(@Body ContentRequestBean requestBean);

    @POST("videoedit/leavingMessage/addLeavingMessage")
    Observable<BaseEntity<SuggestVo>> suggestion(@Body ContentRequestBean requestBean);

    @POST("videoedit/common/getCsdInfog")
    Observable<BaseEntity<List<ConfigCsdSerVo>>> getServerQQ(@Body ContentRequestBean requestBean);

    @POST("videoedit/common/getShare")
    Observable<BaseEntity<ConfigShareVo>> getShare(@Body ContentRequestBean requestBean);

    @POST("videoedit/common/packageStatus")
    Observable<BaseEntity<Object>> getPackageStatus(@Body ContentRequestBean requestBean);

    @POST("videoedit/common/packageUpdateStatus")
    Observable<BaseEntity<ConfigPackageUpdateVo>> getPackageUpdateStatus(@Body ContentRequestBean requestBean);

    @POST("videoedit/common/getVipInfo")
    Observable<BaseEntity<List<GoodsInfoCliVo>>> getVipInfo(@Body ContentRequestBean requestBean);

    /**
     * Shares the createOrder endpoint with payForVipWithAli. Only the declared data type differs:
     * this call parses data as OrderVo, while the other leaves it as Object.
     */
    @POST("videoedit/personal/createOrder")
    Observable<BaseEntity<OrderVo>> payForVipWithWX(@Body ContentRequestBean requestBean);

    @POST("videoedit/personal/createOrder")
    Observable<BaseEntity<Object>> payForVipWithAli(@Body ContentRequestBean requestBean);

    @POST("videoedit/common/checkRemoveWatermarkAvailable")
    Observable<BaseEntity<Object>> isProcessVideoLink(@Body ContentRequestBean requestBean);

    @POST("videoedit/process/filter")
    Observable<BaseEntity<Object>> processVideoLink(@Body ContentRequestBean requestBean);

    @POST("videoedit/process/checkfilter")
    Observable<BaseEntity<Object>> getVideoLinkProcessResult(@Body ContentRequestBean requestBean);

    @POST("videoedit/videoTemplate/templateTypeList")
    Observable<BaseEntity<List<VideoModelTypeVo>>> getTemplateTypeList(@Body ContentRequestBean requestBean);

    /**
     * getTemplateList, getHotTemplateList and getUserCollections share VideoModelVo, so one
     * response model serves all three lists.
     */
    @POST("videoedit/videoTemplate/templateList")
    Observable<BaseEntity<VideoModelVo>> getTemplateList(@Body ContentRequestBean requestBean);

    @POST("videoedit/videoTemplate/hotTemplateList")
    Observable<BaseEntity<VideoModelVo>> getHotTemplateList(@Body ContentRequestBean requestBean);

    @POST("videoedit/videoTemplate/collect")
    Observable<BaseEntity<Boolean>> addCollection(@Body ContentRequestBean requestBean);

    @POST("videoedit/videoTemplate/collectionDelete")
    Observable<BaseEntity<Boolean>> deleteCollection(@Body ContentRequestBean requestBean);

    @POST("videoedit/videoTemplate/userCollections")
    Observable<BaseEntity<VideoModelVo>> getUserCollections(@Body ContentRequestBean requestBean);

    @POST("videoedit/achievement/getBackgroundImageType")
    Observable<BaseEntity<List<String>>> getAchievementCardSort(@Body ContentRequestBean requestBean);


    /**
     * Unlike the other calls, this one is a GET with query parameters and no body. Its path starts
     * with a slash, which Retrofit resolves from the host root of the base URL, dropping any path
     * segment the base URL carries.
     */
    @GET("/LR_WaterMark/AppData/GetAllAdList")
    Observable<BaseEntity<List<AdvertModel>>> updateAdvert(@Query("appName") String appName, @Query("versionCode") int versionCode, @Query("channel") String channel);
}
