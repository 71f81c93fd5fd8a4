/*
 * Base activity that adds shared behavior over BaseActivity: login checks through the application
 * singleton, a lazily created PhotoHelper whose photo Uri survives recreation in the saved-state
 * bundle, analytics page tracking, and setup and recoloring of a title bar found by view id. It
 * also gathers location. setLocation either starts continuous AMap updates or asks the user to
 * open GPS settings, and request code 8208 returns control so location can start once GPS is on.
 * The first good fix fills AppConfig.locationStr and triggers a weather request that fills
 * AppConfig's weather and temperature fields.
 */
package com.thl.waterframe.base;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.green.mainlibrary.config.HttpConfig;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.thl.framework.ConstantConfig;
import com.thl.framework.base.BaseActivity;
import com.thl.waterframe.FrameApplication;
import com.thl.waterframe.R;
import com.fh.amap.api.bean.WeatherModel;
import com.fh.amap.api.bean.WbaseModel;
import com.thl.waterframe.config.AppConfig;
import com.thl.waterframe.utils.HttpUtils;
import com.thl.waterframe.utils.PhotoHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseAppActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Bundle key, also used by BaseAppFragment, under which a pending photo Uri is saved.
     */
    public static final String EXTRA_RESTORE_PHOTO = "extra_photo";

    private PhotoHelper mPhotoHelper;

    @Override
    public void initData() {

    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    @Override
    public boolean isLogin() {
        return FrameApplication.mContext.isLogin();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Created on first use, so state restore and subclasses share one instance per activity.
     */
    protected PhotoHelper getPhotoHelper() {
        if (mPhotoHelper == null) {
            mPhotoHelper = new PhotoHelper(this);

        }
        return mPhotoHelper;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Uri photo = getPhotoHelper().getPhoto();
        // Only a non-null Uri is saved, so restore finds nothing when no photo was pending.
        if (photo != null) {
            outState.putParcelable(EXTRA_RESTORE_PHOTO, photo);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable gives null when the key was never stored, which skips the restore.
        if (savedInstanceState != null) {
            Uri photo = savedInstanceState.getParcelable(EXTRA_RESTORE_PHOTO);
            if (photo != null) {
                getPhotoHelper().setPhoto(photo);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the runtime subclass name, so each activity is reported on its own;
        // onPause must end the same name.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    /**
     * The overloads chain to the four-argument form with empty menu text and -1 meaning no menu
     * image.
     */
    protected void initPubTitleBar(String titleText, boolean isBack) {
        initPubTitleBar(titleText, isBack, "");
    }

    protected void initPubTitleBar(String titleText, boolean isBack, String menuText) {
        initPubTitleBar(titleText, isBack, menuText, -1);
    }

    /**
     * Each view is looked up by id and may be missing from a layout; a missing view is skipped.
     */
    protected void initPubTitleBar(String titleText, boolean isBack, String menuText, int menuImageResource) {
        View back = findViewById(R.id.pub_title_back);
        TextView title = (TextView) findViewById(R.id.pub_title_title);
        View menu = findViewById(R.id.pub_title_menu);
        if (back != null) {
            if (isBack) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                back.setVisibility(View.GONE);
            }
        }
        if (title != null)
            title.setText(titleText);
        if (menu != null) {
            TextView menu_text = (TextView) findViewById(R.id.pub_title_menu_text);
            ImageView menu_img = (ImageView) findViewById(R.id.pub_title_menu_img);
            // Menu clicks go to onClick, which is empty here, so subclasses override it to handle
            // the menu.
            menu.setOnClickListener(this);
            menu.setVisibility(View.VISIBLE);
            // Text wins over the image, and with neither the menu is hidden; the two-argument
            // overload passes "" and -1, so its menu is hidden.
            if (!TextUtils.isEmpty(menuText) && menu_text != null) {
                menu_text.setText(menuText);
            } else if (menuImageResource != -1 && menu_img != null) {
                menu_img.setImageResource(menuImageResource);
            } else {
                menu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * bgColor goes to setBackgroundResource, so it must be a resource id, while textColor is a
     * color value applied directly.
     */
    protected void changePubTitleColor(int bgColor, int textColor) {
        View pub = findViewById(R.id.pub_title);
        View back = findViewById(R.id.pub_title_back);
        TextView title = (TextView) findViewById(R.id.pub_title_title);
        View menu = findViewById(R.id.pub_title_menu);
        if (pub != null) {
            pub.setBackgroundResource(bgColor);
        }
        if (back != null) {
            if (back instanceof ImageView) {
                ((ImageView) back).setColorFilter(textColor);
            }

        }
        if (title != null)
            title.setTextColor(textColor);
        if (menu != null) {
            TextView menu_text = (TextView) findViewById(R.id.pub_title_menu_text);
            ImageView menu_img = (ImageView) findViewById(R.id.pub_title_menu_img);
            menu.setOnClickListener(this);
            // Unlike initPubTitleBar, the text color applies whenever the text view exists, and
            // the menu is hidden only when neither child view is found.
            if (menu_text != null) {
                menu_text.setTextColor(textColor);
            } else if (menu_img != null) {
                menu_img.setColorFilter(textColor);
            } else {
                menu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created in startLocation and released in onDestroy; null if location never started.
     */
    private AMapLocationClient mLocationClient = null;

    /**
     * 判断是否打开gps
     */
    private boolean checkGpsIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    protected void setLocation() {
        if (checkGpsIsOpen()) {
            startLocation();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请打开gps");
            // 8208 is the request code matched in onActivityResult. Cancel and the non-cancelable
            // dialog leave location off until setLocation runs again.
            builder.setPositiveButton("确定", (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 8208));
            builder.setNegativeButton("取消", (dialog, which) -> {
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Requests high-accuracy updates every 1500 ms until stopped in onDestroy, delivered to
     * onLocationChanged; client exceptions are only printed.
     */
    private void startLocation() {
        try {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(1500);            //定位间隔
            mLocationOption.setOnceLocation(false);       //持续定位
            mLocationOption.setGpsFirst(false);
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops updates and frees the client so callbacks end with the activity.
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a successful fix. Because locationStr must still be empty, only the
        // first good fix across activities is used until something clears it.
        if (null != amapLocation && amapLocation.getErrorCode() == 0 && TextUtils.isEmpty(AppConfig.locationStr)) {
            // Falls back from area-of-interest name to point-of-interest name, street plus number,
            // district, and finally the full address.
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
            }
            // The weather request needs the area code; without it only the location text is set.
            if (!TextUtils.isEmpty(amapLocation.getAdCode())) {
                getWeather(amapLocation.getAdCode());
            }
        }
    }

    private void getWeather(String adCode) {
        // Builds the weather query with the area code as the city parameter and the key from
        // ConstantConfig.
        HttpUtils.doGetAsyn(HttpConfig.amap_url + "/v3/weather/weatherInfo?city=" + adCode + "&key=" + ConstantConfig.AmapWeatherId, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                WeatherModel model = new Gson().fromJson(result, WeatherModel.class);
                // Only the first live entry is read; a missing or empty list leaves the previous
                // values.
                List<WbaseModel> data = model.getLives();
                if (data != null && data.size() > 0) {
                    AppConfig.weatherStr = data.get(0).getWeather();
                    AppConfig.temp = data.get(0).getTemperature();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only 8208, the GPS settings request, is handled; if GPS is still off on return, nothing
        // happens.
        switch (requestCode) {
            case 8208: {
                if (checkGpsIsOpen()) {
                    startLocation();
                }
                break;
            }
            default:
                break;
        }
    }
}
