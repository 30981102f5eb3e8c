/*
 * Fills BaseActivity's hooks for a static page: setView binds the version label and the title bar,
 * setData writes "V" followed by the installed versionName, and the ad hooks return no ids and
 * false.
 */
package com.vellador.mianfyqgq.activity;

import android.graphics.Color;
import android.widget.TextView;

import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.util.PackageUtils;
import com.vellador.mianfyqgq.R;

/**
 * About page: app name, logo and version.
 */
public class AboutActivity extends BaseActivity {

    private TextView tvVersion;

    @Override
    protected int setLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void setView() {
        tvVersion = fvbi(R.id.tv_about_version);
        setBack();
        setTitle("关于我们", Color.parseColor("#000000"));
    }

    @Override
    protected void setData() {
        tvVersion.setText("V" + PackageUtils.getVersionName(mContext));
    }

    @Override
    protected void setClick() {
    }

    @Override
    protected String getPlacementId() {
        return null;
    }

    @Override
    protected String getScenarioId() {
        return null;
    }

    @Override
    protected boolean isShowAd() {
        return false;
    }
}
