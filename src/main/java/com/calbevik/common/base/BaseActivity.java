/*
 * Common base for screens. onCreate sets the layout, registers the activity with AppManager, then
 * calls setView, setData and setClick in that order, so subclasses bind views before filling them.
 * It also provides intent shortcuts, one reusable progress dialog, and title bar helpers. It
 * launches the return-from-background splash ad, whose settings each subclass supplies through
 * isShowAd, getPlacementId and getScenarioId. onDestroy closes the dialog and unregisters the
 * activity.
 */
package com.calbevik.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calbevik.common.CApplication;
import com.calbevik.common.R;
import com.calbevik.common.ad.activity.SplashAdShowActivity;
import com.calbevik.common.util.AppManager;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Activity activity;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setView so that fvbi finds its views.
        setContentView(setLayout());
        mContext = this;
        activity = this;
        // Paired with removeActivity in onDestroy, so that AppManager.appExit can finish every
        // open screen.
        AppManager.getInstance().addActivity(this);
        setView();
        setData();
        setClick();
    }

    protected abstract int setLayout();

    protected abstract void setView();

    protected abstract void setData();

    protected abstract void setClick();

    protected abstract boolean isShowAd();

    protected abstract String getPlacementId();

    protected abstract String getScenarioId();

    /**
     * Generic, so callers assign the result without a cast. findViewById returns null for an id
     * not in this layout.
     */
    protected <T extends View> T fvbi(int id) {
        return findViewById(id);
    }

    public void toClass(Class<?> cls) {
        toClass(cls, null);
    }

    public void toClass(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * An unknown class name is only logged, and no screen opens.
     */
    public void toClass(String className) {
        try {
            toClass(Class.forName(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String title, String text) {
        // Built once per activity and reused, so later calls only replace the two texts. Because
        // it is not cancelable, it stays up until dissmiss is called.
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress_layout);
            progressDialog.setCancelable(false);
        }
        ((TextView) progressDialog.findViewById(R.id.tv_progress_title)).setText(title);
        ((TextView) progressDialog.findViewById(R.id.tv_progress_content)).setText(text);
        progressDialog.show();
    }

    public void dissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setBack() {
        // The layout must contain img_back, and the helpers below need tv_title and ll_title_bg;
        // otherwise findViewById returns null and the call throws.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitle(String title, int color) {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvTitle.setTextColor(color);
    }

    public void setTitleBg(int color) {
        findViewById(R.id.ll_title_bg).setBackgroundColor(color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 热启动开屏: the app came back from the background onto this screen. The first screen to resume
        // after the return uses the flag up, whether or not it shows the splash.
        boolean cameBack = CApplication.getInstance().isForeground();
        CApplication.getInstance().setForeground(false);
        // isShowAd lets a screen such as WebActivity opt out, while the flag is still cleared.
        if (cameBack && isShowAd()) {
            Bundle bundle = new Bundle();
            bundle.putString("placementId", getPlacementId());
            bundle.putString("scenarioId", getScenarioId());
            bundle.putBoolean("isBack", true);
            bundle.putInt("type", 2);
            toClass(SplashAdShowActivity.class, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the activity goes, so it does not outlive the window it
        // belongs to.
        dissmiss();
        AppManager.getInstance().removeActivity(this);
    }
}
