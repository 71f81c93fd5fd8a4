/*
 * Base RxJava observer for network calls that can show a loading dialog while a request runs and
 * hide it when the stream ends. Passing a live Activity to the constructor shows the dialog at
 * once, and onError and onComplete both dismiss it, so subclasses only need to implement onNext.
 * With no context, or a context that is not an Activity, the dialog field stays null and the
 * observer works without any UI.
 */
package com.solverio.spbj.net.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.solverio.spbj.R;
import com.solverio.spbj.dialog.LoadNetDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {
    /**
     * Null unless the Context constructor created it.
     */
    public ProgressDialog myProgressDialog;
    private static final String TAG = "BaseObserver";
    private static final String HTTP_401 = "HTTP 401 Unauthorized";

    public BaseObserver() {

    }

    public BaseObserver(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // The isFinishing and isDestroyed checks keep a dialog from being shown on a
                // window that is going away. The dialog can be cancelled with the back key but not
                // by touching outside it.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    myProgressDialog = new LoadNetDialog(context, R.style.dialog);
                    myProgressDialog.setCancelable(true);
                    myProgressDialog.setCanceledOnTouchOutside(false);
                    myProgressDialog.show();
                }
            }
        }
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {
        e.getMessage();
        Log.e(TAG, "onError: "+e.getMessage() );
        // The isShowing guard means a dialog already closed by the back key is not dismissed
        // again. onComplete uses the same guard.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onComplete() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }
}
