package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.MusicDetailLibraryActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void eachBubbleOpensItsCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int n = 1; n <= 8; n++) {
            int id = main.getResources().getIdentifier("bubble_" + n, "id", main.getPackageName());
            assertTrue(main.findViewById(id).isShown());
            main.findViewById(id).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MusicDetailLibraryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(n, intent.getIntExtra("type", 0));
        }
    }
}
