/*
 * Animates eight bubble images as balls that fall under constant gravity, drift with device tilt
 * and push one another apart, each held inside its own circular region. Tapping a bubble plays a
 * click sound and opens MusicDetailLibraryActivity with the bubble's number as "type". initView
 * wraps the views in Ball objects and loads the sound; after the first full layout, onViewCreated
 * reads their centres, separates overlaps and sizes the regions. onResume registers the sensors
 * and starts a Choreographer loop that runs updatePhysics every frame, and onPause unregisters the
 * sensors and stops the loop. Rotation-vector readings set the tilt acceleration through a
 * low-pass filter, while accelerometer readings detect shakes that request an interstitial ad.
 */
package com.vellador.mianfyqgq.fragment;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.base.BaseFragment;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.MusicDetailLibraryActivity;
import com.vellador.mianfyqgq.service.MusicService;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryNewNewFragment extends BaseFragment implements SensorEventListener {

    /**
     * Blocks a second shake-triggered load while one is pending; each of the three listener
     * callbacks sets it back to true.
     */
    private boolean isShowInsAd = true; // 防止重复调用 插屏广告
    /**
     * Set when the shake-triggered interstitial closes; shakes within 5 seconds after that request
     * nothing.
     */
    private long lastIns = 0L;
    private SoundPool soundPool;
    private int clickSoundId;
    private long lastClickPlayTime = 0L;
    private SensorManager sensorManager;
    private Sensor rotationVectorSensor;
    private Sensor accelerometerSensor;
    private View root;
    /**
     * Horizontal and vertical tilt acceleration in px/s², written by onSensorChanged and read by
     * updatePhysics each frame.
     */
    private float tiltAX = 0f;
    private float tiltAY = 0f;

    private final float GRAVITY = 1500f;      // 下坠加速度（px/s^2），可调
    private final float SENSITIVITY = 8000f;  // 倾斜灵敏度，可调
    /**
     * Upper bound for every region radius; computeUniformNonOverlappingRegions only shrinks it, or
     * keeps it when no two centres differ.
     */
    private static final float REGION_RADIUS_REQUESTED_PX = 600f;
    private static final float REGION_PADDING_PX = 4f;
    /**
     * Floor for the region radius, so balls whose centres are closer than 56 px still get a region
     * of 24 px.
     */
    private static final float REGION_MIN_SAFE_RADIUS_PX = 24f;

    private MusicService.MusicControl musicControl;

    public void setMusicControl(MusicService.MusicControl musicControl) {
        this.musicControl = musicControl;
    }

    public MusicLibraryNewNewFragment(MusicService.MusicControl musicControl) {
        this.musicControl = musicControl;
    }

    /** For the system, which re-creates the fragment with no arguments. */
    public MusicLibraryNewNewFragment() {
    }

    /**
     * Set when the interstitial of onResume shows, so the resume that its close brings asks for no
     * other.
     */
    private boolean adShown;

    @Override
    protected int setLayout() {
        return R.layout.fragment_music_library_new_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        root = getView();

        // 测量依赖视图尺寸，因此在全局布局完成后再计算
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 更新所有球的半径和初始位置
                for (Ball ball : balls) {
                    // View positions and sizes are zero before layout, which is why initPos waits
                    // for this callback.
                    ball.initPos();
                }
                // 初始分离并计算统一、互不重叠的球区域（圆形）
                separateInitialPositions();
                // Regions are sized from the separated centres, so separation has to run first.
                computeUniformNonOverlappingRegions(root.getWidth(), root.getHeight());
                // Removing the listener makes this setup run only for the first layout; later
                // layouts leave the balls and regions as they are.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    // 添加小球的Ball类
    private class Ball {
        /**
         * Wraps one bubble view; x and y hold its centre in the parent's coordinates, while the
         * view itself is placed by its top-left corner.
         */
        ImageView view;
        float x, y;
        float vx = 0f, vy = 0f;
        float radius;
        // 球的活动区域（圆形，中心为初始位置，半径为 regionRadius）
        float regionCenterX, regionCenterY, regionRadius;

        Ball(ImageView v) {
            this.view = v;
        }

        void initPos() {
            // 根据当前视图布局计算初始中心与半径
            x = view.getX() + view.getWidth() / 2f;
            y = view.getY() + view.getHeight() / 2f;
            // Only the width sets the radius, so each bubble is treated as a circle as wide as its
            // view.
            radius = view.getWidth() / 2f;
            // 默认区域以初始位置为中心，后续统一计算
            regionCenterX = x;
            regionCenterY = y;
            // Provisional radius; computeUniformNonOverlappingRegions replaces the centre and
            // radius once every ball is known.
            regionRadius = REGION_RADIUS_REQUESTED_PX;
        }

        void applyPosition() {
            // 以中心定位：减去半径
            view.setX(x - radius);
            view.setY(y - radius);
        }

        // 将球限制在其个人区域内（圆形区域内），并对越界速度进行反弹与衰减
        void enforceCircularRegionConstraint() {
            float dx = x - regionCenterX;
            float dy = y - regionCenterY;
            float distSq = dx * dx + dy * dy;
            float maxR = regionRadius;
            // A region radius of zero or less disables the constraint; a ball inside its boundary
            // is left untouched.
            if (distSq > maxR * maxR && maxR > 0f) {
                float dist = (float) Math.sqrt(distSq);
                float nx = dx / dist;
                float ny = dy / dist;
                // 投影到区域边界
                x = regionCenterX + nx * maxR;
                y = regionCenterY + ny * maxR;
                // 将速度的法向分量反弹并加入损耗
                float vDotN = vx * nx + vy * ny;
                float damping = 1.3f; // 1.0为完全反弹；可调
                // With damping 1.3 the normal component becomes −0.3 times its value: a ball
                // leaving at 100 px/s along the normal returns at 30 px/s, and the tangential part
                // is kept.
                vx -= damping * vDotN * nx;
                vy -= damping * vDotN * ny;
                // 附加轻度摩擦
                vx *= 0.98f;
                vy *= 0.98f;
            }
        }
    }

    private long lastCollisionSoundTime = 0;
    private int collisionSoundCount = 0;
    /**
     * Compared with the speed in handleShakeEvent, which is the change in acceleration divided by
     * the elapsed milliseconds and multiplied by 10000.
     */
    private static final int SHAKE_THRESHOLD = 800;
    private float lastX, lastY, lastZ;
    private long lastShakeTime;

    @Override
    protected void initView() {
        // 初始化SoundPool用于播放点击音效
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // With a single stream, at most one click sound plays at a time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attrs)
                .build();

        // 将 raw 资源加载为 SoundPool 的样本
        clickSoundId = soundPool.load(mContext, R.raw.bubble_click, 1);

        // 初始化 balls 列表
        balls.clear();

        // Views are looked up by the resource names bubble_1 through bubble_8, and the loop index
        // becomes the "type" extra, so bubble_3 opens the detail screen with type 3.
        for (int i = 1; i <= 8; i++) { // 只管理8个小球 bubble_1 到 bubble_8
            ImageView view = fvbi(getResources().getIdentifier("bubble_" + i, "id", mContext.getPackageName()));
            Ball ball = new Ball(view);
            balls.add(ball);
            int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicControl == null) {
                        MainActivity activity = (MainActivity) getActivity();
                        musicControl = activity.musicControl;
                    }
                    // 点击音效
                    playClickSound();
                    Intent intent = new Intent(getActivity(), MusicDetailLibraryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", finalI);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    // 播放点击音效（去抖动、确保短促）
    private void playClickSound() {
        long now = System.currentTimeMillis();
        // Taps less than 60 ms apart produce a single click.
        if (now - lastClickPlayTime < 60) {
            return; // 60ms 内不重复播放
        }
        lastClickPlayTime = now;
        soundPool.play(clickSoundId, 1f, 1f, 1, 0, 1f);
    }

    // 添加分离初始位置的方法，避免滑动球体位置重叠
    private void separateInitialPositions() {
        // 多次迭代分离，避免局部重叠
        for (int iter = 0; iter < 10; iter++) {
            // Each pass pushes every overlapping pair apart by half the overlap each: radii 50 and
            // 50 with centres 80 apart give an overlap of 10, so each centre moves 10 px along the
            // line between them. Up to 10 passes run, ending early at the first pass with no
            // overlap, since fixing one pair can create another. Pairs with the same centre stay
            // put because they give no direction.
            boolean overlapped = false;
            for (int i = 0; i < balls.size(); i++) {
                for (int j = i + 1; j < balls.size(); j++) {
                    Ball b1 = balls.get(i);
                    Ball b2 = balls.get(j);
                    float dx = b2.x - b1.x;
                    float dy = b2.y - b1.y;
                    float dist = (float) Math.sqrt(dx * dx + dy * dy);
                    float minDist = b1.radius + b2.radius;
                    if (dist < minDist && dist > 0.0001f) { // 避免除零
                        overlapped = true;
                        float overlap = (minDist - dist) / 2f;
                        float nx = dx / dist;
                        float ny = dy / dist;
                        b1.x -= nx * overlap;
                        b1.y -= ny * overlap;
                        b2.x += nx * overlap;
                        b2.y += ny * overlap;
                    }
                }
            }
            if (!overlapped) break;
        }
        // 应用位置
        for (Ball ball : balls) {
            // Views move only now, so they show the separated centres.
            ball.applyPosition();
        }
    }

    @Override
    protected void initData() {
        sensorManager = ContextCompat.getSystemService(mContext, SensorManager.class);
        // getDefaultSensor returns null when the device lacks that sensor; onResume registers only
        // the ones present.
        rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 进入页面时尝试加载插屏广告
        if (adShown) {
            adShown = false;
        } else {
            InterstitialAdUtil.getInstance().loadAd(requireActivity(), "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    adShown = true;
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adLoadFail() {
                }

                @Override
                public void adClose() {
                }
            });
        }
        // The rotation vector uses the fastest rate for smooth tilt; the accelerometer uses the
        // normal rate, since shakes are sampled at most every 100 ms anyway.
        if (rotationVectorSensor != null) {
            sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        if (accelerometerSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // 启动物理循环
        startPhysicsLoop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters both sensors at once, since they share this listener.
        sensorManager.unregisterListener(this);
        // Clearing the flag ends the frame loop: the next doFrame returns without posting itself
        // again.
        physicsStarted = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] rotationMatrix = new float[9];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientation);
            // orientation: [yaw, pitch, roll] in radians
            // 简化映射：使用 roll/pitch 得到横/纵向倾斜比例
            float roll = orientation[2];  // 左右
            float pitch = orientation[1]; // 前后
            // A roll of 30 degrees gives sin = 0.5 and a target of 4000 px/s²; a phone lying flat
            // gives 0.
            float targetAX = (float) Math.sin(roll) * SENSITIVITY;
            float targetAY = (float) Math.sin(-pitch) * SENSITIVITY; // 手机前倾多为负值
            // 低通滤波，平滑加速度输入
            float alpha = 0.6f;
            // Each reading moves the value 60% of the way to the target: starting from 0 toward
            // 1000, it reads 600, then 840, then 936.
            tiltAX = tiltAX + alpha * (targetAX - tiltAX);
            tiltAY = tiltAY + alpha * (targetAY - tiltAY);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            handleShakeEvent(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void handleShakeEvent(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long diffTime = (currentTime - lastShakeTime);
        // Readings within 100 ms of the last accepted one are ignored, so diffTime below is at
        // least 101 and never zero.
        if (diffTime > 100) {
            lastShakeTime = currentTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float dx = x - lastX;
            float dy = y - lastY;
            float dz = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // An acceleration change of 12 m/s² over 120 ms gives 12 / 120 × 10000 = 1000, above
            // the threshold of 800. The first reading is compared against zeros, but its diffTime
            // counts from time 0, so its value is near zero.
            double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / diffTime * 10000;
            if (speed > SHAKE_THRESHOLD) {
                // 节流：5秒内只弹一次
                if (System.currentTimeMillis() - lastIns > 5000) {
                    if (isShowInsAd) {
                        isShowInsAd = false;
                        InterstitialAdUtil.getInstance().loadAd(requireActivity(), "插屏", new IntersititialAdListener() {
                            @Override
                            public void adLoadFail() {
                                isShowInsAd = true;
                            }

                            @Override
                            public void adLoaded() {
                                isShowInsAd = true;
                                // 插屏广告加载完成，立即展示
                                InterstitialAdUtil.getInstance().showInterstitialFullAd();
                            }

                            @Override
                            public void adClose() {
                                // lastIns is only set here, so a failed load starts no 5-second
                                // wait.
                                lastIns = System.currentTimeMillis();
                                isShowInsAd = true;
                            }
                        });
                    }
                }
            }
        }
    }

    // 活动区域（每个球区域不相交）：使用圆形区域，半径大、统一，互不重叠
    private List<Ball> balls = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    // 物理循环：使用Choreographer逐帧回调以获得稳定时间步
    private boolean physicsStarted = false;
    private long lastTimeNs = 0L;
    private void startPhysicsLoop() {
        // Repeated resumes don't post a second callback while the loop is running.
        if (physicsStarted) return;
        physicsStarted = true;
        // Seeds the timer so the first frame's dt spans from this call; frame timestamps use the
        // same nanoTime clock.
        lastTimeNs = System.nanoTime();
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!physicsStarted) return;
            // dt in seconds: 16,666,667 ns between frames at 60 Hz gives about 0.0167 s.
            float dt = (frameTimeNanos - lastTimeNs) / 1_000_000_000f;
            lastTimeNs = frameTimeNanos;
            updatePhysics(dt);
            if (physicsStarted) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    // 更新所有球的物理状态（重力+倾斜 -> 速度 -> 位置；碰撞；边界）
    private void updatePhysics(float dt) {
        for (Ball b : balls) {
            // Tilt within ±0.5 px/s² counts as none, while the gravity of 1500 px/s² is always
            // added to the vertical velocity.
            float ax = Math.abs(tiltAX) > 0.5f ? tiltAX : 0f;
            float ay = Math.abs(tiltAY) > 0.5f ? tiltAY : 0f;
            b.vx += ax * dt;
            b.vy += ay * dt + GRAVITY * dt;
            // 限制最大速度
            b.vx = clamp(b.vx, -4000f, 4000f);
            b.vy = clamp(b.vy, -4000f, 4000f);
            b.x += b.vx * dt;
            b.y += b.vy * dt;
        }
        // Collisions are resolved after every ball has moved, and region limits after that, so a
        // ball pushed out of its region by a neighbour is pulled back within the same frame.
        resolveBallCollisions();
        // 区域约束与位置应用
        for (Ball b : balls) {
            b.enforceCircularRegionConstraint();
            // 应用轻度速度限幅与阻尼
            if (Math.abs(b.vx) < 5f) {
                b.vx = 0f;
            }
            if (Math.abs(b.vy) < 5f) {
                b.vy = 0f;
            }
            b.vx *= 0.98f;
            b.vy *= 0.98f;
            b.applyPosition();
        }
    }

    private void resolveBallCollisions() {
        for (int i = 0; i < balls.size(); i++) {
            for (int j = i + 1; j < balls.size(); j++) {
                Ball b1 = balls.get(i);
                Ball b2 = balls.get(j);
                float dx = b2.x - b1.x;
                float dy = b2.y - b1.y;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                float minDist = b1.radius + b2.radius;
                if (dist < minDist && dist > 0.0001f) {
                    // 分离重叠
                    float overlap = (minDist - dist) * 0.5f;
                    float nx = dx / dist;
                    float ny = dy / dist;
                    b1.x -= nx * overlap;
                    b1.y -= ny * overlap;
                    b2.x += nx * overlap;
                    b2.y += ny * overlap;

                    // 计算法向相对速度
                    float rvx = b1.vx - b2.vx;
                    float rvy = b1.vy - b2.vy;
                    float vn = rvx * nx + rvy * ny;
                    // The normal points from b1 to b2, so a positive vn means the pair is
                    // approaching; a separating pair keeps its velocities.
                    if (vn > 0) { // 正在靠近
                        // 冲量计算（两体等质量，各分一半法向相对速度）
                        float impulse = vn * 0.5f;
                        b1.vx -= impulse * nx;
                        b1.vy -= impulse * ny;
                        b2.vx += impulse * nx;
                        b2.vy += impulse * ny;

                        // 速度足够大时，每秒重置一次碰撞计数
                        if (vn > 100f) {
                            long now = System.currentTimeMillis();
                            if (now - lastCollisionSoundTime >= 1000) {
                                collisionSoundCount = 0; // 重置计数
                                lastCollisionSoundTime = now;
                            }
                        }
                    }
                }
            }
        }
    }

    private float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private void computeUniformNonOverlappingRegions(int containerW, int containerH) {
        if (balls.isEmpty()) return;

        // 找到两球之间的最小中心距离（初始）
        float minCenterDist = Float.MAX_VALUE;
        for (int i = 0; i < balls.size(); i++) {
            Ball a = balls.get(i);
            for (int j = i + 1; j < balls.size(); j++) {
                Ball b = balls.get(j);
                float d = (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
                // Pairs at the same point are skipped; if none remain, minCenterDist stays at
                // Float.MAX_VALUE and the requested 600 px is kept.
                if (d > 0) minCenterDist = Math.min(minCenterDist, d);
            }
        }

        // 统一区域半径，确保两两区域不相交：
        // rA + rB <= minCenterDist => 2R <= minCenterDist => R = minCenterDist/2
        float uniformR = REGION_RADIUS_REQUESTED_PX;
        if (minCenterDist < Float.MAX_VALUE) {
            // Half the closest centre distance minus the padding, kept between 24 and 600: centres
            // 200 px apart give 96 px, and centres 40 px apart give 24 px.
            uniformR = Math.min(REGION_RADIUS_REQUESTED_PX, Math.max(REGION_MIN_SAFE_RADIUS_PX, minCenterDist / 2f - REGION_PADDING_PX));
        }

        // 如果只有一个球，使用尽可能大的半径且不超过容器边界内距离
        if (balls.size() == 1) {
            // In a 1080 × 1920 container this is 540 − 4 = 536 px, so a lone ball gets 536 px
            // instead of 600.
            float maxByContainer = Math.min(containerW, containerH) / 2f - REGION_PADDING_PX;
            uniformR = Math.max(Math.min(uniformR, maxByContainer), REGION_MIN_SAFE_RADIUS_PX);
        }

        for (Ball b : balls) {
            float cx = b.x; // 使用初始中心
            float cy = b.y;

            // 将中心约束在容器内部，边界距离 >= 球半径 + 区域半径 + 间距
            float minX = b.radius + uniformR + REGION_PADDING_PX;
            float maxX = containerW - minX;
            float minY = b.radius + uniformR + REGION_PADDING_PX;
            float maxY = containerH - minY;

            // When the container is narrower than twice that margin, the centre goes to the middle
            // instead.
            if (minX > maxX) {
                // 容器太小，取容器中心
                cx = containerW / 2f;
            } else {
                // 将中心限制在可容纳半径的范围内
                cx = Math.max(minX, Math.min(cx, maxX));
            }
            if (minY > maxY) {
                cy = containerH / 2f;
            } else {
                cy = Math.max(minY, Math.min(cy, maxY));
            }

            b.regionCenterX = cx;
            b.regionCenterY = cy;
            b.regionRadius = uniformR;
        }
    }
}
