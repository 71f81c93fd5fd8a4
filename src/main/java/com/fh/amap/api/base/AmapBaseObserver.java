/*
 * Abstract RxJava 2 observer in which subclasses supply only onNext. Subscription and completion
 * are ignored, and errors are only written to the Android log. Neither constructor stores
 * anything, so an instance can be created with or without a Context.
 */
package com.fh.amap.api.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class AmapBaseObserver<T> implements Observer<T> {
    private static final String TAG = "BaseObserver";
    private static final String HTTP_401 = "HTTP 401 Unauthorized";

    public AmapBaseObserver() {
    }

    public AmapBaseObserver(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    if (activity.isDestroyed()) {

                    }
                }
            }
        }
    }

    @Override
    abstract public void onNext(T t);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {
        // The message can be null, in which case the line reads "onError: null"; the error is not
        // rethrown or passed anywhere else.
        String message = e.getMessage();
        Log.e(TAG, "onError: " + message);
    }

    @Override
    public void onComplete() {

    }
}
