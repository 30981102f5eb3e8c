/*
 * One promote action from the server: its promote number and an int status.
 */
package com.calbevik.common.model.promote;

public class PromoteActionList {
    private String promoteNo;
    private int status;

    public String getPromoteNo() {
        return promoteNo;
    }

    public int getStatus() {
        return status;
    }
}
