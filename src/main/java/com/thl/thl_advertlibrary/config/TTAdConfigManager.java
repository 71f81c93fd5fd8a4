/*
 * Builds the ad SDK configuration once and hands out the shared ad manager. The first caller
 * builds a config from the given app id and the library-wide app name, stores the manager and
 * starts SDK init. Later callers get the stored manager back. A null check inside a lock on the
 * class stops two threads from both starting init.
 */
package com.thl.thl_advertlibrary.config;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.thl.thl_advertlibrary.permissions.PermissionContorller;

public class TTAdConfigManager {
    /**
     * Null until the first init call; once set it is never cleared, so the SDK is configured only
     * once per process.
     */
    private static TTAdManager ttAdManager = null;

    /**
     * Only the appId from the first successful call is used; later calls with a different appId
     * return the existing manager unchanged.
     */
    public static TTAdManager init(final Context context, final String appId) {
        if (ttAdManager == null) {
            synchronized (TTAdConfigManager.class) {
                if (ttAdManager == null) {
                    TTAdConfig config = new TTAdConfig.Builder()
                            .appId(appId)
                            .useTextureView(true)
                            .appName(AdvertConfig.appName)
                            .titleBarTheme(1)
                            .allowShowNotify(false)
                            .debug(false)
                            .directDownloadNetworkType(4, 3)
                            .supportMultiProcess(true)
                            .customController(new PermissionContorller(false, false, false, false))
                            .needClearTaskReset()
                            .build();
                    // The manager is stored before init runs. Even if init later reports failure,
                    // later calls skip setup and return this manager.
                    ttAdManager = TTAdSdk.getAdManager();
                    // Both callbacks are empty, so callers get the manager back with no signal of
                    // whether init succeeded.
                    TTAdSdk.init(context, config, new TTAdSdk.InitCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail(int i, String s) {

                        }
                    });
                    Log.d("==========", "穿山甲SDKVersion:" + ttAdManager.getSDKVersion());
                }
            }
        }
        return ttAdManager;
    }
}
