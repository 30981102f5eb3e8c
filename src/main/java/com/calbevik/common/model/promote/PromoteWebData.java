/*
 * Promote settings from the server, filled by Gson: a list of actions, several int switches, a
 * photo and a link. There are only getters, so values are set by deserialization alone. Missing
 * ints read as 0, and a missing string or list reads as null.
 */
package com.calbevik.common.model.promote;

import java.util.List;

public class PromoteWebData {
    private List<PromoteActionList> promoteActionList;
    private int baiduSwitch;
    private int sendVipSwitch;
    private int aiSwitch;
    private int entranceSwitch;
    private String photo;
    private int mediaSwitch;
    private String putLink;

    public List<PromoteActionList> getPromoteActionList() {
        return promoteActionList;
    }

    public int getBaiduSwitch() {
        return baiduSwitch;
    }

    public int getSendVipSwitch() {
        return sendVipSwitch;
    }

    public int getAiSwitch() {
        return aiSwitch;
    }

    public int getEntranceSwitch() {
        return entranceSwitch;
    }

    public String getPhoto() {
        return photo;
    }

    public int getMediaSwitch() {
        return mediaSwitch;
    }

    public String getPutLink() {
        return putLink;
    }
}
