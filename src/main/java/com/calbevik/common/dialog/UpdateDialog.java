/*
 * Builds the update prompt from UpdateData and reports button taps to UpdateListener. Back presses
 * and outside touches cannot close it, so the user must choose a button.
 */
package com.calbevik.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbevik.common.R;
import com.calbevik.common.model.UpdateData;
import com.calbevik.common.myinterface.UpdateListener;

/**
 * Update prompt: update opens the new version; cancel exits the app when the update is forced
 * (isForce 1), else only closes the prompt.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, UpdateData data, UpdateListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_layout);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_content)).setText(data.getContent());
        // getIsForce returns an Integer that is unboxed for this comparison, so a missing isForce
        // throws here.
        if (data.getIsForce() == 1) {
            ((TextView) findViewById(R.id.btn_cancel)).setText("退出应用");
        }
        // Update does not dismiss the dialog; it stays until the listener acts.
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.update();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The force flag is checked again at tap time, from the same data object.
                if (data.getIsForce() == 1) {
                    listener.exit();
                } else {
                    dismiss();
                    listener.dismiss();
                }
            }
        });
    }
}
