/*
 * Shows a bottom-anchored dialog for picking a watermark template: one horizontal list holds
 * watermark categories read from the LitePal database, and a second list holds the watermarks of
 * the selected category. Checking a category calls loadWater, which rebuilds the second list, and
 * each watermark holder's callback handles the use, download, unlock and delete actions. The
 * custom category gets an extra add entry. That entry picks a photo, resizes it, uploads it, saves
 * it as a user template and inserts it into the list. When the dialog starts and location
 * permission is granted, it queries the current location and fills the shared AppConfig place name
 * and weather fields.
 */
package com.solverio.spbj.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fh.amap.api.base.AmapBaseObserver;
import com.fh.amap.api.bean.CoordinateModel;
import com.fh.amap.api.bean.WbaseModel;
import com.fh.amap.api.bean.WeatherModel;
import com.fh.amap.map.utils.FhAmapLocationManager;
import com.google.gson.Gson;
import com.green.mainlibrary.config.HttpConfig;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.holder.StringSelectDataHolder;
import com.solverio.spbj.holder.WaterAddDataHolder;
import com.solverio.spbj.holder.WaterDataHolder;
import com.syvilor.library.loading.LoadingView;
import com.syvilor.library.loading.LoadingViewImpl;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.recycleviewutils.adapter.RecyclerRadioAdapter;
import com.syvilor.library.util.BitmapUtil;
import com.ixlato.camera.utils.FileUtil;
import com.thl.waterframe.FrameApplication;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.bean.event.WaterEvent;
import com.thl.waterframe.bean.request.WaterPostModel;
import com.thl.waterframe.config.AppConfig;
import com.thl.waterframe.config.AppFileConfig;
import com.thl.waterframe.dialog.DownloadManager;
import com.thl.waterframe.http.BaseObserver;
import com.thl.waterframe.http.RetrofitHelper;
import com.thl.waterframe.utils.DeviceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Implements AMapLocationListener so that startLocation can hand a successful location result to
 * onLocationChanged.
 */
public class WaterSelectDialog extends Dialog implements View.OnClickListener, AMapLocationListener {

    /**
     * The host activity, kept for the image picker (which casts it to AppCompatActivity), the
     * loading view, the VIP center, the download manager and the location manager.
     */
    private Activity activity;
    private RecyclerView rv_water_classify, rv_water_select;
    private RecyclerAdapter mAdapter;
    private LoadingView loadingView;

    private AMapLocationClient mLocationClient;

    /**
     * The host activity's class name, attached to each WaterEvent posted from this dialog.
     */
    private String senderClass;
    /**
     * Static, so they outlive a single dialog. A later instance reselects the last checked
     * category in initData and scrolls to the last acted-on watermark in loadWater. While null, no
     * equals check matches and position 0 is used.
     */
    private static String water_id, water_class_id;

    //当前水印分类
    private WaterClassfyModel currentClassModel;

    /**
     * Records the sender class name at construction, before any view exists.
     */
    public WaterSelectDialog(Activity context) {
        super(context);
        this.activity = context;
        senderClass = context.getClass().getName();
    }

    /**
     * Redraws the current watermark holders without querying the database again. It does nothing
     * until onCreate has created the adapter.
     */
    public void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_water);
        TextView tv_tool_name = findViewById(R.id.tv_tool_name);
        tv_tool_name.setText("水印");

        findViewById(R.id.fl_tool_cancel).setOnClickListener(this);
        findViewById(R.id.fl_tool_ok).setOnClickListener(this);

        rv_water_classify = findViewById(R.id.rv_water_classify);
        rv_water_select = findViewById(R.id.rv_water_select);
        rv_water_select.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rv_water_classify.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // Created before initData runs, because the category callbacks registered there fill this
        // adapter through loadWater.
        mAdapter = new RecyclerAdapter(getContext());
        rv_water_select.setAdapter(mAdapter);

        loadingView = new LoadingViewImpl(activity);

        initData();

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        // Full width, bottom gravity, no dimming and a transparent background make the dialog sit
        // like a sheet along the bottom edge.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        Objects.requireNonNull(this.getWindow()).setGravity(Gravity.BOTTOM);
        Objects.requireNonNull(this.getWindow()).setAttributes(layoutParams);
        Objects.requireNonNull(this.getWindow()).setDimAmount(0f);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(this.getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);
    }

    /**
     * Rebuilds the category list each time it is called, ordered by the sort column ascending. It
     * then selects the category whose value equals the remembered water_class_id, or the first one
     * when none matches.
     */
    public void initData() {

        // Resets the shared date to now and recomputes the week value from it before any watermark
        // is shown.
        AppConfig.currentDate = Calendar.getInstance();
        AppConfig.initWeek();

        //加载水印分类
        RecyclerRadioAdapter mSelectAdapter = new RecyclerRadioAdapter(getContext());
        rv_water_classify.setAdapter(mSelectAdapter);

        List<WaterClassfyModel> classList = LitePal.order("sort asc").find(WaterClassfyModel.class);
        List<RecyclerDataHolder> dataList = new ArrayList<>();
        int currentPosition = 0;
        if (classList != null) {
            for (int i = 0; i < classList.size(); i++) {
                WaterClassfyModel model = classList.get(i);
                // The last matching index wins. For example, with category values A, B, C and
                // water_class_id B, position 1 is selected.
                if (model.getValue().equals(water_class_id)) {
                    currentPosition = i;
                }
                StringSelectDataHolder holder = new StringSelectDataHolder(model);
                holder.setItemCallBack(new RecycleItemCallBack<WaterClassfyModel>() {
                    @Override
                    public void onItemClick(int position, WaterClassfyModel o, int type) {
                        // A click only moves the radio selection; remembering the category and
                        // loading its watermarks happen in onItemCheck.
                        mSelectAdapter.selectPosition(position);
                    }

                    @Override
                    public void onItemCheck(int position, WaterClassfyModel model, boolean isCheck) {
                        // The id is stored even when the same category is checked again. The
                        // identity check then skips a reload for that same object. Because
                        // initData creates fresh objects, calling it again leads to a reload.
                        water_class_id = model.getValue();
                        if (currentClassModel == model) return;
                        currentClassModel = model;
                        loadWater();
                    }
                });
                dataList.add(holder);
            }
        }
        mSelectAdapter.setDataHolders(dataList);
        mSelectAdapter.selectPosition(currentPosition);

    }

    /**
     * 加载水印
     */
    private void loadWater() {
        // Fills the watermark adapter for currentClassModel, which must be set before this runs.
        List<RecyclerDataHolder> dataList = new ArrayList<>();
        List<WaterModel> waterModels;
        int currentPosition = 0;
        // The custom category is recognised by the name "我的" or by one fixed value. Precedence
        // groups the test as (name check) or (value check).
        if (currentClassModel != null &&
                (currentClassModel.getName() != null && currentClassModel.getName().equals("我的") || currentClassModel.getValue().equals("cce50979-cffe-4a74-898a-f3a288322e57"))) {
            // The add entry is inserted at index 0. upload later relies on this when it inserts
            // new templates at index 1.
            WaterAddDataHolder addDataHolder = new WaterAddDataHolder(0);
            addDataHolder.setItemCallBack(new RecycleItemCallBack() {
                @Override
                public void onItemClick(int i, Object o, int i1) {
                    // Opens a single-image picker that also offers the camera, and processes the
                    // result in onNext.
                    RxImagePicker.with().single(true).showCamera(true).showMaxNumber(true).start(((AppCompatActivity) activity))
                            .subscribe(new BaseObserver<List<Image>>() {
                                @Override
                                public void success(List<Image> list) {
                                }

                                @Override
                                public void onNext(List<Image> images) {
                                    // A cancelled or empty pick does nothing.
                                    if (images == null || images.size() == 0) {
                                        return;
                                    }
                                    String originalPath = images.get(0).path;
                                    // Builds a path in the media directory from the picked file's
                                    // path. A resized copy is written there with 600 by 600 as the
                                    // size arguments, and that copy is what gets uploaded.
                                    String outputPath = FileUtil.getNewFilePath(originalPath, AppFileConfig.getMediaFile());
                                    BitmapUtil.saveBitmapAsFile(originalPath, outputPath, 600, 600);
                                    uploadFile(outputPath);
                                }
                            });
                }

                @Override
                public void onItemCheck(int i, Object o, boolean b) {

                }
            });
            dataList.add(addDataHolder);
            // Takes enabled watermarks that belong to this category or that have ever been used
            // (use_time greater than 0), with the most recently used first. This is why the use
            // action stamps use_time.
            waterModels = LitePal.
                    where("F_EnabledMark =? and(F_ItemId =? or use_time>?)", "1", currentClassModel.getValue(), "0").
                    order("use_time desc").order("F_ModifyDate desc").find(WaterModel.class);
        } else {
            // Other categories list only their own enabled watermarks, ordered by sort code and
            // then modification date, both descending.
            waterModels = LitePal.where("F_EnabledMark =? and F_ItemId=?", "1", currentClassModel.getValue()).
                    order("F_SortCode desc").order("F_ModifyDate desc").find(WaterModel.class);
        }

        if (waterModels != null) {
            for (int i = 0; i < waterModels.size(); i++) {
                WaterModel model = waterModels.get(i);
                // Finds the index of the last acted-on template so the list can scroll to it.
                if (model.getF_TempletId().equals(water_id)) currentPosition = i;
                dataList.add(createHolder(model));
            }
        }
        mAdapter.setDataHolders(dataList);
        rv_water_select.scrollToPosition(currentPosition);
    }

    /**
     * Decides the holder's flag and lock display from the name "我的" alone, not from the fixed
     * category value checked in loadWater.
     */
    private RecyclerDataHolder createHolder(WaterModel model) {
        WaterDataHolder holder;
        if (currentClassModel.getName().equals("我的")) {
            holder = new WaterDataHolder(model, true);
            holder.setShouldNotShowLock(true);
        } else {
            holder = new WaterDataHolder(model, false);
            holder.setShouldNotShowLock(false);
        }
        holder.setItemCallBack(new RecycleItemCallBack<WaterModel>() {
            @Override
            public void onItemClick(int initPosition, WaterModel waterModel, int action) {
                // The action codes are: 0 use, 1 download, 2 unlock, -1 delete.
                Log.d("==========", "position" + initPosition);
                // Remembered before any action so that the next loadWater scrolls back to this
                // template.
                water_id = waterModel.getF_TempletId();
                switch (action) {
                    case 0://使用
                        // Sends the local template file path to the host, stamps use_time so the
                        // template sorts first in the custom category, saves the row and closes
                        // the dialog.
                        EventBus.getDefault().post(new WaterEvent(waterModel.getF_MarkFileLocalUrl(), senderClass));
                        waterModel.setUse_time(System.currentTimeMillis());
                        waterModel.update(waterModel.getId());
                        dismiss();
                        break;
                    case 1://下载
                        downLoadWaterTemplate(initPosition, waterModel);
                        break;
                    case 2://解锁，需要时打开会员中心
                        // Without user info, any template with F_NeedPay greater than 0 opens the
                        // VIP center. With user info, the VIP level also counts: F_NeedPay 1 with
                        // vip 0 opens it, and with vip 1 nothing happens.
                        boolean needVip = waterModel.getF_NeedPay() > 0;
                        if (MainApplication.userInfo != null) {
                            needVip = waterModel.getF_NeedPay() > 0 && !(MainApplication.userInfo.getVip() > 0);
                        }
                        if (needVip) {
                            VIPCenterActivity.actionStart(activity, true);
                        }
                        break;
                    case -1://删除
                        // Rows with origin 0 stay in the database and only lose their use time,
                        // which drops them from other categories' custom lists. Other rows are
                        // deleted on the server and locally.
                        if (waterModel.getF_Origin() == 0) {
                            waterModel.setUse_time(0);
                            waterModel.save();
                        } else {
                            deleteWaterModel(waterModel.getF_TempletId(), waterModel.getF_CreateUserId());
                            waterModel.delete();
                        }
                        // Removes the holder at the position reported by the callback, without
                        // requerying the database.
                        mAdapter.removeDataHolder(initPosition);
                        break;
                }
            }
        });
        return holder;
    }

    /*下载模板*/
    private void downLoadWaterTemplate(int position, WaterModel waterModel) {
        // Shows a loading view while the template file downloads, and hides it on both success and
        // error.
        loadingView.showLoading("正在下载水印模板");
        DownloadManager.DownloadResultListener downloadResultListener = new DownloadManager.DownloadResultListener() {
            @Override
            public void onSuccess(String downloadPath) {
                // Stores the downloaded file's local path on the row, so the rebuilt holder
                // reflects the new local path.
                waterModel.setF_MarkFileLocalUrl(downloadPath);
                waterModel.update(waterModel.getId());
                // Posting to the list view makes the adapter change run on the UI thread.
                rv_water_select.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.updateDataHolder(position, createHolder(waterModel));
                    }
                });
                loadingView.hideLoading();
            }

            @Override
            public void onError() {
                loadingView.hideLoading();
            }
        };
        // The file URL is HttpConfig.pintu_url followed by the template's relative file URL. The
        // file is saved into the download directory without the manager's own view.
        new DownloadManager().setActivity(activity).setIsNeedShowView(false)
                .setDownloadResultListener(downloadResultListener)
                .setTitleStr("模板下载").setUrl(HttpConfig.pintu_url + waterModel.getF_MarkFileUrl(), AppFileConfig.getDownloadFile())
                .start();
    }

    /**
     * Asks the server to remove a user template. The response is not used, and local deletion goes
     * ahead regardless.
     */
    private void deleteWaterModel(String id, String userId) {
        RetrofitHelper.getInstance().DeleteUserTemplet(id, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseModel<Object>>() {
                    @Override
                    public void success(BaseModel<Object> objectBaseModel) {
                    }
                });
    }

    /**
     * Posts the local image to the host first, so the host receives it before the network calls
     * finish. The upload then chains into upload to register the template.
     */
    private void uploadFile(String path) {
        EventBus.getDefault().post(new WaterEvent(path, senderClass));
        loadingView.showLoading("正在上传水印...");
        // If the path is empty or the file is missing, the part stays null and the request is
        // still sent with it.
        MultipartBody.Part part = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            File file = new File(path);
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file);
            part = MultipartBody.Part.createFormData("uploadFile", file.getName(), requestFile);
        }
        RetrofitHelper.getInstance().uploadFile(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseModel<Object>>() {
                    @Override
                    public void success(BaseModel<Object> objectBaseModel) {
                        // The server's info field is used as the template file reference. The
                        // category is the remembered water_class_id, and the creator is the
                        // logged-in user's id or, when nobody is logged in, a device id.
                        WaterPostModel waterPostModel = new WaterPostModel();
                        waterPostModel.setF_ItemId(water_class_id);
                        waterPostModel.setF_MarkFile(objectBaseModel.getInfo());
                        if (FrameApplication.mContext.isLogin()) {
                            waterPostModel.setF_CreateUserId(FrameApplication.mContext.mUser.getF_UserId());
                        } else {
                            waterPostModel.setF_CreateUserId(DeviceUtils.getInstance().
                                    getCustomDeviceID(activity));
                        }
                        upload(waterPostModel, path);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        loadingView.hideLoading();
                    }
                });

    }

    /**
     * Saves the post model as JSON on the server and adds the returned template locally.
     */
    private void upload(WaterPostModel string, String localUrl) {
        RetrofitHelper.getInstance().SaveUserTemplet(new Gson().toJson(string))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseModel<WaterModel>>() {
                    @Override
                    public void success(BaseModel<WaterModel> objectBaseModel) {
                        // The server's template gets the local file path and a fresh use time
                        // before it is stored. It is then inserted at index 1, right after the add
                        // entry.
                        WaterModel result = objectBaseModel.getData();
                        result.setF_MarkFileLocalUrl(localUrl);
                        result.setUse_time(System.currentTimeMillis());
                        result.save();
                        mAdapter.addDataHolder(createHolder(result), 1);
                    }
                });
    }

    /**
     * Both toolbar buttons, cancel and OK, simply close the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * 启动定位
     */
    @Override
    public void onStart() {
        super.onStart();
        // Location lookup only starts after the location permission group is granted. A denial
        // leaves the place and weather fields unchanged.
        PermissionUtils.permission("LOCATION").
                callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        startLocation();
                    }

                    @Override
                    public void onDenied() {
                    }
                }).request();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tears down the shared location manager instance when the dialog stops.
        FhAmapLocationManager.getInstance(activity).destory();
    }

    /**
     * Forwards a successful location result to onLocationChanged. Error code 12 gets a prompt to
     * enable location services, and any other error shows its own message.
     */
    private void startLocation() {
        FhAmapLocationManager.getInstance(getContext()).queryCurrentLocation(new FhAmapLocationManager.OnResultCallBack() {
            @Override
            public void onSucceed(AMapLocation location) {
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    onLocationChanged(location);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                if (errorCode == 12) {
                    ToastUtils.showShort("请在设置中打开定位服务开关");
                } else {
                    ToastUtils.showShort(errorInfo);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Fills the place name only while it is empty, so the first successful fix is kept.
            // The fallback order is AOI name, then POI name, then street plus street number, then
            // district, then address, then a coordinate lookup.
            if (amapLocation.getErrorCode() == 0 && TextUtils.isEmpty(AppConfig.locationStr)) {
                if (!TextUtils.isEmpty(amapLocation.getAoiName())) {
                    AppConfig.locationStr = amapLocation.getAoiName();
                } else if (!TextUtils.isEmpty(amapLocation.getPoiName())) {
                    AppConfig.locationStr = amapLocation.getPoiName();
                } else if (!TextUtils.isEmpty(amapLocation.getStreet() + amapLocation.getStreetNum())) {
                    AppConfig.locationStr = amapLocation.getStreet() + amapLocation.getStreetNum();
                } else if (!TextUtils.isEmpty(amapLocation.getDistrict())) {
                    AppConfig.locationStr = amapLocation.getDistrict();
                } else {
                    AppConfig.locationStr = amapLocation.getAddress();
                    if (TextUtils.isEmpty(AppConfig.locationStr)) {
                        AppConfig.locationStr = FhAmapLocationManager.getInstance(activity).
                                getAddress(amapLocation.getLatitude(), amapLocation.getLongitude());
                    }
                }
                // Uses the area code directly for weather when present. Otherwise it first
                // resolves the code from the coordinates.
                if (!TextUtils.isEmpty(amapLocation.getAdCode())) {
                    getWeather(amapLocation.getAdCode());
                } else {
                    getWeather(amapLocation);
                }
            }
        }
    }

    //经过解析得到当前地址
    private void getWeather(Location amapLocation) {
        FhAmapLocationManager.getInstance(getContext()).coordinate(amapLocation, new AmapBaseObserver<CoordinateModel>() {
            @Override
            public void onNext(CoordinateModel coordinateModel) {
                if (coordinateModel != null) {
                    if (coordinateModel != null && coordinateModel.getRegeocode() != null && coordinateModel.getRegeocode().getAddressComponent() != null) {
                        getWeather(coordinateModel.getRegeocode().getAddressComponent().getAdcode());
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Stores the weather text and temperature of the first live weather record in AppConfig.
     * Missing records and errors leave the old values in place.
     */
    private void getWeather(String adCode) {
        FhAmapLocationManager.getInstance(getContext()).weatherBaseInfo(adCode, new AmapBaseObserver<WeatherModel>() {
            @Override
            public void onNext(WeatherModel weatherModel) {
                if (weatherModel != null) {
                    List<WbaseModel> weatherBases = weatherModel.getLives();
                    if (weatherBases != null && weatherBases.size() > 0) {
                        AppConfig.weatherStr = weatherBases.get(0).getWeather();
                        AppConfig.temp = weatherBases.get(0).getTemperature();
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
