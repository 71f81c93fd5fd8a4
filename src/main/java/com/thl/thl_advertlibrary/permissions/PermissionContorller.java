/*
 * Carries four fixed yes/no answers into the ad SDK. The constructor takes them once, the final
 * fields keep them, and each overridden TTCustomController getter returns its own flag whenever
 * the SDK asks.
 */
package com.thl.thl_advertlibrary.permissions;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * Tells the ad SDK which device data it may use: location, phone state, Wi-Fi state, external
 * storage writing.
 */
public class PermissionContorller extends TTCustomController {
    private final boolean canUseLocation;
    private final boolean canUsePhoneState;
    private final boolean canUseWifiState;
    private final boolean canUseWriteExternal;

    /**
     * The argument order is location, phone state, Wi-Fi state, external writing; all four are
     * booleans, so a swapped pair still compiles.
     */
    public PermissionContorller(boolean canUseLocation, boolean canUsePhoneState, boolean canUseWifiState, boolean canUseWriteExternal) {
        this.canUseLocation = canUseLocation;
        this.canUsePhoneState = canUsePhoneState;
        this.canUseWifiState = canUseWifiState;
        this.canUseWriteExternal = canUseWriteExternal;
    }

    @Override
    public boolean isCanUseLocation() {
        return canUseLocation;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    @Override
    public boolean isCanUseWifiState() {
        return canUseWifiState;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return canUseWriteExternal;
    }
}
