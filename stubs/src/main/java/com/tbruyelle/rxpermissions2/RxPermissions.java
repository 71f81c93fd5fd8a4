// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks Android for the permissions and emits whether all are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissionsFragment";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits true once when every permission is granted (at once if they already are), false when
     * the user denies any of them.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                return Observable.just(true);
            }
            // Below Android 6 this stub emits false when a permission is not granted, while
            // RxPermissions treats every permission as granted there and emits true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return Observable.just(false);
            }
            return fragment().request(missing.toArray(new String[0]));
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager manager = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Headless fragment that receives the answer to the system permission dialog.
     */
    public static class PermissionsFragment extends Fragment {

        private final Map<Integer, PublishSubject<Boolean>> pending = new HashMap<>();
        private int nextCode = 1;

        public PermissionsFragment() {
            setRetainInstance(true);
        }

        Observable<Boolean> request(String[] permissions) {
            PublishSubject<Boolean> subject = PublishSubject.create();
            int code = nextCode++;
            pending.put(code, subject);
            requestPermissions(permissions, code);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Boolean> subject = pending.remove(requestCode);
            if (subject == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
