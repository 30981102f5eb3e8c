/*
 * Untitled two-button dialog that shows a title and text. Each button dismisses the dialog first
 * and then calls the matching listener method, so the listener can open another dialog or screen
 * without this one still showing.
 */
package com.calbevik.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbevik.common.R;
import com.calbevik.common.myinterface.PublicTextDialogInterface;

public class PublicTextDialog extends Dialog {

    public PublicTextDialog(Context context, String title, String text, PublicTextDialogInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_public_text_layout);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(text);
        // listener is used only on a click, so a null listener fails at the first tap, not at
        // construction.
        findViewById(R.id.tv_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.cancleClick();
            }
        });
        findViewById(R.id.tv_dialog_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.enterClick();
            }
        });
    }
}
