// Stand-in for the feedback service (its token, per-app feedback.json and feedback upload
// endpoints), which can't be had here: a small HTTP server on this machine's loopback address.
package com.ixtafen.feedback.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /token issues a bearer token for client_credentials (the app id is the secret); GET
 * /apps/{appId}/feedback.json serves the reasons held for that app; POST /feedback takes the
 * multipart feedback with a token, keeps it for {@link #getSubmissions()} and answers success.
 */
public final class LocalFeedbackServer implements Closeable {

    /** One feedback as received: its form fields and its files (field name, file name, bytes). */
    public static final class Submission {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<String[]> fileNames = new ArrayList<>();
        public final List<byte[]> fileBytes = new ArrayList<>();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, String> reasons = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Submission> submissions = new CopyOnWriteArrayList<>();

    private LocalFeedbackServer(HttpServer server) {
        this.server = server;
        server.createContext("/token", this::token);
        server.createContext("/apps/", this::reasons);
        server.createContext("/feedback", this::feedback);
    }

    /** Starts on the loopback address, on a free port when port is 0. */
    public static LocalFeedbackServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LocalFeedbackServer feedbackServer = new LocalFeedbackServer(server);
        server.start();
        return feedbackServer;
    }

    /** The base address to give the app's feedback.server setting, e.g. http://127.0.0.1:41234. */
    public String getAddress() {
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        if (address.getAddress() instanceof Inet6Address) host = "[" + host + "]";
        return "http://" + host + ":" + address.getPort();
    }

    /** Holds the reasons (a feedback.json array) served for this app id. */
    public void putReasons(String appId, String json) {
        reasons.put(appId, json);
    }

    public List<Submission> getSubmissions() {
        return Collections.unmodifiableList(submissions);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
            String secret = body.optString("app_secret");
            if (!"POST".equals(exchange.getRequestMethod())
                    || !"client_credentials".equals(body.optString("grant_type")) || secret.isEmpty()) {
                send(exchange, 400, "{\"success\": false}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, secret);
            send(exchange, 200, new JSONObject().put("data", new JSONObject().put("access_token", token)).toString());
        } catch (JSONException e) {
            send(exchange, 400, "{\"success\": false}");
        }
    }

    private void reasons(HttpExchange exchange) throws IOException {
        Matcher matcher = Pattern.compile("/apps/([^/]+)/feedback\\.json").matcher(exchange.getRequestURI().getPath());
        String json = matcher.matches() ? reasons.get(matcher.group(1)) : null;
        if (json == null || !"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "{}");
        } else {
            send(exchange, 200, json);
        }
    }

    private void feedback(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String appId = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring(7)) : null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        byte[] body = readBody(exchange);
        if (appId == null) {
            send(exchange, 401, "{\"success\": false}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !boundary.find()) {
            send(exchange, 400, "{\"success\": false}");
            return;
        }
        Submission submission = parseMultipart(body, boundary.group(1));
        if (!appId.equals(submission.fields.get("app_id"))) {
            send(exchange, 403, "{\"success\": false}");
            return;
        }
        submissions.add(submission);
        send(exchange, 200, "{\"success\": true}");
    }

    /** Splits a multipart/form-data body into its fields and files. */
    private static Submission parseMultipart(byte[] body, String boundary) {
        Submission submission = new Submission();
        // ISO-8859-1 keeps one char per byte, so indexes into the text are indexes into the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) break;
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", partStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = text.substring(partStart, headersEnd);
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            Matcher name = DISPOSITION_NAME.matcher(headers);
            Matcher file = DISPOSITION_FILE.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    submission.fileNames.add(new String[]{name.group(1), file.group(1)});
                    submission.fileBytes.add(content);
                } else {
                    submission.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
        return submission;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
