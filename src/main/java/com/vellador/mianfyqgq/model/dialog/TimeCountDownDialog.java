/*
 * A sleep-timer bottom sheet: each option sets a number of seconds, reports it to the listener,
 * then ticks once a second on a Handler. Each tick shows mm:ss in the title and reports the
 * remaining count. When opened with a nonzero currentCountDownTime, it resumes displaying that
 * countdown without reporting to the listener. Only one runnable field exists; a new choice
 * removes the pending one before starting its own. The chosen option turns red, and the rest are
 * reset to grey.
 */
package com.vellador.mianfyqgq.model.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calbevik.common.CApplication;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vellador.mianfyqgq.JXJLApplication;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.fragment.MusicPlayFragment;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.myinterface.TimeCountDownListener;

public class TimeCountDownDialog extends BottomSheetDialog {
    /**
     * Used only to reset the colour of every option except the one tapped.
     */
    private TextView[] list;
    private TextView tvTitle, tvOff,tv15,tv30,tv45,tv60,tv90,tvJustOne;
    public TimeCountDownListener timeCountDownListener;
    /**
     * time is the chosen countdown that setTvTime's ticks decrement; currentCountDownTime is the
     * value passed in, which only setTime's ticks decrement.
     */
    private int time,currentCountDownTime;
    private Handler handler;
    private Runnable runnable;
    /**
     * Scratch text for one tick, emptied again after each title update.
     */
    private String timeStr = "";
    public TimeCountDownDialog(@NonNull Context context, TimeCountDownListener timeListener,int currentCountDownTime) {
        super(context, R.style.mydialog);
        this.timeCountDownListener = timeListener;
        this.currentCountDownTime = currentCountDownTime;
        setContentView(R.layout.dialog_time_countdown);
        tvTitle = findViewById(R.id.tv_title);
        tvOff = findViewById(R.id.tv_off);
        tv15 = findViewById(R.id.tv_15);
        tv30 = findViewById(R.id.tv_30);
        tv45 = findViewById(R.id.tv_45);
        tv60 = findViewById(R.id.tv_60);
        tv90 = findViewById(R.id.tv_90);
        tvJustOne = findViewById(R.id.tv_just_one);
        list= new TextView[]{tvOff, tv15,tv30,tv45,tv60,tv90,tvJustOne};
        // The no-argument Handler binds to the constructing thread's looper, so ticks run there
        // and touch the views.
        handler = new Handler();
        // Zero means no timer is running, so the title keeps its layout text.
        if(currentCountDownTime!=0){
            setTime();
        }
        click();
    }
    private void click(){
        setClick(tvOff);
        setClick(tv15);
        setClick(tv30);
        setClick(tv45);
        setClick(tv60);
        setClick(tv90);
        setClick(tvJustOne);
    }
    private void setClick(TextView textView){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Colour is set before the switch, so a label matching no case is still
                // highlighted.
                textView.setTextColor(0xffdd4747);
                // Matches on the displayed label, so the layout text must equal these strings
                // exactly.
                switch (textView.getText().toString()){
                    case "关闭":
                        // Off tells the listener 0: the timer is cancelled and no countdown is
                        // remembered.
                        timeCountDownListener.getTimeCountDown(0);
                        timeCountDownListener.getCurrentCountDown(0);
                        handler.removeCallbacks(runnable);
                        tvTitle.setText("定时关闭");
                        break;
                    case "播完当前歌曲停止":
                        // Times out when the song now playing ends: the seconds it has left.
                        MusicDetailData playing = JXJLApplication.getInstance().getCurrentPlayingMusic();
                        // If the position is past the parsed length, Math.max turns the result
                        // into 0. With no playing track time is also 0; setTvTime then reports 0,
                        // its first run stops at once, and the title is left unchanged.
                        time = playing == null ? 0 : Math.max(0, MusicPlayFragment.parseTime(playing.getMp3Time())
                                - CApplication.getInstance().getMusicCurrentTime());
                        setTvTime();
                        break;
                    case "15分钟":
                        // 15 minutes is 900 seconds; each option stores seconds, not minutes.
                        time = 15*60;
                        setTvTime();
                        break;
                    case "30分钟":
                        time = 30*60;
                        setTvTime();
                        break;
                    case "45分钟":
                        time = 45*60;
                        setTvTime();
                        break;
                    case "60分钟":
                        time = 60*60;
                        setTvTime();
                        break;
                    case "90分钟":
                        time = 90*60;
                        setTvTime();
                        break;
                }
                for (TextView textView2:list){
                    if (textView2!=textView){
                        textView2.setTextColor(0xff333333);
                    }
                }
            }
        });
    }
    private void setTvTime(){
        // Reports the full length once, before the first tick.
        timeCountDownListener.getTimeCountDown(time);
        // Cancels a pending tick from an earlier choice or from setTime, so only one countdown
        // keeps posting.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                // With time 900 the first run shows "15:00后关闭" and reports 899; 1000 ms later it
                // shows "14:59". At time 1 it shows "00:01", reports 0 and posts once more; that
                // run sees 0:00, returns, and leaves the title as it was.
                int min = time/60;
                int y = time%60;
                if(min==0&&y==0){
                    return;
                }else {
                    if(min<10){
                        timeStr+="0"+min+":";
                    }else{
                        timeStr+=min+":";
                    }
                    if(y<10){
                        timeStr+="0"+y;
                    }else{
                        timeStr+=y;
                    }
                    tvTitle.setText(timeStr+"后关闭");
                    timeStr = "";
                    time--;
                    timeCountDownListener.getCurrentCountDown(time);
                    handler.postDelayed(runnable,1000);
                }
            }
        };
        // Run directly, so the title updates the moment the option is tapped.
        runnable.run();
    }

    /**
     * Same mm:ss display as setTvTime, but it counts down currentCountDownTime and never calls the
     * listener.
     */
    private void setTime(){
        runnable = new Runnable() {
            @Override
            public void run() {
                int min = currentCountDownTime/60;
                int y = currentCountDownTime%60;
                if(min==0&&y==0){
                    return;
                }else {
                    if(min<10){
                        timeStr+="0"+min+":";
                    }else{
                        timeStr+=min+":";
                    }
                    if(y<10){
                        timeStr+="0"+y;
                    }else{
                        timeStr+=y;
                    }
                    tvTitle.setText(timeStr+"后关闭");
                    timeStr = "";
                    currentCountDownTime--;
                    handler.postDelayed(runnable,1000);
                }
            }
        };
        runnable.run();
    }
}
