/*
 * Stamps watermark cells onto a photo for the screens built on it. It asks for location
 * permission, gets a location fix, turns it into a place text and, through a region code, into a
 * live weather and temperature. It then fills a group of cells with those values plus the date,
 * time and weekday, and hands the group to the PhotoEditor. Location, weather and temperature
 * texts are cached in static AppConfig fields and copied into this activity's fields. initUIData
 * must run before getWeek, the pickers or updateCellGroup, because they read currentDate.
 * usePhotoEditor must run before the seek bar moves or a group is added, because mPhotoEditor is
 * used there without a null check.
 */
package com.solverio.spbj.app.base;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fh.amap.api.base.AmapBaseObserver;
import com.fh.amap.api.bean.CoordinateModel;
import com.fh.amap.api.bean.WbaseModel;
import com.fh.amap.api.bean.WeatherModel;
import com.fh.amap.map.utils.FhAmapLocationManager;
import com.green.mainlibrary.app.BaseActivity;
import com.syvilor.library.dialog.PropertyConfig;
import com.syvilor.library.dialog.WaterMarkEditDialog;
import com.syvilor.library.photoEdit.OnPhotoEditorListener;
import com.syvilor.library.photoEdit.PhotoEditor;
import com.syvilor.library.melbebex.cell.CellCircleText;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellWXB;
import com.syvilor.library.melbebex.cell.CellWeather;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.util.BitmapUtil;
import com.syvilor.library.util.StringFormatUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.solverio.spbj.R;
import com.thl.waterframe.config.AppConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Calendar;
import java.util.List;

public abstract class BaseWaterMarkerActivity extends BaseActivity {
    private static final String TAG = "BaseWaterMarkerActivity";
    protected PhotoEditor mPhotoEditor;
    protected AppCompatSeekBar mSeekBar;
    protected View mSeekBarRoot;

    /**
     * Set once in initUIData from currentDate; the date picker later moves currentDate without
     * recomputing this text.
     */
    protected String weekdayStr;
    protected Calendar currentDate;
    protected String weatherStr;
    protected String temp;
    /**
     * Weather names from R.array.weather_list; the position of the first name contained in
     * weatherStr selects the icon file, e.g. position 3 loads the style folder plus "3.png".
     */
    protected String[] weathers;
    /**
     * Copies of the AppConfig texts; an empty value makes updateCellGroup show a failure text
     * instead.
     */
    protected String locationStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Requested in initView; subclasses can override it to ask for more permissions than fine and
     * coarse location.
     */
    protected String[] initPermissionList(){
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    protected void initView() {
        RxPermissions rxPermissions = new RxPermissions(mContext);
        // RxPermissions emits true only when every requested permission is granted; errors from
        // the request are swallowed by the empty consumer.
        addDisposable(rxPermissions.request(initPermissionList())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        //已授权
                        setLocation();
                    } else {
                        //未授权
                        LogUtils.eTag(TAG, "未授权，无法定位！");
                    }
                }, throwable -> {
                }));
        // Runs without waiting for the RxPermissions answer; setLocation asks through
        // PermissionUtils on its own and starts locating only once that is granted.
        setLocation();
    }

    protected void initUIData(){
        Log.d(TAG,"run here");
        // currentDate starts at the current moment and must exist before getWeek, which reads it
        // on the next line.
        currentDate = Calendar.getInstance();
        weekdayStr = getWeek();
        weathers = getResources().getStringArray(R.array.weather_list);
        if(mSeekBar!=null){
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d("waterTranslate","progress :"+progress);
                    // Progress maps linearly to opacity, e.g. progress 40 on a bar with max 100
                    // gives alpha 0.4; setSeekProgress does the reverse.
                    float alpha = (float) progress / seekBar.getMax();
                    mPhotoEditor.updateAlpha(alpha);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared location manager instance that startLocation and the weather lookups
        // use.
        FhAmapLocationManager.getInstance(this).destory();
    }


    private void startLocation() {
        FhAmapLocationManager.getInstance(this).queryCurrentLocation(new FhAmapLocationManager.OnResultCallBack() {
            @Override
            public void onSucceed(AMapLocation aMapLocation) {
                // Only a fix with error code 0 is passed on; any other successful callback is
                // dropped.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0){
                    onLocationChanged(aMapLocation);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Code 12 is answered with a fixed hint to switch on the location service in
                // settings; any other code shows the message supplied by the manager.
                if (errorCode == 12) {
                    ToastUtils.showShort("请在设置中打开定位服务开关");
                } else {
                    ToastUtils.showShort(errorMsg);
                }
            }
        });
    }


    /**
     * 缓存修改的内容
     *
     * @param aMapLocation the a map location
     */
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // The location text is filled only once per process: once AppConfig.locationStr
                // holds a value, later fixes neither change it nor fetch weather again; this
                // activity then copies the texts an earlier screen filled.
                if(TextUtils.isEmpty(AppConfig.locationStr)) {
                    // Place text falls back in order: AOI name, POI name, street plus number,
                    // district, full address, and finally a lookup by latitude and longitude
                    // through the manager.
                    if (!TextUtils.isEmpty(aMapLocation.getAoiName())) {
                        AppConfig.locationStr = aMapLocation.getAoiName();
                    } else if (!TextUtils.isEmpty(aMapLocation.getPoiName())) {
                        AppConfig.locationStr = aMapLocation.getPoiName();
                    } else if (!TextUtils.isEmpty((aMapLocation.getStreet() + aMapLocation.getStreetNum()))) {
                        AppConfig.locationStr = aMapLocation.getStreet() + aMapLocation.getStreetNum();
                    } else if (!TextUtils.isEmpty(aMapLocation.getDistrict())) {
                        AppConfig.locationStr = aMapLocation.getDistrict();
                    } else {
                        AppConfig.locationStr = aMapLocation.getAddress();
                        if (TextUtils.isEmpty(AppConfig.locationStr)) {
                            AppConfig.locationStr = FhAmapLocationManager.getInstance(getApplicationContext()).getAddress(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        }
                    }
                    // With a region code on the fix, weather is fetched directly; without one, the
                    // coordinates are first converted to a code.
                    if (!TextUtils.isEmpty(aMapLocation.getAdCode())) {
                        getWeather(aMapLocation.getAdCode());
                    } else {
                        getWeather(aMapLocation);
                    }
                }
                // The copy to the field runs right away, but on the first fix weatherStr and temp
                // arrive later through the weather callback, so cells built before that show the
                // failure texts.
                locationStr = AppConfig.locationStr;
                weatherStr = AppConfig.weatherStr;
                temp = AppConfig.temp;
            }
        }
    }
    /**
     * 经纬度转换城市code
     *
     * @param aMapLocation 定位
     */
    private void getWeather(Location aMapLocation) {
        // Converts the coordinates to a region code, then chains into getWeather(String); a reply
        // lacking regeocode or address component ends without weather, and errors are dropped.
        FhAmapLocationManager.getInstance(this).coordinate(aMapLocation, new AmapBaseObserver<CoordinateModel>() {
            @Override
            public void onNext(CoordinateModel t) {
                if (t != null && t.getRegeocode() != null && t.getRegeocode().getAddressComponent() != null) {
                    String code = t.getRegeocode().getAddressComponent().getAdcode();
                    getWeather(code);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 天气
     *
     * @param adCode 城市区划参数
     */
    private void getWeather(String adCode) {
        // Only the first entry of the lives list is used; its weather and temperature go to both
        // AppConfig and the fields, while an empty list or an error leaves earlier values in
        // place.
        FhAmapLocationManager.getInstance(this).weatherBaseInfo(adCode, new AmapBaseObserver<WeatherModel>() {
            @Override
            public void onNext(WeatherModel t) {
                if (t != null) {
                    List<WbaseModel> weathers = t.getLives();
                    if (weathers != null && weathers.size() > 0){
                        AppConfig.weatherStr = weathers.get(0).getWeather();
                        AppConfig.temp = weathers.get(0).getTemperature();
                        weatherStr = AppConfig.weatherStr;
                        temp = AppConfig.temp;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Requests the LOCATION permission group and calls startLocation only when it is granted;
     * denial does nothing.
     */
    protected void setLocation(){
        //开启定位
        PermissionUtils.permission("LOCATION")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        startLocation();
                    }

                    @Override
                    public void onDenied() {
                    }
                })
                .request();
    }

    public String getWeek() {    //由于Calendar.DAY_OF_WEEK返回的是int类型,用此方法转换成字符型返回

        int weekDay = currentDate.get(Calendar.DAY_OF_WEEK);

        // Calendar numbers days from 1 for Sunday to 7 for Saturday, e.g. a Wednesday gives 4 and
        // so 星期三.
        switch (weekDay) {
            case 1:
                return "星期日";
            case 2:
                return "星期一";
            case 3:
                return "星期二";
            case 4:
                return "星期三";
            case 5:
                return "星期四";
            case 6:
                return "星期五";
            case 7:
                return "星期六";
            default:
                return "";

        }
    }
    /**
     * Opens a date picker seeded from currentDate; confirming changes only year, month and day, so
     * the chosen time of day stays, then rewrites the cell and pushes it back to the editor for
     * the given view.
     */
    private void selectDate(View view, CellText cellText) {
        DatePickerDialog dialog = new DatePickerDialog(this, (datePicker, i, i1, i2) -> {

            currentDate.set(Calendar.YEAR, i);
            // The picker's month is zero-based like Calendar.MONTH, so it is stored without
            // adjustment.
            currentDate.set(Calendar.MONTH, i1);
            currentDate.set(Calendar.DAY_OF_MONTH, i2);
            cellText.setContent(StringFormatUtils.getTimeFromMS(currentDate.getTimeInMillis(), StringFormatUtils.dateFormat));
            mPhotoEditor.editCellView(view, cellText);

        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void selectTime(View view, CellText cellText) {
        // A 24-hour time picker; confirming sets only hour and minute on currentDate, keeping the
        // date.
        TimePickerDialog dialog = new TimePickerDialog(this, (timePicker, i, i1) -> {

            currentDate.set(Calendar.HOUR_OF_DAY, i);
            currentDate.set(Calendar.MINUTE, i1);

            cellText.setContent(StringFormatUtils.getTimeFromMS(currentDate.getTimeInMillis(), StringFormatUtils.timeFormat));
            mPhotoEditor.editCellView(view, cellText);
        }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), true);
        dialog.show();
    }
    /**
     * Creates the editor inside the given container and routes its alpha, edit and check events to
     * the seek bar and the edit dialog.
     */
    protected void usePhotoEditor(RelativeLayout flContainer){
        mPhotoEditor = new PhotoEditor(this, flContainer);
        mPhotoEditor.setPhotoEditorListener(new OnPhotoEditorListener() {
            @Override
            public void onAlphaSeek(float alpha) {
                setSeekBarProgress(alpha);
            }

            @Override
            public void onEditWater(View view, CellGroup cellGroup) {
                // Editing replaces the whole group: on confirm the old group is deleted from the
                // editor and the newly built group added.
                WaterMarkEditDialog dialog = new WaterMarkEditDialog(mContext,cellGroup);
                dialog.show();
                showOrHideSeekBar(View.VISIBLE);
                dialog.setOnWaterMarkEditListener(newGroup -> {
                    mPhotoEditor.deleteWater(cellGroup);
                    mPhotoEditor.addWater(newGroup);
                });
            }

            @Override
            public void onCheckedWater(boolean isChecked) {
                showOrHideSeekBar(isChecked?View.VISIBLE:View.GONE);
            }
        });
    }
    /**
     * Fills each child cell from the current fields and stored properties, then adds the whole
     * group to the editor. Text cells have their font style cleared first; circle text cells take
     * the CellCircleText_Info property and skip the type switch.
     */
    protected void updateCellGroup(CellGroup cellGroup){
        for (MarkCell cell : cellGroup.getChildrenCell()) {
            if (cell instanceof CellText) {
                CellText cellText = (CellText) cell;
                cellText.setFontStyle("");
                if (cellText instanceof CellCircleText) {
                    cellText.setContent(PropertyConfig.getAppConfig(this).getProperty("CellCircleText_Info"));
                    continue;
                }
                // 1 位置, 2 时间, 3 日期, 4 星期, 5 天气, 6 温度, 7-10 信息栏
                switch (cellText.getType()) {
                    case 1:
                        if (TextUtils.isEmpty(locationStr)) {
                            cellText.setContent("获取位置失败\n请检查是否打开gps,或者重新添加");
                        } else {
                            cellText.setContent(locationStr);
                        }
                        break;
                    case 2:
                        // Time and date come from currentDate, so a change made through the
                        // pickers shows in groups built afterwards.
                        cellText.setContent(StringFormatUtils.getTimeFromMS(currentDate.getTimeInMillis(), StringFormatUtils.timeFormat));
                        break;
                    case 3:
                        cellText.setContent(StringFormatUtils.getTimeFromMS(currentDate.getTimeInMillis(), StringFormatUtils.dateFormat));
                        break;
                    case 4:
                        cellText.setContent(weekdayStr);
                        break;
                    case 5:
                        if (TextUtils.isEmpty(weatherStr)) {
                            cellText.setContent("天气错误");
                        } else {
                            cellText.setContent(weatherStr);
                        }
                        break;
                    case 6:
                        if (TextUtils.isEmpty(temp)) {
                            cellText.setContent("获取温度失败，请检查网络");
                        } else {
                            cellText.setContent(temp + "°C");
                        }
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        // Types 7 to 10 read entries 1 to 4 of the comma-separated CellWXB_Info
                        // property, e.g. info "a,b,c,d,e" and type 8 give "c".
                        String infoStr = PropertyConfig.getAppConfig(this).getProperty("CellWXB_Info");
                        if (!TextUtils.isEmpty(infoStr)) {
                            String[] texts = infoStr.split(",");
                            for (int i = 0; i < texts.length; i++) {
                                cellText.setContent(texts[cellText.getType() - 6]);
                            }
                        }
                        break;
                }


            } else if (cell instanceof CellWeather) {
                CellWeather cellWeather = (CellWeather) cell;
                // Cells without a style use the weather/w1/ asset folder.
                if (TextUtils.isEmpty(cellWeather.getStyle())) {
                    cellWeather.setStyle("weather/w1/");
                }
                Bitmap b = null;
                if (!TextUtils.isEmpty(weatherStr)) {
                    // Names are scanned in array order and the first one contained in weatherStr
                    // wins, e.g. style "weather/w1/" with a match at position 2 loads
                    // "weather/w1/2.png".
                    for (int i = 0; i < weathers.length; i++) {
                        String name = weathers[i];
                        if (weatherStr.contains(name)) {
                            b = BitmapUtil.getBitmapFromAsset(this, cellWeather.getStyle() + i + ".png");
                            break;
                        }
                    }
                }
                // Empty weather, no matching name or a failed load falls back to the file numbered
                // 0 in the same style folder.
                if (b == null) {
                    b = BitmapUtil.getBitmapFromAsset(this, cellWeather.getStyle() + "0.png");
                }

                cellWeather.setPngBitmap(b);
            } else if (cell instanceof CellWXB) {
                CellWXB cellWXB = (CellWXB) cell;
                // Width is set equal to height, which makes the cell square.
                cellWXB.setWidth(cellWXB.getHeight());
                String infoStr = PropertyConfig.getAppConfig(this).getProperty("CellWXB_Info");
                String hideStr = PropertyConfig.getAppConfig(this).getProperty("CellWXB_Hide");
                // Both properties must be non-empty. Each comma-separated hide flag applies to the
                // info cell at the same position, where "0" shows it and any other value hides it,
                // e.g. "0,1" shows the first and hides the second. Flags past the number of info
                // cells are skipped, and a cell without a matching text keeps its content.
                if (!TextUtils.isEmpty(hideStr) && !TextUtils.isEmpty(infoStr)) {
                    String[] texts = infoStr.split(",");
                    String[] hides = hideStr.split(",");
                    List<CellText> infoCells = cellWXB.getInfoCells();
                    for (int i = 0; i < hides.length; i++) {
                        if (i < infoCells.size()) {
                            CellText cellText = (CellText) cellWXB.getInfoCells().get(i);
                            cellText.setShow(hides[i].equals("0"));
                            if (i < texts.length) {
                                cellText.setContent(texts[i]);
                            }
                        }

                    }
                }
            }
        }
        // Added only after every child is filled, so the editor receives the finished values.
        mPhotoEditor.addWater(cellGroup);
    }
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE; does nothing before a
     * subclass sets mSeekBarRoot.
     */
    protected void showOrHideSeekBar(int isShow){
        if(mSeekBarRoot!=null){
            mSeekBarRoot.setVisibility(isShow);
        }
    }
    protected void setSeekBarProgress(float alpha){
        showOrHideSeekBar(View.VISIBLE);
        setSeekProgress(alpha);
    }
    protected void setSeekProgress(float alpha) {
        if(mSeekBar!=null) {
            // Reverses the listener's mapping, e.g. alpha 0.4 on max 100 gives 40; the cast
            // truncates any fraction.
            mSeekBar.setProgress((int) (alpha * mSeekBar.getMax()));
        }
    }
}
