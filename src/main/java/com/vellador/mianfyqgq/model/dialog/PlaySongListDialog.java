/*
 * Bottom sheet listing the stored MusicDetailData rows whose type matches the application's
 * current type, loaded once from LitePal when it is built. Tapping a row plays it, marks it as
 * history, passes the track and the whole list with its index to the listener, and closes the
 * sheet. The download icon saves the track as "<name>.mp3" in a fixed Download folder once
 * write-storage permission is held. Without the permission it runs the same
 * notification-plus-dialog request flow used elsewhere. Both constructors set the content view and
 * find the views, then run init before click, because click attaches listeners to the adapter that
 * init creates.
 */
package com.vellador.mianfyqgq.model.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calbevik.common.dialog.PublicTextDialog;
import com.calbevik.common.myinterface.PublicTextDialogInterface;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.ToastUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialogx.dialogs.PopNotification;
import com.vellador.mianfyqgq.JXJLApplication;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.adapter.MusicAdapter;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.myinterface.Fragment2DialogListener;
import com.vellador.mianfyqgq.service.MusicService;
import com.vellador.mianfyqgq.util.Mp3DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.litepal.LitePal;

public class PlaySongListDialog extends BottomSheetDialog {
    TextView tvTotalSong;
    RecyclerView rvContent;
    List<MusicDetailData> musicList;
    MusicAdapter adapter;
    MusicService.MusicControl musicControl;
    /**
     * Null when the two-argument constructor is used; row taps call it, so tapping a row needs the
     * three-argument constructor.
     */
    public Fragment2DialogListener fragment2DialogListener;
    PopNotification popNotification = PopNotification.build().setMessage("此功能需要存储权限是否同意").noAutoDismiss();
    /**
     * Fixed target folder: downloadTarget resolves names against it, and the success toast names
     * the same folder.
     */
    private String path = "/storage/emulated/0/Download/";
    public PlaySongListDialog(@NonNull Context context,MusicService.MusicControl musicControl) {
        super(context, R.style.mydialog);
        this.musicControl = musicControl;
        setContentView(R.layout.dialog_play_song_list);
        tvTotalSong = findViewById(R.id.tv_total_song);
        rvContent = findViewById(R.id.rv_songlist);
        init();
        click();
    }
    public PlaySongListDialog(@NonNull Context context,MusicService.MusicControl musicControl,Fragment2DialogListener fragment2DialogListener) {
        super(context, R.style.mydialog);
        this.musicControl = musicControl;
        this.fragment2DialogListener = fragment2DialogListener;
        setContentView(R.layout.dialog_play_song_list);
        tvTotalSong = findViewById(R.id.tv_total_song);
        rvContent = findViewById(R.id.rv_songlist);
        init();
        click();
    }

    private void init(){
        // A snapshot taken at construction, so the count and rows do not change while the dialog
        // is open.
        musicList = LitePal.where("type = ?", JXJLApplication.getInstance().getCurrentType()).find(MusicDetailData.class);
        tvTotalSong.setText(musicList.size()+"");
        adapter = new MusicAdapter(musicList,"index");
        // Registers the download icon so taps on it reach the child-click listener below.
        adapter.addChildClickViewIds(R.id.iv_download_icon);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.setAdapter(adapter);
    }
    private void click(){
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                musicControl.play(musicList.get(i).getMp3Url(),musicList.get(i));
                musicList.get(i).setIsHistory(1);
                musicList.get(i).save();
                fragment2DialogListener.getMusicData(musicList.get(i));
                // Passes the full list together with the tapped index i.
                fragment2DialogListener.getNextMusicList(musicList,i);
                PlaySongListDialog.this.dismiss();
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                if (view.getId() == R.id.iv_download_icon) {
                    if(XXPermissions.isGranted(getContext(), Permission.WRITE_EXTERNAL_STORAGE)){
                        String target = downloadTarget(musicList.get(i).getName());
                        // A null target means the name would leave the folder or could not be
                        // resolved; the tap is then ignored with no message.
                        if (target == null) {
                            return;
                        }
                        Mp3DownloadUtils mp3DownloadUtils = new Mp3DownloadUtils(musicList.get(i).getMp3Url(),target);
                        // The toast, the downloaded flag and the counter wait for the whole file.
                        mp3DownloadUtils.start(() -> {
                            ToastUtil.showShortToast("已下载至/storage/emulated/0/Download/");
                            musicList.get(i).setIsDownload(1);
                            musicList.get(i).save();
                            // The counter goes up by one per finished download and starts from 0
                            // when unset: a stored 2 becomes 3.
                            SPUtils.setParam("songsDownload",(int)SPUtils.getParam("songsDownload",0)+1);
                        });
                    }else {
                        permissionsRequest();
                    }
                }
            }
        });
    }
    /**
     * Builds "<name>.mp3" under the folder and returns it only if its canonical path stays inside.
     * For example, "../x" resolves to /storage/emulated/0/x.mp3, which fails the test, so null is
     * returned. "a/b" stays inside and is accepted. A null name becomes "null.mp3" through string
     * concatenation. An IOException also gives null.
     */
    private String downloadTarget(String name) {
        File base = new File(path);
        File target = new File(base, name + ".mp3");
        try {
            // The separator is appended so that a sibling folder such as "Download2" cannot pass
            // the prefix test.
            String basePath = base.getCanonicalPath() + File.separator;
            if (target.getCanonicalPath().startsWith(basePath)) {
                return target.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void permissionsRequest() {
        if(!XXPermissions.isGranted(getContext(), Permission.WRITE_EXTERNAL_STORAGE)){
            popNotification.show();
            new PublicTextDialog(getContext(), "提示", "此功能需要获取存储权限", new PublicTextDialogInterface() {
                @Override
                public void cancleClick() {
                    popNotification.hide();
                }

                @Override
                public void enterClick() {
                    toRequest(new IToRequest() {
                        @Override
                        public void onGranted() {
                            popNotification.hide();
                        }

                        @Override
                        public void onDenied() {
                            popNotification.hide();
                        }
                    });
                }
            }).show();
        }
    }

    private void toRequest(IToRequest iToRequest){
        // Unlike the fragment version, the request is tied to the dialog's context.
        XXPermissions.with(getContext())
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        iToRequest.onGranted();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // Any denial hides the notification. Only a permanent one also opens
                        // settings.
                        iToRequest.onDenied();
                        if (doNotAskAgain) {
                            ToastUtil.showShortToast("被永久拒绝授权，请手动授予读取文件权限");
                            // 将用户引导到应用程序设置页，以便用户可以授予权限
                            XXPermissions.startPermissionActivity(getContext(), permissions);
                        }
                    }
                });
    }
    interface IToRequest{
        void onGranted();
        void onDenied();
    }
}
