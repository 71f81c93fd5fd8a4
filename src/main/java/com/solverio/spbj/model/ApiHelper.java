/*
 * Supplies RxJava 2 transformers and helpers for network calls: thread switching, a progress
 * dialog tied to a subscription, JSON request bodies, and unwrapping of IBaseModel responses. The
 * checkApiResult variants share one shape. Each resubscribes upstream on error through
 * RetryWithDelay with MAX_RETRY_COUNT. Each then turns every response into either its payload
 * (raw, wrapped in Optional, or the whole model) or an MHttpException carrying the server code,
 * message and URL.
 */
package com.solverio.spbj.model;

import android.app.Activity;

import com.blankj.utilcode.util.GsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import me.jessyan.rxerrorhandler.handler.RetryWithDelay;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiHelper{

    /**
     * Retry limit shared by every checkApiResult variant; as a static int with no initializer it
     * starts at 0.
     */
    private static int MAX_RETRY_COUNT;

    public static <T> ObservableTransformer<T, T> showLoading(final Activity activity){
        return new ObservableTransformer<T, T>(){
            // Built once when showLoading is called, so one dialog instance serves every
            // subscription made through this transformer.
            com.solverio.spbj.view.MProgressDialog dialog= new com.solverio.spbj.view.MProgressDialog(activity);
            @Override
            public ObservableSource<T> apply(Observable<T> observable){
                // The dialog is dismissed on completion, error or disposal.
                return observable.doOnSubscribe(disposable -> {
                    dialog.show();
                }).doFinally(()->{
                    dialog.dismiss();
                });
            }
        };
    }

    /**
     * Serializes data with Gson into an application/json body; a null argument is replaced by a
     * bare Object, which Gson writes as {}, so null input yields an empty JSON object instead of
     * the text null.
     */
    public static RequestBody createRequestBodyToJSON(final Object data){
        if (data == null){
            return createRequestBodyToJSON(new Object());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), GsonUtils.toJson(data));
        return body;
    }

    /**
     * Runs subscription work on the IO scheduler and delivers items, errors and completion on the
     * Android main thread.
     */
    public static <T> ObservableTransformer<T,T> io_main(){
        return new ObservableTransformer<T,T>(){
            @Override
            public ObservableSource<T> apply(Observable<T> observable){
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Keeps both subscription and delivery on IO scheduler threads; delivery may land on a
     * different IO worker than the one that did the subscription work.
     */
    public static <T> ObservableTransformer<T,T> io_io(){
        return new ObservableTransformer<T,T>(){
            @Override
            public ObservableSource<T> apply(Observable<T> observable){
                return observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
            }
        };
    }

    /**
     * Unwraps a successful response to its payload. A failure becomes MHttpException with the
     * server's code, message and URL. A success with null data becomes MHttpException with code
     * -1000 and message "item is null", because the payload goes out through Observable.just,
     * which rejects null.
     */
    public static <T> ObservableTransformer<IBaseModel<T>,T> checkApiResult(){
        return new ObservableTransformer<IBaseModel<T>,T>(){
            public ObservableSource<T> apply(io.reactivex.Observable<IBaseModel<T>> upstream){
                // retryWhen sits before flatMap, so only upstream errors such as failed requests
                // are retried; an MHttpException raised inside flatMap goes straight downstream
                // without resubscribing.
                return upstream.retryWhen(new RetryWithDelay(MAX_RETRY_COUNT,2)).flatMap(new Function<IBaseModel<T>, ObservableSource<T>>(){
                    @Override
                    public ObservableSource<T> apply(IBaseModel<T> model) throws Exception{
                        if (model.isSuccess()){
                            T item = model.getData();
                            if (item == null){
                                return Observable.error(new MHttpException(-1000, "item is null", model.getApiUrl()));
                            }
                            return Observable.just(item);
                        }else{
                            return Observable.error(new MHttpException(model.getCode(), model.getMsg(), model.getApiUrl()));
                        }
                    }
                });
            }
        };
    }

    /**
     * Like checkApiResult, but a success is wrapped by transform() into Optional and emitted
     * through createHttpData, so a null payload is not rejected here.
     */
    public static <T> ObservableTransformer<IBaseModel<T>,Optional<T>> checkApiResult2(){
        return new ObservableTransformer<IBaseModel<T>,Optional<T>>(){
            public ObservableSource<Optional<T>> apply(io.reactivex.Observable<IBaseModel<T>> upstream){
                return upstream.retryWhen(new RetryWithDelay(MAX_RETRY_COUNT,2)).flatMap(new Function<IBaseModel<T>, ObservableSource<Optional<T>>>(){
                    @Override
                    public ObservableSource<Optional<T>> apply(IBaseModel<T> model) throws Exception{
                        if (model.isSuccess()){
                            return createHttpData(model.transform());
                        }else{
                            return Observable.error(new MHttpException(model.getCode(), model.getMsg(), model.getApiUrl()));
                        }
                    }
                });
            }
        };
    }

    /**
     * Passes the whole model through on success, for callers that need getCode or getMsg alongside
     * the data; only failure is turned into MHttpException.
     */
    public static <T> ObservableTransformer<IBaseModel<T>,IBaseModel<T>> checkApiResult3(){
        return new ObservableTransformer<IBaseModel<T>,IBaseModel<T>>(){
            public ObservableSource<IBaseModel<T>> apply(io.reactivex.Observable<IBaseModel<T>> upstream){
                return upstream.retryWhen(new RetryWithDelay(MAX_RETRY_COUNT,2)).flatMap(new Function<IBaseModel<T>, ObservableSource<IBaseModel<T>>>(){
                    @Override
                    public ObservableSource<IBaseModel<T>> apply(IBaseModel<T> model) throws Exception{
                        if (model.isSuccess()){
                            return Observable.just(model);
                        }else{
                            return Observable.error(new MHttpException(model.getCode(), model.getMsg(), model.getApiUrl()));
                        }
                    }
                });
            }
        };
    }

    /**
     * Raw-typed copy of checkApiResult3 for streams whose IBaseModel has no type argument; retry
     * and success check are the same.
     */
    public static ObservableTransformer<IBaseModel, IBaseModel> checkApiResult4(){
        @SuppressWarnings("unchecked") final ObservableTransformer<IBaseModel,IBaseModel> transformer = new ObservableTransformer<IBaseModel,IBaseModel>(){
            public ObservableSource<IBaseModel> apply(io.reactivex.Observable<IBaseModel> upstream){
                return upstream.retryWhen(new RetryWithDelay(MAX_RETRY_COUNT,2)).flatMap(new Function<IBaseModel, ObservableSource<IBaseModel>>(){
                    @Override
                    public ObservableSource<IBaseModel> apply(IBaseModel model) throws Exception{
                        if (model.isSuccess()){
                            return Observable.just(model);
                        }else{
                            return Observable.error(new MHttpException(model.getCode(), model.getMsg(), model.getApiUrl()));
                        }
                    }
                });
            }
        };
        return transformer;
    }

    /**
     * Emits data once and then completes on each subscription; nothing is produced until
     * subscribed.
     */
    public static <T> Observable<Optional<T>> createHttpData(Optional<T> data){
        return Observable.create(new ObservableOnSubscribe<Optional<T>>(){
            @Override
            public void subscribe(ObservableEmitter<Optional<T>> e) throws Exception{
                e.onNext(data);
                e.onComplete();
            }
        });
    }
}
