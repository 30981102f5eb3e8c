// The phone's part that Robolectric does not play by itself, for tests and the start only: the app's server
// stand-in on loopback, an OkHttp client that sends the app's hosts to it, the MediaStore stand-in, the music
// service's binder for bindService, and MediaPlayer infos for the stand-in's audio and for files on the device.
package com.vellador.mianfyqgq.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.MediaStore;

import com.vellador.mianfyqgq.service.MusicService;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RobolectricHost {
    public final AppServerStandIn server = new AppServerStandIn();
    public MusicService service;

    public RobolectricHost start() throws IOException {
        // Frames come with the clock, as on a device, so the bubbles' endless frame loop does not spin the looper.
        ShadowChoreographer.setPaused(true);
        server.start();
        HttpUrl base = HttpUrl.get(server.baseUrl());
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String host = request.url().host();
            if (host.equals("api.example") || host.equals("api.music.example")) {
                HttpUrl url = request.url().newBuilder().scheme("http").host(base.host()).port(base.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }).build());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        server.audioLengths().forEach(RobolectricHost::playable);
        return this;
    }

    /** Lets Robolectric's MediaPlayer play this URL or file path, lasting lengthMs. */
    public static void playable(String source, int lengthMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(lengthMs, 10));
    }

    public void stop() {
        service.onDestroy(); // its progress timer stops touching the player
        server.stop();
    }

    /** Runs the main looper, letting the server and OkHttp answer, until the condition holds or 20 s pass. */
    public static boolean runUntil(BooleanSupplier condition) {
        return run(400, condition);
    }

    /** Runs the main looper for about a second of the device's time, letting answers arrive. */
    public static void settle() {
        run(10, () -> false);
    }

    private static boolean run(int steps, BooleanSupplier condition) {
        for (int i = 0; i < steps; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.interrupted(); // something in the app's start-up interrupts the main thread; waiting goes on regardless
            LockSupport.parkNanos(50_000_000L);
        }
        return condition.getAsBoolean();
    }
}
