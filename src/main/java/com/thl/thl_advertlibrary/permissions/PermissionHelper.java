/*
 * Runs a runtime permission request through a fragment with no view, so the answer can reach code
 * that is not an Activity. requestPermission finds or attaches that fragment under a fixed tag,
 * then hands it the listener and the permissions. The fragment checks each permission and calls
 * the listener at once when all are held; otherwise it asks the system and waits for
 * onRequestPermissionsResult.
 */
package com.thl.thl_advertlibrary.permissions;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Requests runtime permissions through a view-less fragment and calls the listener once all of
 * them are granted; a refusal calls nothing.
 */
public class PermissionHelper {
    /**
     * A fixed tag lets repeated calls on the same FragmentManager reuse one fragment instead of
     * adding a new one each time.
     */
    private static final String TAG = "fhad_permission_fragment";

    public static void requestPermission(FragmentManager fragmentManager, RequestPermissionListener listener, String... permissions) {
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNow attaches the fragment before returning, which request needs because it
            // calls requireContext() right away.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.request(listener, permissions);
    }

    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 0x66;
        private RequestPermissionListener listener;

        void request(RequestPermissionListener listener, String... permissions) {
            // Only the latest listener is kept; a second request made before the first answer
            // arrives replaces it.
            this.listener = listener;
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                listener.onSuccess();
            } else {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Answers carrying any other request code are ignored.
            if (requestCode != REQUEST_CODE || listener == null) return;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return;
            }
            // An empty grantResults array, as the system gives for a cancelled request, calls
            // nothing.
            if (grantResults.length > 0) listener.onSuccess();
        }
    }
}
