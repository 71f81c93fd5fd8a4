// Stand-in for the Bytedance (Pangle) ad SDK's TTAdConfig: the builder accepts the settings, nothing is loaded.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private TTAdConfig() {
    }

    /**
     * Every setter ignores its argument, so the built config holds none of them, unlike the SDK's
     * builder, which keeps them for init.
     */
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
