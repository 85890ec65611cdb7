/*
 * Static accessors over one private preferences file, with one key per setting and a fresh handle
 * fetched from the given context on each call. Writes use apply, so the in-memory value changes at
 * once and the disk write is queued. Reads with nothing stored fall back to false, zero or an
 * empty string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player preferences, all in one SharedPreferences file.
 */
public class PlayerSettings {
    private static final String PREFS_NAME = "player_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setRunning(Context context, boolean running) {
        prefs(context).edit().putBoolean("running", running).apply();
    }

    public static boolean isRunning(Context context) {
        return prefs(context).getBoolean("running", false);
    }

    public static String getBackground(Context context) {
        // Gives an empty string, not null, when no background was saved; no setter for it exists
        // in this class.
        return prefs(context).getString("background", "");
    }

    public static int getRepeatMode(Context context) {
        // Zero is returned until a mode has been stored.
        return prefs(context).getInt("repeat_mode", 0);
    }

    public static void setRepeatMode(Context context, int mode) {
        prefs(context).edit().putInt("repeat_mode", mode).apply();
    }

    public static boolean isShuffleEnabled(Context context) {
        return prefs(context).getBoolean("shuffle", false);
    }

    public static void setShuffleEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("shuffle", enabled).apply();
    }

    public static int getSleepMinutes(Context context) {
        // Zero is returned when no sleep time was stored.
        return prefs(context).getInt("sleep_minutes", 0);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("sleep_minutes", minutes).apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }
}
