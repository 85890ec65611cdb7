/*
 * Turns JSON from strings or streams into the app's model objects with Gson: genre summaries,
 * layout settings, playlists and song lists. Every method prints and swallows parsing exceptions
 * and returns null instead, so callers must handle null as well as an empty list. The two stream
 * methods close their stream whether or not parsing succeeds.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class TrackParser implements TrackConstants {
    public static final String TAG = TrackParser.class.getSimpleName();

    public static ArrayList<TrackSummary> parseGenres(String strGenres) {
        ArrayList<TrackSummary> result = null;
        // Null and empty strings both return null without calling Gson.
        if (!TextUtils.isEmpty(strGenres)) {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(strGenres,
                        new TypeToken<ArrayList<TrackSummary>>() {

                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static LayoutSettings parseLayoutSettings(String strSettings) {
        LayoutSettings result = null;
        if (!TextUtils.isEmpty(strSettings)) {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(strSettings, LayoutSettings.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ArrayList<Playlist> parsePlaylists(String strPlaylists) {
        ArrayList<Playlist> result = null;
        // Only null is screened here; an empty string still goes to Gson.
        if (strPlaylists != null) {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(strPlaylists,
                        new TypeToken<ArrayList<Playlist>>() {

                        }.getType());
                // Filling missing id lists with empty ones lets callers iterate or add to
                // getTrackIds without a null check.
                if (result != null && result.size() > 0) {
                    //avoid null track id list
                    for (Playlist playlist : result) {
                        if (playlist.getTrackIds() == null) {
                            playlist.setTrackIds(new ArrayList<Long>());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ArrayList<Song> parseTrackStream(InputStream data) {
        // kiểm tra params đầu vào trước khi thực hiện parsing dữ liệu
        if (data == null) {
            // The exception is created only to print a stack trace; nothing is thrown.
            new Exception(TAG + " data can not null").printStackTrace();
            return null;
        }
        ArrayList<Song> result = null;
        try {
            Gson gson = new GsonBuilder().create();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Song>, which Gson
            // needs to build Song elements rather than generic maps.
            Type collectionType = new TypeToken<ArrayList<Song>>() {
            }.getType();
            // Expects a top-level JSON array; InputStreamReader decodes it with the platform
            // default charset.
            result = gson.fromJson(new InputStreamReader(data), collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (data != null) {
                try {
                    data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static ArrayList<Song> parseHotTracks(InputStream data) {
        ArrayList<Song> result = null;
        if (data == null) {
            new Exception(TAG + " data can not null").printStackTrace();
            return null;
        }
        try {
            Gson gson = new GsonBuilder().create();
            // Expects an object whose track list HotTracksResponse.getTracks returns. A null
            // response or a null track list yields null.
            HotTracksResponse response = gson.fromJson(new InputStreamReader(data), HotTracksResponse.class);
            if (response != null) {
                result = response.getTracks();
                // Logs 0 when the response carried no track list.
                Logger.log(TAG, "=========>parsingListHotTrackObjects=" + (result != null ? result.size() : 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (data != null) {
                try {
                    data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
