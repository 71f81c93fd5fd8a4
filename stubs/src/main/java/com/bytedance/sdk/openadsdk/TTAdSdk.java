// Stand-in for the Bytedance (Pangle) ad SDK's TTAdSdk: init succeeds at once, no ad is ever loaded.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /**
     * Context and config are ignored and success is called at once, so fail is never called,
     * unlike the SDK, which reports init errors through fail.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
