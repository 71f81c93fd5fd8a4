// Stand-in for the Bytedance (Pangle) ad SDK's TTAdManager: reports a version, shows no ad.
package com.bytedance.sdk.openadsdk;

public class TTAdManager {

    public String getSDKVersion() {
        // A fixed value, unlike the SDK, which returns its own version.
        return "stub";
    }
}
