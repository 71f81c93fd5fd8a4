/*
 * Downloads a file, usually an app update, from a URL into a local path, optionally behind a
 * confirmation dialog with a progress bar. The setters are chained before start(): setActivity and
 * setUrl must come first, because setUrl derives mSaveFile and every later step reads it. start()
 * either shows the dialog or goes straight to the storage permission request, then downFile hands
 * the URL to downloadHelper. The helper's callbacks update the shared progress views, check the
 * MD5 and end in onDownLoadFinish, which closes the dialog, reports the path and launches the
 * installer for APKs.
 */
package com.thl.waterframe.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.green.mainlibrary.ad_banner.DownloadProvider;
import com.thl.utils.DeviceUtil;
import com.ixlato.camera.utils.FileUtil;
import com.thl.utils.PackageUtil;
import com.thl.waterframe.R;
import com.thl.waterframe.config.AppFileConfig;
import com.thl.waterframe.http.download.DownloadHelper;
import com.thl.waterframe.http.download.DownloadListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;

public class DownloadManager {

    private Activity mActivity;
    private Dialog mDialog;


    private String titleStr;
    private String descStr;
    /**
     * Mode flag as the code reads it: 1 makes Cancel finish the activity and keeps the dialog open
     * after finishing, 2 sends the user to an app market instead of downloading, and 0 adds a
     * background-download button.
     */
    private int IsUpdate;
    private String MarketPackages;//逗号分隔的应用市场包名
    private String downloadUrl;
    /**
     * Set only by setUrl; stays null when the URL is empty or no download directory is available,
     * and downFile then refuses to start.
     */
    private File mSaveFile;
    private String fileMd5;
    private boolean isNeedShowView;
    /**
     * Set only when the dialog is built, so in headless mode the progress callbacks return early.
     */
    private ProgressBar mProgressBar;
    private TextView tv_process;
    private DownloadResultListener listener;


    DownloadHelper downloadHelper = new DownloadHelper(new DownloadListener() {
        @Override
        public void onStartDownload() {

        }

        @Override
        public void onProgress(int process) {
            if (mProgressBar == null) {
                return;
            }
            mProgressBar.setProgress(process);
            tv_process.setText(process + "%");
        }

        @Override
        public void onFinishDownload(File file) {
            // Verification runs only when an MD5 was supplied and a target path exists. On a
            // mismatch the bad file is deleted and the flow is routed through onFail, so the
            // listener gets onError rather than onSuccess.
            if (!TextUtils.isEmpty(fileMd5) && mSaveFile != null
                    && !FileUtil.checkFileMd5(mSaveFile.getAbsolutePath(), fileMd5)) {
                if (mSaveFile.exists()) {
                    mSaveFile.delete();
                }
                onFail(new IllegalStateException("md5 mismatch"));
                return;
            }
            onDownLoadFinish();
        }

        @Override
        public void onFail(Throwable t) {
            // A registered listener replaces the default toast, so the caller owns the error UI.
            if (listener != null) {
                listener.onError();
            } else {
                //下载失败
                Toast.makeText(mActivity.getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
            }

        }
    });


    public DownloadManager setDownloadResultListener(DownloadResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Requires setActivity beforehand, since both branches use mActivity.
     */
    public void start() {
        if (isNeedShowView) {
            showChooseView();
        } else {
            downLoadRequest();
        }
    }

    private void showChooseView() {
        if (mActivity == null) {
            return;
        }

        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_download, null);
        mProgressBar = rootView.findViewById(R.id.download_pb);
        tv_process = rootView.findViewById(R.id.tv_process);
        LinearLayout ll_progress = rootView.findViewById(R.id.ll_progress);
        LinearLayout ll_content = rootView.findViewById(R.id.ll_content);
        TextView download_label = rootView.findViewById(R.id.download_label);
        TextView tv_title = rootView.findViewById(R.id.tv_title);
        Button btn_cancel = rootView.findViewById(R.id.btn_cancel);
        Button btn_dismiss = rootView.findViewById(R.id.btn_dismiss);

        mDialog = new Dialog(mActivity);
        mDialog.setContentView(rootView);
        if (!TextUtils.isEmpty(descStr)) {
            download_label.setText(descStr);
        } else {
            download_label.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(titleStr)) {
            tv_title.setText(titleStr);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        // When IsUpdate is 1 there is no way to skip the update, so Cancel closes the host
        // activity instead of the dialog.
        btn_cancel.setText(IsUpdate == 1 ? "退出" : "残忍拒绝");
        btn_cancel.setOnClickListener(v -> {
            if (IsUpdate == 1) {
                mActivity.finish();
            } else {
                mDialog.dismiss();
            }
        });

        // Swaps the description for the progress area before branching. In market mode the dialog
        // is closed at once and nothing is downloaded.
        rootView.findViewById(R.id.btn_start).setOnClickListener(v -> {
            ll_progress.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);

            if (IsUpdate == 2) {
                downloadFromMarket(MarketPackages);
                mDialog.dismiss();
                return;
            }

            // Only optional updates get the dismiss button. Dismissing does not stop
            // downloadHelper, so the download carries on while progress is written to the hidden
            // views.
            if (IsUpdate == 0) {
                btn_dismiss.setVisibility(View.VISIBLE);
            }
            downLoadRequest();
        });

        btn_dismiss.setOnClickListener(v -> {
            mDialog.dismiss();
            Toast.makeText(mActivity.getApplicationContext(), "后台下载中...", Toast.LENGTH_LONG).show();
        });

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) mActivity.getResources().getDimension(R.dimen.x500);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.BottomDialog_Animation);//弹出和消失动画
        window.setAttributes(layoutParams);
        // Not cancelable, so back presses and outside taps cannot close it; only the buttons can.
        mDialog.setCancelable(false);
        mDialog.show();
    }


    public DownloadManager setLabel(String label) {
        this.descStr = label;
        return this;
    }

    public DownloadManager setTitleStr(String title) {
        this.titleStr = title;
        return this;
    }

    public DownloadManager setIsUpdate(int isUpdate) {
        this.IsUpdate = isUpdate;
        return this;
    }

    public DownloadManager setMarketPackages(String marketPackages) {
        this.MarketPackages = marketPackages;
        return this;
    }

    public DownloadManager setIsNeedShowView(boolean isNeedShowView) {
        this.isNeedShowView = isNeedShowView;
        return this;
    }

    public DownloadManager setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        return this;
    }

    public DownloadManager setFileMd5(String md5) {
        this.fileMd5 = md5;
        return this;
    }

    public DownloadManager setUrl(String url) {
        setUrl(url, null);
        return this;
    }


    public DownloadManager setUrl(String url, File saveFile) {
        setUrl(url, saveFile, null);
        return this;
    }

    public DownloadManager setUrl(String url, File saveFile, String name) {
        this.downloadUrl = url;

        if (!TextUtils.isEmpty(downloadUrl)) {
            String fileName = TextUtils.isEmpty(name) ?
                    url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) : name;
            String suffix = url.substring(url.lastIndexOf("."));

            fileName = fileName + suffix;

            String pathname = null;
            // With no explicit folder, AppFileConfig's download directory is used; if that is
            // null, the path stays null and mSaveFile is left untouched.
            if (saveFile == null) {
                File file = AppFileConfig.getDownloadFile();
                if (file != null) {
                    pathname = file.getAbsolutePath() + File.separator + fileName;
                }
            } else {
                pathname = saveFile.getAbsolutePath() + File.separator + fileName;
            }

            if (pathname != null) {
                mSaveFile = new File(pathname);
            }
        }

        return this;
    }


    /**
     * Permissions are requested on every download. On denial only a toast is shown, and the result
     * listener is not called.
     */
    private void downLoadRequest() {

        RxPermissions rxPermissions = new RxPermissions(mActivity);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean call) throws Exception {
                        if (call) {
                            //本地SD卡读写权限已授予
                            downFile();
                        } else {
                            //用户拒绝授权
                            Toast.makeText(mActivity, "未授权权限，部分功能无法使用", Toast.LENGTH_LONG).show();
                        }
                    }
                });


    }

    private void downFile() {

        if (TextUtils.isEmpty(downloadUrl) || mSaveFile == null) {
            Toast.makeText(mActivity.getApplicationContext(), "download url is null", Toast.LENGTH_LONG).show();
            return;
        }

        // An existing file that already passes the MD5 check is reused without any network
        // request, and the bar jumps to 100 if the dialog exists.
        if (mSaveFile.exists() && FileUtil.checkFileMd5(mSaveFile.getAbsolutePath(), fileMd5)) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(100);
                tv_process.setText("100%");
            }

            onDownLoadFinish();
            return;
        }

        // Any leftover file that failed the check is removed, so the download always writes a
        // fresh file.
        if (mSaveFile.exists()) {
            mSaveFile.delete();
        }

        downloadHelper.downloadFile(downloadUrl, mSaveFile.getPath());
    }

    /**
     * Packages are tried in list order and the first installed market opens this app's page. If
     * none is installed, the method returns silently.
     */
    private void downloadFromMarket(String packages) {
        String[] splits = packages.split(",");
        if (splits != null) {
            for (String packageName : splits) {
                //判断设备是否安装渠道商应用
                if (DeviceUtil.isAppInstalled(mActivity, packageName)) {
                    DeviceUtil.openMarket(mActivity, packageName,
                            PackageUtil.getPackageName(mActivity));
                    return;
                }
            }
        }
    }

    private void onDownLoadFinish() {
        // Forced updates keep the dialog showing after completion, so the user cannot get back
        // into the activity.
        if (IsUpdate != 1 && mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
        }

        // The listener is notified before an APK install is launched, and only if the file really
        // exists on disk.
        if (mSaveFile.exists()) {
            if (listener != null) {
                listener.onSuccess(mSaveFile.getAbsolutePath());
            }

            if (mSaveFile.getName().endsWith(".apk")) {
                install(mActivity.getApplicationContext());
            }
        }
    }

    /**
     * Uses the application context, which is why FLAG_ACTIVITY_NEW_TASK is set. From API 24 a
     * FileProvider content URI with a read grant is used, because raw file URIs cannot be shared
     * with the installer there.
     */
    private void install(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= 24) {
            data = DownloadProvider.getUriForFile(context,
                    DownloadProvider.getAuthority(context), mSaveFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(mSaveFile);
        }

        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data, type);
        context.startActivity(intent);
    }

    /**
     * onError fires only for download failures and MD5 mismatches; permission denial and a missing
     * URL show toasts instead.
     */
    public interface DownloadResultListener {
        void onSuccess(String absoluteFileName);

        void onError();
    }
}
