// Stand-in for the app server, which can't be had: it answers the update check and serves the APKs
// of a folder. Every answer is computed from the request and the folder.
package com.lorleza.stubs.appserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The folder holds {@code <versionCode>.apk} files; the newest is the highest number. An optional
 * {@code <versionCode>.txt} beside it holds up to three lines: the version name, the intro and the
 * force flag (0 or 1); without it the name is the number, the intro is empty and the flag is 0.
 * <p>
 * The app's fixed {@code http://air.service.example/...} URLs reach it through the JVM proxy setting
 * ({@code http.proxyHost}/{@code http.proxyPort}), so it routes by the path alone. The APK is
 * downloaded by Apache's DefaultHttpClient, which ignores that setting; so the APK url in the answer
 * starts with the system property {@code appserver.url} (default {@code http://air.service.example}),
 * which {@link #startInProcess} sets to this server's own address.
 */
public final class AppServer {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final HttpServer server;
    private final File folder;

    public AppServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/version", this::version);
        server.createContext("/apk/", this::apk);
        server.start();
    }

    /** Starts one on a free port and points the proxy setting and appserver.url at it. */
    public static AppServer startInProcess(File folder) throws IOException {
        AppServer appServer = new AppServer(folder, 0);
        String port = String.valueOf(appServer.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("appserver.url", "http://127.0.0.1:" + port);
        return appServer;
    }

    /** Arguments: the APK folder and the port. */
    public static void main(String[] args) throws IOException {
        AppServer appServer = new AppServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("app server stand-in on port " + appServer.getPort() + ", serving " + args[0]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** POST /app/version: {"input":{"versionCode":N,"os":...,"packageName":...}}. */
    private void version(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        int versionCode;
        try {
            JsonObject input = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("input");
            versionCode = input.get("versionCode").getAsInt();
        } catch (RuntimeException e) {
            answer.addProperty("resultCode", 1);
            answer.addProperty("desc", "Malformed version request");
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        int newest = 0;
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+\\.apk")) {
                newest = Math.max(newest, Integer.parseInt(name.substring(0, name.length() - 4)));
            }
        }
        if (newest <= versionCode) {
            answer.addProperty("resultCode", 2);
        } else {
            File about = new File(folder, newest + ".txt");
            List<String> lines = about.isFile() ? Files.readAllLines(about.toPath(), StandardCharsets.UTF_8)
                    : Collections.<String>emptyList();
            JsonObject output = new JsonObject();
            output.addProperty("appVersion", lines.size() > 0 ? lines.get(0) : String.valueOf(newest));
            output.addProperty("intro", lines.size() > 1 ? lines.get(1) : "");
            output.addProperty("url", System.getProperty("appserver.url", "http://air.service.example")
                    + "/apk/" + newest + ".apk");
            output.addProperty("forceFlag", lines.size() > 2 ? Integer.parseInt(lines.get(2).trim()) : 0);
            output.addProperty("versionCode", newest);
            answer.addProperty("resultCode", 100);
            answer.add("output", output);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /apk/NAME, whole or from the offset of a "Range: bytes=N-" header. */
    private void apk(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/apk/".length()));
        if (!file.isFile() || !file.getParentFile().equals(folder)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-")) {
            send(exchange, 200, APK_TYPE, bytes);
            return;
        }
        int offset = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), Integer.MAX_VALUE);
        if (offset >= bytes.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range",
                "bytes " + offset + "-" + (bytes.length - 1) + "/" + bytes.length);
        send(exchange, 206, APK_TYPE, Arrays.copyOfRange(bytes, offset, bytes.length));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
