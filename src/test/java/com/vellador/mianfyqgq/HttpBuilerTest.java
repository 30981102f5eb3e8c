/*
 * Checks what HttpBuiler's GET, JSON-post, file-post and form-post builders send, and how answers
 * reach GenericsCallback and ConvertUtil. setUp replaces OkHttpUtils' shared client with one whose
 * interceptor records every outgoing request, and it stores a token in SPUtils. Each request is
 * executed with a Recorder, whose callbacks put the answer or the error into one shared slot.
 * answer() then waits for that slot, returns its value and clears it, and last() and mediaType()
 * inspect the newest recorded request. The server side is read back from host.server by path.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbevik.common.ad.model.AdData;
import com.calbevik.common.ad.model.AdModel;
import com.calbevik.common.model.PublicData;
import com.calbevik.common.net.ConvertUtil;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.SPUtils;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.UploadModel;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Request;

/** What HttpBuiler's builders send, and how ConvertUtil and GenericsCallback read the answers. */
@RunWith(RobolectricTestRunner.class)
public class HttpBuilerTest {
    /**
     * Base URL for every request; the server's records are looked up by the path after it.
     */
    private static final String API = "http://api.example/yg-api/";
    private RobolectricHost host;
    /**
     * The interceptor runs on OkHttp's threads while the test reads on the main thread, so a
     * copy-on-write list is used.
     */
    private final List<Request> sent = new CopyOnWriteArrayList<>();
    /**
     * One slot shared by all Recorders; answer() clears it, so a later call waits for a fresh
     * result.
     */
    private final Object[] outcome = new Object[1];

    /** Keeps the answer or the error. */
    private abstract class Recorder<T> extends GenericsCallback<T> {
        Recorder() {
            super(new JsonGenericsSerializator());
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            outcome[0] = e;
        }

        @Override
        public void onResponse(T response, int id) {
            outcome[0] = response;
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        // Builds a copy of the current client with a recording interceptor, so the headers
        // HttpBuiler adds are visible in sent.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build());
        // Every builder must send this stored token as the accessToken header.
        SPUtils.setParam("token", "tok-42");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void getJoinsParamsIntoTheQueryAndSendsTheToken() {
        // A LinkedHashMap keeps insertion order, so the query string is predictable: appId first,
        // then appVersion.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", "a1");
        params.put("appVersion", 3);
        HttpBuiler.getBuilder(API + "app/package/getPromote", params).build().execute(new Recorder<PublicData>() { });
        assertTrue(answer() instanceof PublicData);
        assertEquals("appId=a1&appVersion=3", host.server.lastQuery("app/package/getPromote"));
        assertEquals("GET", last().method());
        assertEquals("tok-42", last().header("accessToken"));

        // An empty map adds no query at all, not even an empty one.
        HttpBuiler.getBuilder(API + "app/package/getPromote", new HashMap<>()).build().execute(new Recorder<PublicData>() { });
        answer();
        assertNull("no query from no params", last().url().encodedQuery());
    }

    @Test
    public void postsSendJsonFilesAndFormsWithTheirHeaders() throws Exception {
        // content() is sent unchanged as the body, with an application/json type.
        HttpBuiler.postStringBuilder(API + "cheating/getAliyunSdkSwitch").content("{\"channel\":\"c1\"}").build()
                .execute(new Recorder<PublicData>() { });
        answer();
        assertEquals("{\"channel\":\"c1\"}", host.server.lastBody("cheating/getAliyunSdkSwitch"));
        assertEquals("POST", last().method());
        assertEquals("application/json", mediaType());
        assertEquals("tok-42", last().header("accessToken"));

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        // The file travels in a multipart form under the field "file", and the answer is parsed
        // into the Recorder's UploadModel.
        HttpBuiler.postFileBuilder(API + "common/upload").addFile("file", "shot.png", picture).build()
                .execute(new Recorder<UploadModel>() { });
        assertTrue(((UploadModel) answer()).getData().getUrl().endsWith("/files/shot.png"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, host.server.uploaded("shot.png"));
        assertEquals("multipart/form-data", mediaType());
        assertEquals("tok-42", last().header("accessToken"));

        Map<String, String> form = new LinkedHashMap<>();
        form.put("content", "good");
        form.put("packageName", "com.vellador.mianfyqgq");
        // postFormBuilder takes the callback itself and runs the request; the fields are
        // URL-encoded in map order.
        HttpBuiler.postFormBuilder(API + "common/feedback/add", form, new Recorder<PublicData>() { });
        answer();
        assertEquals("content=good&packageName=com.vellador.mianfyqgq", host.server.lastBody("common/feedback/add"));
        assertEquals("application/x-www-form-urlencoded", mediaType());
    }

    @Test
    public void onlyCode200GivesDataAndFailuresGoToOnError() {
        // ConvertUtil returns the answer's data only when its code is 200.
        ConvertUtil<AdModel, List<AdData>> convert = new ConvertUtil<>(RuntimeEnvironment.getApplication());
        host.server.setAnswer("probe", "{\"code\":200,\"message\":\"操作成功\",\"data\":[{\"name\":\"SDK\",\"status\":1}]}");
        // Null params are accepted and send no query.
        HttpBuiler.getBuilder(API + "probe", null).build().execute(new Recorder<AdModel>() { });
        List<AdData> data = convert.convert((AdModel) answer());
        assertEquals("SDK", data.get(0).getName()); // read as AdData, the callback's type argument
        // A code 500 answer converts to null even though data is present, and a null model also
        // converts to null.
        host.server.setAnswer("probe", "{\"code\":500,\"message\":\"busy\",\"data\":[{\"name\":\"SDK\",\"status\":1}]}");
        HttpBuiler.getBuilder(API + "probe", null).build().execute(new Recorder<AdModel>() { });
        assertNull(convert.convert((AdModel) answer()));
        assertNull(convert.convert(null));

        // A body that is not JSON, and a 404 for an unknown path, reach onError as exceptions
        // rather than onResponse.
        host.server.setAnswer("probe", "<html>busy</html>");
        HttpBuiler.getBuilder(API + "probe", null).build().execute(new Recorder<AdModel>() { });
        assertTrue("unparsable body", answer() instanceof Exception);
        HttpBuiler.getBuilder(API + "no/such/path", null).build().execute(new Recorder<PublicData>() { });
        assertTrue("status 404", answer() instanceof Exception);
    }

    private Object answer() {
        // Fails the test if no callback arrives before runUntil gives up.
        assertTrue(RobolectricHost.runUntil(() -> outcome[0] != null));
        Object answer = outcome[0];
        outcome[0] = null;
        return answer;
    }

    private Request last() {
        // sent is never cleared, so this is always the newest request.
        return sent.get(sent.size() - 1);
    }

    private String mediaType() {
        // Only type/subtype are compared, so a charset parameter on the content type does not
        // matter.
        return last().body().contentType().type() + "/" + last().body().contentType().subtype();
    }
}
