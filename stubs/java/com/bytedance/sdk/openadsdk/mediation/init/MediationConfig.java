// Stand-in for the ad SDK's mediation config (com.bytedance.sdk.openadsdk.mediation.init.MediationConfig); no options are used locally.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfig {

    /**
     * The user info is dropped and build gives an empty config.
     */
    public static class Builder {
        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment userInfo) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
