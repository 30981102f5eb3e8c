/*
 * Builds WebActivity from an Intent with "title" and "url" extras and AboutActivity with none,
 * then reads their views, getting the text through LocalMusicTest.text.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calbevik.common.activity.WebActivity;
import com.vellador.mianfyqgq.activity.AboutActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page shows its title and loads its URL; the about page shows name and version. */
@RunWith(RobolectricTestRunner.class)
public class WebAndAboutTest {
    private RobolectricHost host;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void webPageLoadsItsUrlUnderItsTitle() {
        String url = host.server.baseUrl() + "/pages/agreement.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "用户协议").putExtra("url", url);
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // WebActivity's views come from the common library, so its ids are in
        // com.calbevik.common.R, while the about screen below uses this package's own R.
        WebView web = screen.findViewById(com.calbevik.common.R.id.webview1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("用户协议", LocalMusicTest.text(screen.findViewById(com.calbevik.common.R.id.tv_title)));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于我们", LocalMusicTest.text(screen.findViewById(R.id.tv_title)));
        assertEquals("免费音乐", LocalMusicTest.text(screen.findViewById(R.id.tv_about_name)));
        assertEquals("V1.0", LocalMusicTest.text(screen.findViewById(R.id.tv_about_version)));
    }
}
