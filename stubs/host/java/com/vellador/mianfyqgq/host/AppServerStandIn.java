// Stand-in for the app's own server (api.example / api.music.example), used by tests and the start only.
package com.vellador.mianfyqgq.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers the app's requests on 127.0.0.1 in the ResultBase shape, from answers.json and songs.json on the class path;
 * "{base}" in them becomes baseUrl(). Also serves /audio/*, /pictures/*, /pages/* and the uploaded /files/*.
 */
public class AppServerStandIn {
    private final Map<String, String> answers = new LinkedHashMap<>();
    private final Map<String, String> overrides = new LinkedHashMap<>();
    private final List<String[]> requests = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonArray songs;
    private HttpServer server;
    private ExecutorService executor;

    public AppServerStandIn() {
        for (Map.Entry<String, JsonElement> e : read("/answers.json").entrySet()) {
            if (!e.getKey().startsWith("_")) {
                answers.put(e.getKey(), e.getValue().toString());
            }
        }
        songs = read("/songs.json").getAsJsonArray("songs");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests so far whose path ends with pathSuffix. */
    public synchronized int count(String pathSuffix) {
        int n = 0;
        for (String[] r : requests) {
            if (r[0].endsWith(pathSuffix)) {
                n++;
            }
        }
        return n;
    }

    /** Body of the last request whose path ends with pathSuffix, or null. */
    public synchronized String lastBody(String pathSuffix) {
        return last(pathSuffix, 2);
    }

    /** Query string of the last request whose path ends with pathSuffix, or null. */
    public synchronized String lastQuery(String pathSuffix) {
        return last(pathSuffix, 1);
    }

    /** Answers every later request whose path ends with pathSuffix with json (a whole ResultBase); null restores the default. */
    public synchronized void setAnswer(String pathSuffix, String json) {
        if (json == null) {
            overrides.remove(pathSuffix);
        } else {
            overrides.put(pathSuffix, json);
        }
    }

    /** Bytes uploaded through common/upload under that file name, or null. */
    public synchronized byte[] uploaded(String name) {
        return files.get(name);
    }

    /** The audio URL of every song it serves. */
    public List<String> audioUrls() {
        return new ArrayList<>(audioLengths().keySet());
    }

    /** Each song's audio URL with its length in ms (its "remark" is seconds). */
    public Map<String, Integer> audioLengths() {
        Map<String, Integer> lengths = new LinkedHashMap<>();
        for (JsonElement song : songs) {
            JsonObject o = song.getAsJsonObject();
            lengths.put(o.get("mp3Url").getAsString().replace("{base}", baseUrl()), o.get("remark").getAsInt() * 1000);
        }
        return lengths;
    }

    private String last(String pathSuffix, int field) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i)[0].endsWith(pathSuffix)) {
                return requests.get(i)[field];
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            requests.add(new String[]{path, ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8)});
        }
        try {
            if (path.startsWith("/audio/")) {
                send(ex, 200, "audio/mpeg", mp3());
            } else if (path.startsWith("/pictures/")) {
                send(ex, 200, "image/png", png(name));
            } else if (path.startsWith("/pages/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = path.startsWith("/files/") ? uploaded(name) : null;
                String answer = file == null ? answer(path, ex.getRequestHeaders().getFirst("Content-Type"), body) : null;
                if (answer != null && path.endsWith("/app/package/getPromote")) {
                    answer = offerUpdate(answer, ex.getRequestURI().getQuery());
                }
                if (file != null) {
                    send(ex, 200, "application/octet-stream", file);
                } else if (answer != null) {
                    send(ex, 200, "application/json; charset=utf-8", answer.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized String answer(String path, String contentType, byte[] body) {
        for (Map.Entry<String, String> e : overrides.entrySet()) {
            if (path.endsWith(e.getKey())) {
                return e.getValue();
            }
        }
        if (path.endsWith("/common/music/getMusicData")) {
            int type = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("type").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement song : songs) {
                if (song.getAsJsonObject().get("type").getAsInt() == type) {
                    list.add(song);
                }
            }
            return result(200, "操作成功", list);
        }
        if (path.endsWith("/common/upload")) {
            String name = saveUpload(contentType, body);
            if (name == null) {
                return result(400, "no file", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", "{base}/files/" + name);
            return result(200, "操作成功", data);
        }
        for (Map.Entry<String, String> e : answers.entrySet()) {
            if (path.endsWith("/" + e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The update in a getPromote answer (the newest package, its "version") goes only to an app older than that. */
    private static String offerUpdate(String answer, String query) {
        JsonObject o = new JsonParser().parse(answer).getAsJsonObject();
        int appVersion = 0;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("appVersion=")) {
                appVersion = Integer.parseInt(pair.substring(11));
            }
        }
        if (o.get("data").isJsonObject() && appVersion >= o.getAsJsonObject("data").get("version").getAsInt()) {
            o.add("data", JsonNull.INSTANCE);
        }
        return o.toString();
    }

    /** Keeps the first file part of a multipart body under its file name. */
    private String saveUpload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = headerEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headerEnd);
            if (next < 0) {
                return null;
            }
            String headers = new String(text.substring(start, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            int f = headers.indexOf("filename=\"");
            if (f >= 0) {
                String name = headers.substring(f + 10, headers.indexOf('"', f + 10));
                name = name.substring(name.lastIndexOf('/') + 1);
                files.put(name, Arrays.copyOfRange(body, headerEnd + 4, next));
                return name;
            }
            start = next + 2;
        }
        return null;
    }

    private static String result(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o.toString();
    }

    /** An ID3v2 header and ten silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
    private static byte[] mp3() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}, 0, 10);
        for (int i = 0; i < 10; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x64;
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x336699 + (name.hashCode() & 0x3F3F3F);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject read(String resource) {
        try (InputStream in = AppServerStandIn.class.getResourceAsStream(resource)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }
}
