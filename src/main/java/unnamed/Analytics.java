/*
 * Builds analytics events for promo clicks, promo impressions and app launches, and hands them to
 * AnalyticsManager.getInstance(). Each public method fills a property object and calls sendEvent.
 * sendEvent stamps the current time and app version onto it, tracks the event, then sets a
 * separate object holding only a timestamp as super properties.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    public static void trackPromoClick(Context context, String promoPackageName) {
        JSONObject prop = new JSONObject();
        try {
            prop.put("Promo package", promoPackageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, "Promo Click", prop);
    }

    public static void trackPromoImpression(Context context, String promoPackageName) {
        JSONObject prop = new JSONObject();
        try {
            prop.put("Promo package", promoPackageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, "Promo Impression", prop);
    }

    public static void trackAppLaunch(Context context) {
        sendEvent(context, "App Launch", new JSONObject());
    }

    /**
     * props is changed in place, so the caller's object also ends up carrying timeStamp and App
     * Version.
     */
    private static void sendEvent (Context context, String event, JSONObject props) {
        JSONObject params = new JSONObject();
        try {
            props.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
            // If AppInfo.getVersion throws, the event is still sent, only without App Version.
            props.put("App Version",  AppInfo.getVersion(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AnalyticsManager.getInstance().trackEvent(event, props);
        AnalyticsManager.getInstance().setSuperProperties(params);
    }

}
