/*
 * Scans the device's audio store into a list, shows it in a recycler, and plays a tapped track
 * through the service's music control. initData picks between a placeholder and a fresh scan,
 * using a saved "isHaveLocalMusic" flag and the audio-read permission. The scan button either
 * scans or starts the permission flow: a pinned notification, then an explanation dialog, then the
 * permission request. A tapped track is marked as history, saved, and stored in the static
 * currentMusicData and in SPUtils before MainActivity is told. A native ad slot is refreshed on
 * initData and on every onResume.
 */
package com.vellador.mianfyqgq.fragment;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calbevik.common.CApplication;
import com.calbevik.common.ad.util.NativeAdUtil;
import com.calbevik.common.base.BaseFragment;
import com.calbevik.common.dialog.PublicTextDialog;
import com.calbevik.common.myinterface.PublicTextDialogInterface;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.ToastUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialogx.dialogs.PopNotification;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.adapter.MusicAdapter;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.service.MusicService;

import java.util.ArrayList;
import java.util.List;

public class MusicLocalFragment extends BaseFragment {
    private ImageView ivScanMusic;
    private RecyclerView rvList;
    private List<MusicDetailData> list;
    private MusicAdapter adapter;
    private FrameLayout llNoLocalMusic;
    private LinearLayout llShowLocalMusic;
    /**
     * Copy of the saved "isHaveLocalMusic" flag, which scanLocalMusic sets to true after its first
     * run.
     */
    private boolean ishaveLocalMusic;
    /**
     * Built once per fragment and reused; noAutoDismiss keeps it on screen until the permission
     * flow calls hide.
     */
    PopNotification popNotification = PopNotification.build().setMessage("此功能需要存储权限是否同意").noAutoDismiss();
    /**
     * Stays null after the no-argument constructor until setMusicControl runs, and item taps call
     * play on it, so it must be set before a track is tapped.
     */
    public MusicService.MusicControl musicControl;
    private FrameLayout atNativeAdView2;
    /**
     * While false, initNative asks NativeAdUtil for a new ad on each call; once true, it only
     * makes the slot visible again.
     */
    private boolean atNativeShowed = false;
    public MusicLocalFragment(MusicService.MusicControl musicControl){
        this.musicControl = musicControl;
    }

    /** For the system, which re-creates the fragment with no arguments. */
    public MusicLocalFragment(){
    }

    /**
     * Static, so every instance shares it; it is null until a track is tapped in this list.
     */
    public static MusicDetailData currentMusicData;

    public static MusicDetailData getCurrentMusicDetailData() {
        return currentMusicData;
    }

    public void setMusicControl(MusicService.MusicControl musicControl){
        this.musicControl = musicControl;
    }
    @Override
    protected int setLayout() {
        return R.layout.fragment_music_local;
    }

    @Override
    protected void initView() {
        ivScanMusic = fvbi(R.id.iv_scan_local_music);
        rvList = fvbi(R.id.rv_local_music_list);
        // The adapter keeps this same list instance, and scanLocalMusic clears and refills it
        // rather than replacing it, so the adapter sees each new scan.
        list = new ArrayList<>();
        adapter = new MusicAdapter(list,"local");
        llNoLocalMusic = fvbi(R.id.ll_no_local_music);
        llShowLocalMusic = fvbi(R.id.ll_show_local_music);
        atNativeAdView2 = fvbi(R.id.native_ad_view_2);
    }

    @Override
    protected void initData() {
        initNative();
        //是否有扫描过
        ishaveLocalMusic = (boolean) SPUtils.getParam("isHaveLocalMusic",false);
        // Before any scan has run, or without the permission to read audio, only the placeholder
        // is shown. Once the flag is set, every initData call with the permission scans storage again.
        if(!ishaveLocalMusic || !XXPermissions.isGranted(mContext, Permission.READ_MEDIA_AUDIO)){
            llNoLocalMusic.setVisibility(View.VISIBLE);
            llShowLocalMusic.setVisibility(View.GONE);
        }else{
            scanLocalMusic();
        }

    }

    @Override
    protected void initClick() {
        ivScanMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(XXPermissions.isGranted(mContext, Permission.READ_MEDIA_AUDIO)){
                    scanLocalMusic();
                }else {
                    permissionsRequest();
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                // play is called first, then the entry is marked as history (1) and saved, so the
                // stored row reflects what is already playing.
                musicControl.play(list.get(position).getMp3Url(),list.get(position));
                list.get(position).setIsHistory(1);
                list.get(position).save();
                currentMusicData = list.get(position);
                SPUtils.setParam("currentMusicData",list.get(position));
                ((MainActivity) getActivity()).musicPlayControl(1,list.get(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initNative();
    }

    @Override
    public Boolean onBackPressed() {
        return null;
    }

    private void scanLocalMusic(){
        // Cleared first so repeated scans replace the entries instead of appending duplicates.
        list.clear();
        // No selection is passed, so every audio row is read; IS_MUSIC is used only as the sort
        // order, and the null projection returns all columns.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.IS_MUSIC);
        // With a null cursor the list stays empty, yet the code below still shows the list view
        // and sets the flag.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MusicDetailData musicDetailData = new MusicDetailData();
                // 获取歌曲的标题、文件路径和时长
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                // The DATA column holds the file path; it is stored as the mp3 URL and later
                // handed to play.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                musicDetailData.setName(title);
                musicDetailData.setMp3Url(filePath);
                SongTime(musicDetailData,duration);
                list.add(musicDetailData);
            }
            cursor.close();
        }
        // The layout manager and adapter are attached again on every scan, not only the first.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setAdapter(adapter);
        llNoLocalMusic.setVisibility(View.GONE);
        llShowLocalMusic.setVisibility(View.VISIBLE);
        // Persisting true makes later initData calls scan straight away when the permission is
        // held.
        SPUtils.setParam("isHaveLocalMusic",true);
    }

    /**
     * popNotification stays above the explanation dialog. It is hidden on cancel, on grant, or on
     * denial.
     */
    private void permissionsRequest() {
        if(!XXPermissions.isGranted(mContext, Permission.READ_MEDIA_AUDIO)){
            // Shown before the dialog so the notification sits above it while the user decides.
            popNotification.show();
            new PublicTextDialog(mContext, "提示", "此功能需要获取存储权限", new PublicTextDialogInterface() {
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
        // The request is tied to this fragment, so its result callbacks arrive through the
        // fragment.
        XXPermissions.with(this)
                .permission(Permission.READ_MEDIA_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        iToRequest.onGranted();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // Any denial calls onDenied. Only a permanent one also opens the app
                        // settings page.
                        iToRequest.onDenied();
                        if (doNotAskAgain) {
                            ToastUtil.showShortToast("被永久拒绝授权，请手动授予读取文件权限");
                            // 将用户引导到应用程序设置页，以便用户可以授予权限
                            XXPermissions.startPermissionActivity(mContext, permissions);
                        }
                    }
                });
    }

    //计算歌曲时长
    private void SongTime(MusicDetailData musicDetailData,int songTime){
        //计算获取时间，数字为毫秒
        int second=songTime/1000;
        // Example: 185000 ms gives second 185, min 3, y 5, so the text is "03:05"; minutes below
        // 10 get a "0" prefix.
        int min=second/60;
        // y is the seconds left over after whole minutes, used for the ":ss" part.
        int y=second%60;
        // Minutes are never folded into hours: 3725000 ms gives min 62 and y 5, so "62:05"; 60000
        // ms hits this branch and gives "01:00".
        if (y==0){
            musicDetailData .setMp3Time((min<10?"0":"")+min+":00");
        }else if (y<10){
            musicDetailData.setMp3Time((min<10?"0":"")+min+":0"+y);
        }else {
            musicDetailData.setMp3Time((min<10?"0":"")+min+":"+y);
        }

    }
    /**
     * Lets permissionsRequest react to the request result; both of its callbacks only hide the
     * notification.
     */
    interface IToRequest{
        void onGranted();
        void onDenied();
    }

    private void initNative(){
        // Any result other than true from isShowAd for the "原生" slot hides the ad view; after that
        // check, a VIP user also gets it hidden.
        if (CApplication.getInstance().isShowAd("原生")) {
            if(CApplication.getInstance().getIsVip()){
                atNativeAdView2.setVisibility(View.GONE);
            }else{
                if (!atNativeShowed) {
                    new NativeAdUtil().loadNativeAd(getActivity(), "原生", atNativeAdView2);
                } else {
                    atNativeAdView2.setVisibility(View.VISIBLE);
                }
            }
        } else {
            atNativeAdView2.setVisibility(View.GONE);
        }
    }
}
