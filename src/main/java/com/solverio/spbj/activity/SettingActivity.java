/*
 * Runs the settings screen: it shows and clears the cache size, logs out, cancels the account,
 * checks for an app update and opens the about screen. The logout and cancel-account rows are
 * visible only while logged in. After either account request succeeds, the returned user replaces
 * MainApplication.userInfo and is saved locally, the login flag is cleared, and checkLoginState
 * hides both rows. An update check offers an UpdateDialog only when the server reports a newer
 * version for the vivo channel, then either opens an app market or downloads the package, verifies
 * its MD5 and installs it.
 */
package com.solverio.spbj.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.utils.ApplicationUtil;

import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.CacheDataUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.TipsDialog;
import com.solverio.spbj.dialog.UpdateDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.io.File;

public class SettingActivity extends BaseActivity {

    /**
     * Menu rows found in initView; they must be looked up before initEvent attaches listeners to
     * them.
     */
    private View menuClearCache,menuDeleteUser;
    private View menuUpdate;
    private View menuAboutUs;
    private View menuLogout;
    private TextView tvCacheSize;

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        menuClearCache = findViewById(R.id.menu_clear_cache);
        menuDeleteUser = findViewById(R.id.menu_delete_user);
        menuUpdate = findViewById(R.id.menu_update);
        menuAboutUs = findViewById(R.id.menu_about_us);
        menuLogout = findViewById(R.id.menu_logout);
        tvCacheSize = findViewById(R.id.tv_cache_size);
    }

    @Override
    protected void initData() {
        // Loading data here only refreshes the cache label; because the account callbacks call
        // initData() again, logging out or cancelling the account refreshes the label as well.
        updateCacheSize();
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(view -> finish());
        // Sets the starting visibility of the logout and cancel-account rows from the stored login
        // state.
        checkLoginState();
        // A failure while clearing is printed and ignored, and the label is refreshed either way
        // so it shows whatever remains.
        menuClearCache.setOnClickListener(view -> {
            try {
                CacheDataUtils.clearAllCache(getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateCacheSize();
        });
        menuDeleteUser.setOnClickListener(view -> {
            // The left button sends the cancellation request; the right button's handler does
            // nothing.
            OkCancelDialog dialog=new OkCancelDialog(mContext);
            dialog.setTitle("");
            dialog.setContent("确定注销吗？删除所有信息哦！");
            dialog.setLeftStr("确认注销");
            dialog.setRightStr("我再想想");
            dialog.setCancelable(false);
            dialog.setOnDialogListener(new OkCancelDialog.OnDialogClickListener() {
                @Override
                public void onLeftClick() {
                    MethodsRequest.cancelAccount(new BaseObserver<BaseEntity<UserVo>>() {
                        @Override
                        public void onNext(BaseEntity<UserVo> response) {
                            if (MyUtils.isResponseSuccess(response)) {
                                // On success the account is treated as logged out locally: the
                                // returned user is stored globally and persisted before the login
                                // flag is cleared.
                                MainApplication.userInfo = response.getData();
                                MyUtils.saveUserToLocal();
                                MyUtils.setLoginFlag(false);
                                initData();
                                // Both preference keys receive the same value, the returned user's
                                // free save count.
                                SPUtils.put(MainApplication.getInstance(),"video_server_times",MainApplication.userInfo.getVideoFreeSaveTimes());
                                SPUtils.put(MainApplication.getInstance(),"video_server_times_use",MainApplication.userInfo.getVideoFreeSaveTimes());
                                Toast.makeText(mContext, "已注销账户", Toast.LENGTH_SHORT).show();
                                checkLoginState();
                            } else {
                                Toast.makeText(mContext, "注销失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onRightClick() {

                }
            });
            dialog.show();
        });
        menuLogout.setOnClickListener(view -> {
            // When not logged in, the row opens the login screen instead of sending a logout
            // request.
            if (!MyUtils.isLogin()) {
                LoginActivity.actionStart(mContext, false, true);
                return;
            }
            // Success handling matches cancellation, except that the save-count preferences are
            // left untouched.
            MethodsRequest.quitLogin(new BaseObserver<BaseEntity<UserVo>>() {
                @Override
                public void onNext(BaseEntity<UserVo> response) {
                    if (MyUtils.isResponseSuccess(response)) {
                        MainApplication.userInfo = response.getData();
                        MyUtils.saveUserToLocal();
                        MyUtils.setLoginFlag(false);
                        initData();
                        Toast.makeText(mContext, "已退出登录", Toast.LENGTH_SHORT).show();
                        checkLoginState();
                    } else {
                        Toast.makeText(mContext, "退出失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
        // Exceptions thrown while starting the update request are printed instead of escaping the
        // click handler.
        menuUpdate.setOnClickListener(view -> {
            try {
                checkUpdate();
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        menuAboutUs.setOnClickListener(view -> {
            readyGo(AboutUsActivity.class);
        });
    }

    /**
     * Both rows are visible exactly when logged in; the two conditional expressions are
     * equivalent.
     */
    final void checkLoginState(){
        boolean login = MyUtils.isLogin();
        menuLogout.setVisibility(login ? View.VISIBLE : View.GONE);
        menuDeleteUser.setVisibility(!login ? View.GONE : View.VISIBLE);
    }

    /**
     * 缓存更新
     */
    private void updateCacheSize() {
        try {
            // The cache is measured and the label shows its current size; any exception is printed
            // and the label keeps its old text.
            String totalCacheSize = CacheDataUtils.getTotalCacheSize(getApplication());
            tvCacheSize.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查新版本
     */
    private void checkUpdate() {
        // Only one path reaches updateApp: a successful response with a payload, isOut not equal
        // to 1, a channels value containing vivo, and a versionSn above the installed version
        // code. For example, isOut 0, vivo listed, versionSn 12 and installed code 11 offers the
        // update, while versionSn 11 shows the up-to-date tip.
        MethodsRequest.getPackageUpdateStatus(new BaseObserver<BaseEntity<ConfigPackageUpdateVo>>() {
            @Override
            public void onNext(BaseEntity<ConfigPackageUpdateVo> response) {
                if (MyUtils.isResponseSuccess(response)) {
                    ConfigPackageUpdateVo data = response.getData();
                    if (data == null) {
                        showNoNeedUpdateDialog();
                    } else {
                        if(data.getIsOut()==1){
                            showNoNeedUpdateDialog();
                        }else{
                            if (!data.getChannels().contains("vivo")) {
                                showNoNeedUpdateDialog();
                            } else if (data.getVersionSn() > PackageUtil.getVersionCode()) {
                                updateApp(data);
                            } else {
                                showNoNeedUpdateDialog();
                            }
                        }
                    }
                } else {
                    showNoNeedUpdateDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Runs the base observer's error handling first, then still tells the user no
                // update is available.
                super.onError(e);
                showNoNeedUpdateDialog();
            }
        });

    }

    /**
     * 显示无需更新弹窗
     */
    private void showNoNeedUpdateDialog() {
        // Shown for every outcome that does not offer an update, failures included.
        TipsDialog dialog = new TipsDialog(this);
        dialog.setContent("当前为最新版本哦！");
        dialog.setConfirm("好的");
        dialog.show();
    }

    /**
     * 更新应用
     *
     * @param configPackageUpdateVo 更新信息
     */
    private void updateApp(ConfigPackageUpdateVo configPackageUpdateVo) {
        // Without an app URL there is nothing to download, so no dialog appears at all.
        if (configPackageUpdateVo == null || configPackageUpdateVo.getAppUrl() == null) {
            return;
        }
        UpdateDialog dialog = new UpdateDialog(mContext, configPackageUpdateVo, new UpdateDialog.OnUpdateChooseListener() {
            @Override
            public void onUpdate() {
                // Update mode 3 sends the user to an app market with the configured market names;
                // any other mode downloads the package directly.
                if (configPackageUpdateVo.getUpdateMode() == 3) {
                    ApplicationUtil.downloadFromMarket(mContext, configPackageUpdateVo.getMarketNames());
                } else {
                    requestDownload(configPackageUpdateVo);
                }
            }

            @Override
            public void onIgnore() {

            }
        });
        dialog.show();
    }

    private void requestDownload(ConfigPackageUpdateVo configPackageUpdateVo) {
        if(configPackageUpdateVo==null){
            return;
        }
        String filePath;
        // Prefers the external cache directory and falls back to the internal cache when
        // getExternalCacheDir returns null.
        if (mContext.getExternalCacheDir() == null) {
            filePath = mContext.getCacheDir().getPath();
        } else {
            filePath = mContext.getExternalCacheDir().getPath();
        }
        // The file name is the URL's last path segment including its leading slash, appended to
        // the directory; a URL ending in /pkg/app.apk with cache dir /cache gives /cache/app.apk.
        // The URL must contain a slash, since lastIndexOf would return -1 and substring(-1)
        // throws.
        String apkFilePath = filePath + configPackageUpdateVo.getAppUrl().substring(configPackageUpdateVo.getAppUrl().lastIndexOf("/"));
        File file = new File(apkFilePath);
        // A previously downloaded file whose MD5 matches the expected value is installed without
        // downloading again.
        if (file.exists() && file.isFile() && ApplicationUtil.checkFileMd5(file, configPackageUpdateVo.getMd5())) {
            ApplicationUtil.installApk(mContext, apkFilePath);
        } else {
            // A leftover file with a wrong checksum is deleted so the download starts fresh.
            if (file.exists()) {
                file.delete();
            }
            CustomProgressDialog customProgressDialog = new CustomProgressDialog(mContext);
            customProgressDialog.setContent("下载中，请稍后。。。");
            customProgressDialog.show();
            // Downloads into the chosen cache directory, and the callbacks update or dismiss the
            // progress dialog.
            AppHttpReq.doDownload(configPackageUpdateVo.getAppUrl(), filePath, new UpdateListener() {
                @Override
                public void inProgress(int progress) {
                    customProgressDialog.setContent("下载安装包中\n进度：" + progress + "%");
                }

                @Override
                public void onSuccess(String result) {
                    customProgressDialog.dismiss();
                    // The downloaded file is checked again against the expected MD5; on a mismatch
                    // it is not installed and no message is shown.
                    if (ApplicationUtil.checkFileMd5(result, configPackageUpdateVo.getMd5())) {
                        ApplicationUtil.installApk(mContext, result);
                    }
                }

                @Override
                public void onFailed(String error) {
                    customProgressDialog.dismiss();
                    // The error text from the download callback is appended to the toast.
                    Toast.makeText(mContext, "下载失败" + error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGoMain() {

                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
