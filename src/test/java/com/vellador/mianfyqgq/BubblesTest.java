/*
 * Robolectric tests for the eight bubble views on MainActivity. One test checks that the bubbles
 * fall without overlapping, then move right when a rotation vector reports a roll. The other
 * checks that each bubble opens MusicDetailLibraryActivity with its own type number. Bubbles are
 * found by the resource names bubble_1 to bubble_8, and RobolectricHost.settle advances the app
 * between readings.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.MusicDetailLibraryActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubblesTest {
    private RobolectricHost host;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        JXJLApplication.getInstance().initLitePal();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static List<View> bubbles(MainActivity main) {
        List<View> views = new ArrayList<>();
        for (int n = 1; n <= 8; n++) {
            // getIdentifier maps each name to its id, so bubble_n ends up at index n - 1.
            views.add(main.findViewById(main.getResources().getIdentifier("bubble_" + n, "id", main.getPackageName())));
        }
        return views;
    }

    private static void assertApart(List<View> bubbles) {
        for (int i = 0; i < bubbles.size(); i++) {
            for (int j = i + 1; j < bubbles.size(); j++) {
                View a = bubbles.get(i), b = bubbles.get(j);
                double d = Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
                // For views of the same size, the top-left corners are as far apart as the
                // centres, so circles with the view's width as diameter at most touch when this
                // holds; the minus one allows a pixel of rounding.
                assertTrue("bubbles " + (i + 1) + " and " + (j + 1) + " overlap", d >= a.getWidth() - 1);
            }
        }
    }

    @Test
    public void bubblesFallApartAndATiltMovesThem() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // Registered before MainActivity is built, because events sent later reach only listeners
        // registered for this sensor.
        shadowOf(sensors).addSensor(rotation);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<View> bubbles = bubbles(main);
        float[] start = new float[8];
        for (int i = 0; i < 8; i++) {
            start[i] = bubbles.get(i).getY();
        }
        RobolectricHost.settle();
        RobolectricHost.settle();
        assertApart(bubbles);
        float[] fallen = new float[8];
        for (int i = 0; i < 8; i++) {
            // Larger Y is lower on the screen, so each bubble must have moved down from where
            // layout first put it.
            assertTrue("bubble " + (i + 1) + " fell", bubbles.get(i).getY() > start[i]);
            fallen[i] = bubbles.get(i).getX();
        }

        // rolled 30 degrees to the right: a rotation about the device's y axis
        float half = (float) Math.sin(Math.toRadians(15));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0, half, 0, (float) Math.cos(Math.toRadians(15))}).build());
        RobolectricHost.settle();
        assertApart(bubbles);
        for (int i = 0; i < 8; i++) {
            assertTrue("bubble " + (i + 1) + " rolled right", bubbles.get(i).getX() > fallen[i]);
        }
    }

    @Test
    public void eachBubbleOpensItsCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<View> bubbles = bubbles(main);
        for (int n = 1; n <= 8; n++) {
            assertTrue(bubbles.get(n - 1).isShown());
            bubbles.get(n - 1).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MusicDetailLibraryActivity.class.getName(), intent.getComponent().getClassName());
            // The default of 0 makes a missing extra fail too; bubble n must send type n, from 1
            // to 8.
            assertEquals(n, intent.getIntExtra("type", 0));
        }
    }
}
