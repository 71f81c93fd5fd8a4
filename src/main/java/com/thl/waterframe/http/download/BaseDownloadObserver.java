/*
 * Adapts an RxJava Observer to two download callbacks. onSubscribe is left for subclasses to
 * implement, and onComplete does nothing.
 */
package com.thl.waterframe.http.download;

import io.reactivex.Observer;

/**
 * 下载结果观察者：结果交给 onDownloadSuccess，错误交给 onDownloadError
 */
public abstract class BaseDownloadObserver<T> implements Observer<T> {

    protected abstract void onDownloadSuccess(T t);

    protected abstract void onDownloadError(Throwable e);

    @Override
    public void onNext(T t) {
        onDownloadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownloadError(e);
    }

    @Override
    public void onComplete() {
    }
}
