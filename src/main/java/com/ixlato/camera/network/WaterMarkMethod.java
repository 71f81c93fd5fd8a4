/*
 * Wraps the watermark HTTP endpoints as static calls that take the caller's observer or listener.
 * Each list call gets a service from RetrofitFactory_pintu, sends the request on the IO scheduler
 * and delivers the parsed BaseModel list to the caller's observer on the Android main thread.
 * downloadWaterMark builds its own OkHttp client for each download, with a DownloadInterceptor
 * holding the caller's listener. It streams the response body into savePath on an IO thread and
 * reports the saved File or the error back on the main thread. The calls share no state, so they
 * can be made in any order.
 */
package com.ixlato.camera.network;

import com.green.mainlibrary.config.HttpConfig;
import com.thl.waterframe.http.download.BaseDownloadObserver;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.net.retrofit.InterceptorUtil;
import com.green.mainlibrary.retrofit.http.RetrofitFactory_pintu;
import com.thl.waterframe.bean.base.BaseModel;
import com.thl.waterframe.http.download.DownloadInterceptor;
import com.thl.waterframe.http.download.DownloadListener;
import com.thl.waterframe.bean.WaterModel;
import com.ixlato.camera.utils.FileUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 水印相关接口
 */

public class WaterMarkMethod {

    /**
     * 获取水印列表
     *
     * @param lastTime 最后更新的时间
     * @param itemId   水印类型
     * @param observer 结果回调
     */
    public static void GetDetailListByItemIdAll(String lastTime, String itemId, BaseObserver<BaseModel<List<WaterModel>>> observer) {

        // The request runs on the IO scheduler and the observer's callbacks run on the main
        // thread, so the observer may touch views directly; any network or parse error reaches the
        // observer as well.
        RetrofitFactory_pintu.getInstance().create(WatermarkAPI.class)
                .GetDetailListByItemIdAll(lastTime, itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * 下载水印资源
     *
     * @param url               相对于 HttpConfig.pintu_url 的地址
     * @param savePath          保存路径
     * @param mDownloadListener 下载回调
     */
    public static void downloadWaterMark(String url, String savePath, DownloadListener mDownloadListener) {


        //适当缓存，防止多次下载
        File file = new File(savePath);
        // Any file already at savePath counts as a finished download, whatever it contains, and is
        // reported at once on the calling thread without a request; delete the file first to force
        // a fresh download.
        if (file.exists()) {
            mDownloadListener.onFinishDownload(file);
            return;
        }
        // A new client is built for every download so the DownloadInterceptor can be bound to this
        // call's listener; the connect and read timeouts are each 15 seconds, and failed
        // connections are retried.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadInterceptor(mDownloadListener))
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // Retrofit requires a base URL, but the endpoint is called with a full @Url, so the base
        // here does not shape the final address.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)    //设置下载监听
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(HttpConfig.pintu_url)
                .build();

        WatermarkAPI api = retrofit.create(WatermarkAPI.class);

        // The relative url is joined to pintu_url by plain string concatenation, so exactly one of
        // the two must supply the separating slash.
        api.downloadWaterMark(HttpConfig.pintu_url+url)
                .subscribeOn(Schedulers.io())   //订阅在IO线程
                .unsubscribeOn(Schedulers.io()) //取消订阅在IO线程
                .map(new Function<ResponseBody, File>() {
                    //下载的内容转换成File保存到本地
                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        // The map sits after subscribeOn(io) and before observeOn(main), so the
                        // streamed body is written to disk on the IO thread rather than the UI
                        // thread.
                        return FileUtil.saveFile(responseBody.byteStream(), savePath);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseDownloadObserver<File>() {           //最终在主线程中处理下载成功或者失败的回调
                    // Called on the main thread with the File returned by FileUtil.saveFile.
                    @Override
                    protected void onDownloadSuccess(File file) {
                        mDownloadListener.onFinishDownload(file);
                    }

                    @Override
                    protected void onDownloadError(Throwable e) {
                        // Receives both network failures and exceptions thrown while saving the
                        // file in the map step.
                        mDownloadListener.onFail(e);
                        e.printStackTrace();
                    }

                    // The Disposable is not kept, so this class offers no way to cancel a running
                    // download.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });

    }

    /**
     * 获取拼图水印列表
     */
    public static void GetPintuDetailList(BaseObserver<BaseModel<List<WaterModel>>> observer) {

        // Same scheduling as the other list calls: request on IO, result to the observer on the
        // main thread.
        RetrofitFactory_pintu.getInstance().create(WatermarkAPI.class)
                .GetPintuDetailList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取文字水印列表
     */
    public static void GetWenZiDetailList(BaseObserver<BaseModel<List<WaterModel>>> observer) {

        // No parameters are sent; the whole text watermark list is returned to the observer on the
        // main thread.
        RetrofitFactory_pintu.getInstance().create(WatermarkAPI.class)
                .GetWenZiDetailList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取涂鸦水印列表
     */
    public static void GetTuyaDetailList(BaseObserver<BaseModel<List<WaterModel>>> observer) {

        // No parameters are sent; the doodle list reaches the observer on the main thread.
        RetrofitFactory_pintu.getInstance().create(WatermarkAPI.class)
                .GetTuyaDetailList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * 获取我的列表
     *
     * @param lastTime 最后更新的时间
     * @param userId   用户id
     * @param itemId   水印分类id
     */
    public static void GetMyDetailListByItemId(String lastTime, String userId, String itemId, BaseObserver<BaseModel<List<WaterModel>>> observer) {

        // lastTime, userId and itemId are passed through unchanged as query parameters.
        RetrofitFactory_pintu.getInstance().create(WatermarkAPI.class)
                .GetMyDetailListByItemId(lastTime, userId, itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}
