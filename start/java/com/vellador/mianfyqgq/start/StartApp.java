// The README's start: runs the app under Robolectric, its host here, as a user starts it. It does the host's part
// (RobolectricHost), launches WelcomeActivity, agrees to the consent dialog, runs the main looper until MainActivity
// shows, prints the texts each screen shows, and saves a picture of the main screen as target/main-screen.png.
package com.vellador.mianfyqgq.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbevik.common.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.WelcomeActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics makes the decor view's draw put real pixels into the saved Bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        RobolectricHost host = new RobolectricHost().start();
        try {
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            Dialog consent = ShadowDialog.getLatestDialog();
            print("consent dialog", consent.getWindow().getDecorView());
            consent.findViewById(R.id.tv_dialog_enter).performClick();
            // Taken from the application, so activities started by any screen arrive in one queue.
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            while (!(screen instanceof MainActivity)) {
                // A one-element array lets the runUntil condition hand the started Intent out of
                // the lambda.
                Intent[] next = new Intent[1];
                // A false result means no screen was started in time, and failing with the current
                // screen's name keeps the loop from spinning.
                if (!RobolectricHost.runUntil(() -> (next[0] = app.getNextStartedActivity()) != null)) {
                    throw new IllegalStateException("no screen follows " + screen.getClass().getSimpleName());
                }
                // Robolectric records started activities but does not launch them, so each one is
                // built here from the Intent's component class. The Intent is passed along so its
                // extras arrive, and the loop stops at the first MainActivity.
                screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
                RobolectricHost.settle();
                print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            }
            View root = screen.getWindow().getDecorView();
            // Sized from the decor view after setup; a zero width or height would make
            // createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory, so the target folder must already
            // exist or the stream cannot open.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/main-screen.png");
        } finally {
            host.stop();
        }
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // Both INVISIBLE and GONE views are skipped along with their whole subtree, so only texts
        // that are shown get printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof NumberProgressBar) {
            texts.add("progress " + ((NumberProgressBar) view).getProgress() + "%");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
