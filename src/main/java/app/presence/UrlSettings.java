/*
 * Reads the app's settings from one private SharedPreferences file, and every text key gives an
 * empty string when unset. getPlaylistSource chooses between a stored override and the built-in
 * address. displayUrl shortens an address for display. The Supabase and view-counter getters feed
 * ViewCounterClient.
 */
package app.presence;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/** The addresses and view-counter settings stored in "mouseclick_settings". */
public final class UrlSettings {
    // The built-in playlist address. It is not shipped, so the bundled assets/playlist.m3u is the
    // default.
    public static final char[] keyTableB = {};

    private UrlSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mouseclick_settings", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        String value = prefs(context).getString(key, "");
        // Turns a null stored value into an empty string, so get never returns null and callers
        // can call isBlank directly.
        return value == null ? "" : value;
    }

    /** playlist_url_override when it is not blank, else the built-in address (blank here). */
    public static String getPlaylistSource(Context context) {
        String override = get(context, "playlist_url_override");
        // The table is joined with no separator, prefix or postfix and no limit (-1), and each
        // element is turned into text with CHAR_XOR_37.
        return StringsKt.isBlank(override)
                ? ArraysKt.joinToString(keyTableB, "", "", "", -1, "...", PresenceTextFunction.CHAR_XOR_37) : override;
    }

    public static String getUpdateCheckUrl(Context context) {
        return get(context, "update_check_url");
    }

    /** The host of url, for display; url itself when it has none. */
    public static String displayUrl(String url) {
        String host = Uri.parse(url).getHost();
        // An address with no scheme, such as a bare file name, has no host, so it is returned
        // whole.
        return host == null ? url : host;
    }

    public static String getSupabaseUrl(Context context) {
        return get(context, "supabase_url");
    }

    public static String getSupabaseAnonKey(Context context) {
        return get(context, "supabase_anon_key");
    }

    public static boolean isViewCounterEnabled(Context context) {
        // Defaults to on when the switch was never saved.
        return prefs(context).getBoolean("view_counter_enabled", true);
    }

    public static boolean isSupabaseConfigured(Context context) {
        // Both the address and the anon key must be non-blank.
        return !StringsKt.isBlank(getSupabaseUrl(context)) && !StringsKt.isBlank(getSupabaseAnonKey(context));
    }
}
