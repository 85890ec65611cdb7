// Stand-in for the analytics service: it keeps and logs what it is given, and sends nothing.
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class AnalyticsManager {
    public static final String TAG = AnalyticsManager.class.getSimpleName();
    private static AnalyticsManager instance;

    private final ArrayList<JSONObject> events = new ArrayList<JSONObject>();
    private JSONObject superProperties = new JSONObject();

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Keeps each event as {"event": name, "properties": properties}.
     */
    public synchronized void trackEvent(String event, JSONObject properties) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("event", event);
            entry.put("properties", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.add(entry);
        Log.i(TAG, "event " + entry);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        superProperties = properties;
        Log.i(TAG, "super properties " + properties);
    }

    public synchronized ArrayList<JSONObject> getEvents() {
        return new ArrayList<JSONObject>(events);
    }

    public synchronized JSONObject getSuperProperties() {
        return superProperties;
    }
}
