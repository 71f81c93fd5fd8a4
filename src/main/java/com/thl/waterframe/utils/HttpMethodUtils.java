/*
 * Wraps the app's network calls in static helpers. Each helper builds a request through the
 * RetrofitHelper singleton, runs it on the RxJava io scheduler and delivers the result on the
 * Android main thread. Most requests identify the app by the package name and version code read
 * from FrameApplication.mContext, and identify the user by mUser when isLogin reports a session.
 * The two update methods sync the template and category tables in the LitePal database
 * incrementally, using the newest stored F_ModifyDate as the cutoff for fetching added and deleted
 * templates. The other helpers report a click, check for an app update, fetch a favorites list and
 * close the user's account after a confirmation dialog.
 */
package com.thl.waterframe.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.thl.framework.event.LoginEvent;
import com.thl.utils.PackageUtil;
import com.thl.waterframe.FrameApplication;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.bean.request.ClickRateModel;
import com.thl.waterframe.http.BaseObserver;
import com.thl.waterframe.http.RetrofitHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * HttpMethodUtils 接口请求类
 */
public class HttpMethodUtils {
    /**
     * 拼图模板列表
     */
    public static void GetPintuDetailList(BaseObserver<BaseModel<List<WaterModel>>> observer){
        // The caller supplies the observer, so success and failure handling for this list lives
        // with the caller; only the package name and version code go into the request.
        RetrofitHelper.getInstance().GetPintuDetailList(PackageUtil.getPackageName(FrameApplication.mContext),PackageUtil.getVersionCode(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Keeps the local template and category tables in step with the server for this app package.
     * It fires all its requests at once and returns immediately, and nothing orders their
     * callbacks relative to each other.
     */
    public static void updateWaterApp(){
        // The most recently modified stored template marks how far the local copy is up to date.
        // When the table is empty, a fixed early date string is sent instead, so the cutoff lies
        // before any template's modify date.
        WaterModel waterModelModel = LitePal.order("F_ModifyDate desc").findFirst(WaterModel.class);
        //APP所有模板
        RetrofitHelper.getInstance().GetDetailListByItemIdAllApp(waterModelModel==null?"1990-01-01":waterModelModel.getF_ModifyDate(),PackageUtil.getPackageName(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<List<WaterModel>>>() {

                    @Override
                    public void success(BaseModel<List<WaterModel>> listBaseModel) {
                        // Each returned template is saved one by one; a null data list means there
                        // is nothing to add.
                        if (listBaseModel.getData()!=null){
                            for (WaterModel waterModel:listBaseModel.getData()){
                                waterModel.save();
                            }
                        }
                    }
                });
        //删除APP要删除的模板
        RetrofitHelper.getInstance().GetDeleteDetailListByItemIdApp(waterModelModel!=null?waterModelModel.getF_ModifyDate():"1990-01-01",PackageUtil.getPackageName(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<List<WaterModel>>>() {
                    @Override
                    public void success(BaseModel<List<WaterModel>> listBaseModel) {
                        if (listBaseModel.getData()!=null){
                            for (WaterModel waterModel:listBaseModel.getData()){
                                // The server entries only identify templates to remove. The local
                                // row is looked up by F_TempletId and deleted if present, so ids
                                // that were never stored locally are skipped.
                                WaterModel model = LitePal.where("F_TempletId = ?",waterModel.getF_TempletId()).findFirst(WaterModel.class);
                                if (model!=null){
                                    model.delete();
                                }
                            }
                        }
                    }
                });
        //分类
        RetrofitHelper.getInstance().GetWM_CategoryListByApp(PackageUtil.getPackageName(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<List<WaterClassfyModel>>>() {

                    @Override
                    public void success(BaseModel<List<WaterClassfyModel>> listBaseModel) {
                        // The category table is cleared and refilled, so after this callback it
                        // holds exactly the list from this response.
                        LitePal.deleteAll(WaterClassfyModel.class);
                        LitePal.saveAll(listBaseModel.getData());
                    }
                });
        //我的模板
        if (!FrameApplication.mContext.isLogin()){
            // The shared template and category requests above are already under way, so logged-out
            // users still get them; returning here skips only the request for the user's own
            // templates.
            return;
        }
        // This line is reached only after isLogin passed, which is why mUser is dereferenced
        // without a null check. The returned personal templates are saved into the same WaterModel
        // table as the shared ones.
        RetrofitHelper.getInstance().GetMyDetailListByItemId("", FrameApplication.mContext.mUser.getF_UserId(),"",PackageUtil.getVersionCode(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<List<WaterModel>>>() {

                    @Override
                    public void success(BaseModel<List<WaterModel>> listBaseModel) {
                        if (listBaseModel.getData()!=null){
                            for (WaterModel waterModel:listBaseModel.getData()){
                                waterModel.save();
                            }
                        }
                    }
                });
    }

    /**
     * Performs the same sync as updateWaterApp, but through endpoints that also receive the
     * version code with the template, deletion and category requests.
     */
    public static void updateWater(){
        WaterModel waterModelModel = LitePal.order("F_ModifyDate desc").findFirst(WaterModel.class);
        //所有模板
        RetrofitHelper.getInstance().GetDetailListByItemIdAll(waterModelModel==null?"1990-01-01":waterModelModel.getF_ModifyDate(),PackageUtil.getPackageName(FrameApplication.mContext),PackageUtil.getVersionCode(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<List<WaterModel>>>() {

                    @Override
                    public void success(BaseModel<List<WaterModel>> listBaseModel) {
                        if (listBaseModel.getData()!=null){
                            for (WaterModel waterModel:listBaseModel.getData()){
                                // Each save is wrapped so that one failing row is logged and
                                // skipped instead of aborting the loop, which leaves the remaining
                                // rows stored.
                                try {
                                    waterModel.save();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
        //删除要删除的模板
        RetrofitHelper.getInstance().GetDeleteDetailListByItemId(waterModelModel!=null?waterModelModel.getF_ModifyDate():"1990-01-01",PackageUtil.getPackageName(FrameApplication.mContext),PackageUtil.getVersionCode(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<List<WaterModel>>>() {
                    @Override
                    public void success(BaseModel<List<WaterModel>> listBaseModel) {
                        if (listBaseModel.getData()!=null){
                            for (WaterModel waterModel:listBaseModel.getData()){
                                WaterModel model = LitePal.where("F_TempletId = ?",waterModel.getF_TempletId()).findFirst(WaterModel.class);
                                if (model!=null){
                                    model.delete();
                                }
                            }
                        }
                    }
                });
        //分类
        RetrofitHelper.getInstance().GetWM_CategoryList(PackageUtil.getPackageName(FrameApplication.mContext),PackageUtil.getVersionCode(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<List<WaterClassfyModel>>>() {

                    @Override
                    public void success(BaseModel<List<WaterClassfyModel>> listBaseModel) {
                        // A null data list leaves the stored categories as they are instead of
                        // clearing the table.
                        if (listBaseModel.getData()==null){
                            return;
                        }
                        LitePal.deleteAll(WaterClassfyModel.class);
                        LitePal.saveAll(listBaseModel.getData());
                    }
                });
        //我的模板
        if (!FrameApplication.mContext.isLogin()){
            return;
        }
        // The request for personal templates sends empty strings as its first and third arguments;
        // only the user id and the version code vary.
        RetrofitHelper.getInstance().GetMyDetailListByItemId("", FrameApplication.mContext.mUser.getF_UserId(),"",PackageUtil.getVersionCode(FrameApplication.mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<List<WaterModel>>>() {

                    @Override
                    public void success(BaseModel<List<WaterModel>> listBaseModel) {
                        if (listBaseModel.getData()!=null){
                            for (WaterModel waterModel:listBaseModel.getData()){
                                waterModel.save();
                            }
                        }
                    }
                });
    }

    /**
     * 点击
     */
    public static void clickRate(String F_InfoId,String F_Info1){
        // Builds the click report that is sent as JSON. The reporter id is the user id when a
        // session exists and otherwise a device id from DeviceUtils, so anonymous clicks are still
        // attributed to one device.
        ClickRateModel model = new ClickRateModel();
        if (FrameApplication.mContext.isLogin()){
            model.setF_CreateUserId(FrameApplication.mContext.mUser.getF_UserId());
        }else{
            model.setF_CreateUserId(DeviceUtils.getInstance().getCustomDeviceID(FrameApplication.mContext));
        }
        model.setF_AppName(PackageUtil.getPackageName(FrameApplication.mContext));
        model.setF_VersionCode(PackageUtil.getVersionCode(FrameApplication.mContext));
        model.setF_InfoId(F_InfoId);
        model.setF_Info1(F_Info1);
        // The channel name is read through PackageUtil with the same key string that checkVersion
        // passes.
        model.setF_Channel(PackageUtil.getChannelName(FrameApplication.mContext, "UMENG_CHANNEL"));
        RetrofitHelper.getInstance().InfoView(new Gson().toJson(model))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<Object>>() {
                    // The report is fire-and-forget: a successful response is ignored and nothing
                    // is returned to the caller.
                    @Override
                    public void success(BaseModel<Object> objectBaseModel) {
                        // 不处理结果
                    }
                });

    }

    /**
     * 检查版本更新
     * @param act 当前调用检查版本更新的activity
     * @param observer
     */
    public static void checkVersion(Activity act, BaseObserver observer){
        // The package name and channel are read from the given activity instead of the application
        // context, and the caller's observer receives the update result on the main thread.
        RetrofitHelper.getInstance().GetAppUpdate(PackageUtil.getPackageName(act),PackageUtil.getChannelName(act, "UMENG_CHANNEL"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Sends a paged favorites request. pageSize and pageNo go straight into the JSON body
     * alongside a fixed Unid of android, and the caller's observer receives the raw result.
     */
    public static void Taobaofavoritesitem_Code(String appKey,String secret,String adzoneId,String favoritesId,int pageSize,int pageNo,BaseObserver observer){
        JSONObject json = new JSONObject();
        try {
            json.put("Unid","android");
            json.put("Appkey",appKey);
            json.put("Secret",secret);
            json.put("AdzoneId",adzoneId);
            json.put("FavoritesId",favoritesId);
            json.put("PageSize",pageSize);
            json.put("PageNo",pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AESEncrypUtil.Encrypt(json.toString(),"YOUR_AES_KEY_16B");
        RetrofitHelper.getInstance().Taobaofavoritesitem_Code("0",json.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Closes the current account on the server. It expects mUser to be set, because the user id is
     * read without any login check.
     */
    public static void destroyUser(){
        JSONObject json = new JSONObject();
        try {
            json.put("F_UserId", FrameApplication.mContext.mUser.getF_UserId());
            json.put("F_AppName", PackageUtil.getPackageName(FrameApplication.mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON holding the user id and app name is AES encrypted with the fixed key string,
        // and the returned text becomes the single request parameter.
        String base64Key = AESEncrypUtil.Encrypt(json.toString(),"YOUR_AES_KEY_16B");
        RetrofitHelper.getInstance().destroyUser(base64Key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseModel<Object>>() {
                    @Override
                    public void success(BaseModel<Object> objectBaseModel) {
                        // The local session is cleared before LoginEvent(false) is posted, so
                        // EventBus subscribers reacting to the event already see the logged-out
                        // state. Both steps run only inside success.
                        FrameApplication.mContext.setLoginOut();
                        EventBus.getDefault().post(new LoginEvent(false));
                    }
                });
    }

    /**
     * Asks for confirmation before calling destroyUser(). The dialog cannot be cancelled with back
     * or an outside tap, so the user must pick yes or no, and no just closes it without sending
     * anything.
     */
    public static void destroyUser(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否确认注销？（注销账户后所有数据都将删除）");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                destroyUser();
            }
        });
        builder.setNegativeButton("否",null);
        builder.setCancelable(false);
        builder.show();
    }
}
