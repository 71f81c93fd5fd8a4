// Stand-in for the Bytedance (Pangle) ad SDK's TTCustomController: which device data the SDK may use.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }
}
