/*
 * Server item pairing a scene id with an amount, both kept as strings.
 */
package com.calbevik.common.model.commonlist;

public class CommonData {
    private String sceneId;
    private String amount;

    public String getSceneId() {
        return sceneId;
    }

    public String getAmount() {
        return amount;
    }
}
