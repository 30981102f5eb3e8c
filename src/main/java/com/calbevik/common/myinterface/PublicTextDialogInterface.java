/*
 * Button callbacks of PublicTextDialog, called after the dialog is dismissed.
 */
package com.calbevik.common.myinterface;

public interface PublicTextDialogInterface {
    void cancleClick();

    void enterClick();
}
