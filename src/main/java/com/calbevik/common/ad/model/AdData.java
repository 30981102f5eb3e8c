/*
 * Gson model for one entry of the ad config list. It has only getters, so every value comes from
 * deserialized JSON and is never set in code.
 */
package com.calbevik.common.ad.model;

/**
 * One ad entry of the server's ad config; an entry is open when appStatus and status are both 1.
 */
public class AdData {
    private String name;
    private String adNo;
    private int appStatus;
    private int status;
    private String remark;
    private String sceneNo;

    public String getName() {
        return name;
    }

    public String getAdNo() {
        return adNo;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getSceneNo() {
        return sceneNo;
    }
}
