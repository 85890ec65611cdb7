/*
 * Fetches HTTP resources with 10-second connect and read timeouts, logging failures and signalling
 * them with null rather than exceptions. fetchString builds on openStream, reading the whole body
 * into memory and decoding it as UTF-8.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    public static final String TAG = HttpClient.class.getSimpleName();
    private static final int TIMEOUT = 10000;

    /**
     * The body of a 2xx answer, else null.
     */
    public static InputStream openStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request and blocks until the status arrives, so this
            // cannot run on Android's main thread.
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                return connection.getInputStream();
            }
            Log.e(TAG, "openStream " + url + " answered " + code);
            // Non-2xx answers disconnect here; on success the stream goes to the caller, who
            // closes it, as fetchString does.
            connection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "openStream " + url, e);
        }
        return null;
    }

    public static String fetchString(String url) {
        InputStream in = openStream(url);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "fetchString " + url, e);
            return null;
        } finally {
            try {
                // Runs after both a full read and a read failure, so the stream is closed either
                // way.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
