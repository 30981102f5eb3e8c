/*
 * Builds a title-less, non-cancelable consent dialog. Its agree button closes the dialog and hands
 * control to the PrivacyPolicyInterface callback, and its disagree button exits the whole app
 * through AppManager.
 */
package com.calbevik.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.calbevik.common.R;
import com.calbevik.common.myinterface.PrivacyPolicyInterface;
import com.calbevik.common.util.AppManager;

/**
 * First-run consent: agree goes on, disagree leaves the app.
 */
public class PrivacyPolicyDialog extends Dialog {

    public PrivacyPolicyDialog(Context context, PrivacyPolicyInterface listener) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy_layout);
        // Back presses and outside taps cannot close it, so the user must choose one of the two
        // buttons.
        setCancelable(false);
        findViewById(R.id.tv_dialog_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onPrivacyPolicy();
            }
        });
        findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().appExit();
            }
        });
    }
}
