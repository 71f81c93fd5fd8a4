/*
 * Routes RxJava replies by their wrapper type. onNext passes a successful BaseModel or BaseEntity
 * to success, and anything else to onFailed with the reply's message; onError also ends in
 * onFailed, then calls onComplete. Subclasses implement success and may override onFailed.
 * onSubscribe keeps no Disposable, so a request cannot be cancelled through this class.
 */
package com.thl.waterframe.http;

import com.solverio.spbj.bean.BaseEntity;
import com.thl.waterframe.bean.base.BaseModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T response) {
        if (response instanceof BaseModel){
            BaseModel<T> baseModel =(BaseModel)response;
            if (baseModel.isSuccess()){
                success(response);
            }else {
                onFailed(new Throwable(baseModel.getInfo()));
            }
        }else if (response instanceof BaseEntity){
            BaseEntity<T> baseModel =(BaseEntity)response;
            if (baseModel.isSuccess()){
                success(response);
            }else {
                onFailed(new Throwable(baseModel.getMsg()));
            }
        }else {
            // A reply that is neither wrapper, including null, fails with this fixed message.
            onFailed(new Throwable("类型错误"));
        }

    }
    //错误优先于完成 时间优先也可以理解
    @Override
    public final void onError(Throwable e) {
        // onError is final and calls onComplete itself, so onComplete runs after a failure as well
        // as after success, since RxJava never calls both onError and onComplete.
        onFailed(e);
        //完成
        onComplete();
    }
    //请求异常处理
    public void onFailed(Throwable t){
        t.printStackTrace();
    }


    @Override
    public void onComplete(){
    }

    public abstract void success(T response);
}
