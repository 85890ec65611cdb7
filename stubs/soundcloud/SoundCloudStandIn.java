// Stand-in for the SoundCloud API: serves /tracks.json, /charts, /tracks/ID/stream and the tracks' audio from stubs/soundcloud/catalogue.json.
package soundcloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SoundCloudStandIn implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final File CATALOGUE = new File("stubs/soundcloud/catalogue.json");
    private static final File DIR = new File("target/soundcloud");
    private static final char[] PASS = "changeit".toCharArray();
    private static final String GENRE_PREFIX = "soundcloud:genres:";
    private static final Pattern STREAM = Pattern.compile("/tracks/(\\d+)/stream");
    private static final Pattern AUDIO = Pattern.compile("/audio/(\\d+)\\.wav");

    private final JsonArray tracks;
    // The stand-in's own fields, left out of the served tracks: a track's /stream answers with a redirect to its
    // audio_url, or, for a track with http_mp3_128_url instead, with a JSON body holding that URL.
    private final Map<Long, String> redirects = new HashMap<Long, String>();
    private final Map<Long, String> bodies = new HashMap<Long, String>();
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private SoundCloudStandIn(SSLContext ssl) throws IOException {
        // Tracks come only from this fixed catalogue file, not from SoundCloud's live catalogue.
        try (Reader reader = new InputStreamReader(new FileInputStream(CATALOGUE), "UTF-8")) {
            tracks = GSON.fromJson(reader, JsonArray.class);
        }
        for (JsonElement track : tracks) {
            JsonObject t = track.getAsJsonObject();
            long id = t.get("id").getAsLong();
            if (t.has("audio_url")) {
                redirects.put(id, t.remove("audio_url").getAsString());
            } else {
                bodies.put(id, t.remove("http_mp3_128_url").getAsString());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this);
            server.setExecutor(executor);
            server.start();
        }
    }

    /** Binds 127.0.0.1:80 (http) and 127.0.0.1:443 (https) and makes this JVM trust the stand-in's certificate. */
    public static SoundCloudStandIn start() throws Exception {
        SSLContext ssl = sslContext();
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return new SoundCloudStandIn(ssl);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdown();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("SoundCloud stand-in on http://127.0.0.1:80 and https://127.0.0.1:443; truststore "
                + new File(DIR, "trust.jks") + " (password changeit). Ctrl-C stops it.");
    }

    private static SSLContext sslContext() throws Exception {
        File serverStore = new File(DIR, "server.jks");
        if (!serverStore.exists()) {
            DIR.mkdirs();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api-v2.soundcloud.com", "-ext", "SAN=dns:api-v2.soundcloud.com,dns:api.soundcloud.com",
                    "-storetype", "JKS", "-keystore", serverStore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed to make " + serverStore);
            }
        }
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(serverStore)) {
            keys.load(in, PASS);
        }
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("soundcloud", keys.getCertificate("server"));
        try (OutputStream out = new FileOutputStream(new File(DIR, "trust.jks"))) {
            trust.store(out, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            boolean secure = exchange instanceof HttpsExchange;
            Matcher stream = STREAM.matcher(path);
            Matcher audio = AUDIO.matcher(path);
            Long streamId = stream.matches() ? Long.valueOf(stream.group(1)) : null;
            boolean needsClient = secure ? path.equals("/charts") : path.equals("/tracks.json") || stream.matches();
            if (needsClient && isEmpty(query.get("client_id"))) {
                send(exchange, 401, "application/json", "{\"error\":\"client_id required\"}".getBytes("UTF-8"));
            } else if (secure && path.equals("/charts")) {
                charts(exchange, query);
            } else if (!secure && path.equals("/tracks.json")) {
                search(exchange, query);
            } else if (!secure && redirects.containsKey(streamId)) {
                exchange.getResponseHeaders().set("Location", redirects.get(streamId));
                send(exchange, 302, null, new byte[0]);
            } else if (!secure && bodies.containsKey(streamId)) {
                JsonObject body = new JsonObject();
                body.addProperty("http_mp3_128_url", bodies.get(streamId));
                sendJson(exchange, body);
            } else if (!secure && audio.matches() && (redirects.containsKey(Long.valueOf(audio.group(1)))
                    || bodies.containsKey(Long.valueOf(audio.group(1))))) {
                send(exchange, 200, "audio/wav", wav());
            } else {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"error\":\"bad request\"}".getBytes("UTF-8"));
        }
    }

    /** Tracks whose title, user.username or genre contains any word of q (case ignored); an empty q matches all. */
    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        String q = query.containsKey("q") ? query.get("q") : "";
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray found = new JsonArray();
        for (JsonElement track : tracks) {
            JsonObject t = track.getAsJsonObject();
            String text = (text(t, "title") + "\n" + text(t.getAsJsonObject("user"), "username") + "\n" + text(t, "genre"))
                    .toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (text.contains(word)) {
                    found.add(t);
                    break;
                }
            }
        }
        sendJson(exchange, page(found, query));
    }

    /** Tracks whose genre equals NAME of genre=soundcloud:genres:NAME, case and punctuation ignored ("hiphoprap" is "Hip-hop & Rap"). */
    private void charts(HttpExchange exchange, Map<String, String> query) throws IOException {
        String kind = query.get("kind");
        String genre = query.get("genre");
        if (!("top".equals(kind) || "trending".equals(kind)) || genre == null || !genre.startsWith(GENRE_PREFIX)) {
            throw new IllegalArgumentException("kind must be top or trending and genre soundcloud:genres:NAME");
        }
        String name = normalize(genre.substring(GENRE_PREFIX.length()));
        JsonArray found = new JsonArray();
        for (JsonElement track : tracks) {
            if (normalize(text(track.getAsJsonObject(), "genre")).equals(name)) {
                JsonObject item = new JsonObject();
                item.add("track", track);
                found.add(item);
            }
        }
        JsonObject response = new JsonObject();
        response.add("collection", page(found, query));
        sendJson(exchange, response);
    }

    private static JsonArray page(JsonArray items, Map<String, String> query) {
        int offset = Math.max(0, number(query.get("offset"), 0));
        int limit = Math.min(200, Math.max(0, number(query.get("limit"), 50)));
        JsonArray page = new JsonArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static int number(String value, int fallback) {
        return isEmpty(value) ? fallback : Integer.parseInt(value.trim());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String text(JsonObject object, String field) {
        return object == null || !object.has(field) || object.get(field).isJsonNull() ? "" : object.get(field).getAsString();
    }

    private static String normalize(String genre) {
        return genre.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /** 50 ms of a 440 Hz tone as 8 kHz 8-bit mono PCM WAV (444 bytes). */
    private static byte[] wav() {
        // Every track's audio is this same 50 ms tone, whatever its id, whereas SoundCloud streams
        // each track's own recording.
        int samples = 400;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return wav.array();
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
