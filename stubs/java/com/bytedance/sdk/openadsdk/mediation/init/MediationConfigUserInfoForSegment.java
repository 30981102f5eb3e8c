// Stand-in for the ad SDK's user segment info (com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment); unused locally.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfigUserInfoForSegment {
    /**
     * The channel is dropped, unlike the SDK, which keeps it.
     */
    public void setChannel(String channel) {
    }
}
