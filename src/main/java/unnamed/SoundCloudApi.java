/*
 * Calls the SoundCloud HTTP API for keyword search, chart listings and turning a track id into a
 * playable stream URL. The search and chart methods build a query URL, open it through HttpClient
 * and pass the stream to TrackParser. They return null when no stream could be opened or parsing
 * fails. getStreamUrl first tries resolveRedirect on the track's stream endpoint, and fetches and
 * parses a JSON body only when no redirect target comes back. Errors are printed and become null
 * results rather than being thrown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class SoundCloudApi implements TrackConstants {
    public static final String TAG = SoundCloudApi.class.getSimpleName();

    /**
     * giải quyết các liên kết redirect
     */
    public static String resolveRedirect(String urlString) {
        // Null or empty input returns null without opening a connection.
        if (StringUtils.isEmpty(urlString)) {
            return null;
        }
        String result = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString)
                    .openConnection();
            // Just read the headers
            connection.setInstanceFollowRedirects(false);
            connection.setReadTimeout(5000);
            // With redirects off, getResponseCode reports the 3xx itself, so the target can be
            // read from Location instead of being followed. A 200 means nothing to resolve, and
            // the result stays null.
            int responseCode = connection.getResponseCode();
            boolean bContinue = false;
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Only 301, 302 and 303 count; 307 or any other code also leaves the result null.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    bContinue = true;
                }
            }
            if (bContinue) {
                result = connection.getHeaderField("Location");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    public static ArrayList<Song> searchTracks(String keyword, int offset, int limit) {
        ArrayList<Song> result = null;
        // keyword goes into the query unchanged, so callers pass it URL-encoded. For example,
        // offset 20 and limit 10 append "&offset=20&limit=10". The response body must be a bare
        // Song array.
        String url = "http://api.soundcloud.com/tracks.json" + String.format("?client_id=%1$s", "YOUR_SOUNDCLOUD_CLIENT_ID")
                + String.format("&q=%1$s", keyword)
                + String.format("&offset=%1$s&limit=%2$s", String.valueOf(offset), String.valueOf(limit));
        Logger.log(TAG, "==============>getListTrackObjectsByQuery=" + url);
        InputStream data = HttpClient.openStream(url);
        if (data != null) {
            result = TrackParser.parseTrackStream(data);
        }
        return result;
    }

    /**
     * từ track id -> streaming url
     */
    public static String getStreamUrl(long trackId) {
        // For trackId 42 this is .../tracks/42/stream?client_id=..., the endpoint whose redirect
        // target resolveRedirect tries to read.
        String url = String.format("http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s", String.valueOf(trackId), "YOUR_SOUNDCLOUD_CLIENT_ID");
        String strStream = resolveRedirect(url);
        if (!StringUtils.isEmpty(strStream)) {
            url = strStream;
        } else {
            //get url stream manually
            String response = HttpClient.fetchString(url);
            if (!StringUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // If the body is not JSON or lacks this key, the exception is printed and url
                    // keeps the stream endpoint built above, not null.
                    url = obj.getString("http_mp3_128_url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The result is null only when no redirect target came back and the body fetch was
                // empty too.
                url = null;
            }
        }
        return url;
    }

    public static ArrayList<Song> getTopTracks(String genre, int offset, int limit) {
        return getChartTracks(genre, "top", offset, limit);
    }

    public static ArrayList<Song> getChartTracks(String genre, String kind, int offset, int limit) {
        ArrayList<Song> result = null;
        // For genre "rock", kind "top", offset 0 and limit 20, the query ends with
        // "&genre=soundcloud:genres:rock&offset=0&limit=20&linked_partitioning=1". Unlike
        // searchTracks, the response is a wrapper object, so parseHotTracks reads it.
        String url = "https://api-v2.soundcloud.com/charts?"
                + String.format("&kind=%1$s", kind)
                + String.format("&client_id=%1$s", "YOUR_SOUNDCLOUD_CLIENT_ID")
                + String.format("&genre=soundcloud:genres:%1$s", genre)
                + String.format("&offset=%1$s&limit=%2$s", String.valueOf(offset), String.valueOf(limit))
                + "&linked_partitioning=1";
        Logger.log(TAG, "==============>getListHotTrackObjectsInGenre=" + url);
        InputStream data = HttpClient.openStream(url);
        if (data != null) {
            result = TrackParser.parseHotTracks(data);
        }
        return result;
    }


}
