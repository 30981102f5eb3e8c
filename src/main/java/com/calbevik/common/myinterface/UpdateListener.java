/*
 * Button callbacks of UpdateDialog: exit on a forced cancel, dismiss otherwise, and update.
 */
package com.calbevik.common.myinterface;

public interface UpdateListener {
    void exit();

    void dismiss();

    void update();
}
