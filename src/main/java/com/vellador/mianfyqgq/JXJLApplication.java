/*
 * Application subclass that sets up the HTTP client, DialogX and the version code at start, and
 * holds app-wide playback state: whether music plays, the current song and the current category
 * type. LitePal, WebView and analytics setup are public methods that onCreate does not call, so
 * other code must call them first; the tests call initLitePal in setUp.
 */
package com.vellador.mianfyqgq;

import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.calbevik.common.CApplication;
import com.kongzue.dialogx.DialogX;
import com.umeng.commonsdk.UMConfigure;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.litepal.LitePal;

public class JXJLApplication extends CApplication {

    private boolean isPlaying;
    private MusicDetailData currentPlayingMusic;
    // The song list sheet queries by this type before any category was opened.
    private String currentType = "1";
    public boolean isBack;

    public static JXJLApplication getInstance() {
        // The cast holds only while this class is the application that the CApplication singleton
        // returns.
        return (JXJLApplication) CApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OkHttpUtils.initClient(new OkHttpClient());
        DialogX.init(this);
        try {
            // If the package lookup fails, versionCode keeps its earlier value and setVersion
            // still receives it.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setVersion(versionCode);
    }

    public void initLitePal() {
        LitePal.initialize(this);
    }

    public void initWebViewSet() {
        // Android 9 and later forbid one WebView data directory shared across processes, so each
        // non-main process gets its own suffix; this must run before that process creates a
        // WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public void initUmeng() {
        UMConfigure.init(this, getString(R.string.umeng_key), channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public MusicDetailData getCurrentPlayingMusic() {
        return currentPlayingMusic;
    }

    public void setCurrentPlayingMusic(MusicDetailData currentPlayingMusic) {
        this.currentPlayingMusic = currentPlayingMusic;
    }

    public String getCurrentType() {
        return currentType;
    }

    public void setCurrentType(String currentType) {
        this.currentType = currentType;
    }
}
