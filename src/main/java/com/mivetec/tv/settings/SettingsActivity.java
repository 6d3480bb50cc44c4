/*
 * Shows and edits the app's stored settings, all kept in the private mouseclick_settings
 * preferences. onCreate inflates the layout, resolves each child view into a SettingsBinding,
 * fills the form with populateViews and then wires five buttons to a shared SettingsClickListener
 * told apart by an index. saveSettings reads the form null-safely, trims text, clamps the two
 * numeric fields to the same ranges populateViews applies, writes every value back, keeps a PIN
 * only as a digest and finishes with RESULT_OK. binding is set only in onCreate, so the other two
 * methods must not run before it.
 */
package com.mivetec.tv.settings;

import app.presence.PresenceTextFunction;

import app.presence.UrlSettings;

import databinding.SettingsBinding;

import listeners.SettingsClickListener;

import ui.BaseActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class SettingsActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Holds every view of the screen; it stays null until onCreate has found all of them.
     */
    public SettingsBinding binding;

    /**
     * Each field shows a default when nothing usable is stored: the drawer delay reads 9 and the
     * counter refresh 20 before clamping, and the PIN switch is on unless the preference turned it
     * off.
     */
    public final void populateViews() {
        // This method and saveSettings address the same keys by string literal, so renaming a key
        // means changing it in both places.
        String storedOverride = getSharedPreferences("mouseclick_settings", MODE_PRIVATE).getString("playlist_url_override", "");
        String playlistOverride = StringsKt.trim(storedOverride == null ? "" : storedOverride).toString();
        // A blank or whitespace-only override counts as unset and the input shows the built-in
        // default instead, joined from UrlSettings.keyTableB with each element mapped by
        // PresenceTextFunction.CHAR_XOR_37, no separator and limit -1, meaning no truncation.
        binding.playlistUrlInput.setText(StringsKt.isBlank(playlistOverride) ? ArraysKt.joinToString(UrlSettings.keyTableB, "", "", "", -1, "...", PresenceTextFunction.CHAR_XOR_37) : playlistOverride);
        binding.updateUrlInput.setText(UrlSettings.getUpdateCheckUrl(this));
        binding.versionText.setText("1.6.4-v60-channel-number-buildfix (60)");
        binding.buildNotesText.setText("v60 build: channel number + remote keypad build fix");
        // The update status depends only on whether the update-check URL is non-blank.
        String updateStatus = !StringsKt.isBlank(UrlSettings.getUpdateCheckUrl(this)) ? "Configured" : "Disabled - add update.json URL to enable";
        binding.updateStatusText.setText(updateStatus);
        SharedPreferences drawerPrefs = getSharedPreferences("mouseclick_settings", MODE_PRIVATE);
        // The stored value is clamped on display as well as on save, so a stored 45 shows as 30
        // and a stored 1 as 3.
        binding.drawerSecondsInput.setText(String.valueOf(RangesKt.coerceIn(drawerPrefs.getInt("drawer_auto_hide_seconds", 9), 3, 30)));
        // The live-tile switch is always shown off and disabled; saveSettings writes
        // live_tile_multiview as false regardless of it.
        binding.liveTileSwitch.setChecked(false);
        binding.liveTileSwitch.setEnabled(false);
        binding.liveTileSwitch.setText("Live TV always opens in full screen. Use Multi View for 4 channels.");
        String defaultPlaylistLabel;
        // When the joined default is blank, the label names the bundled asset path; otherwise it
        // shows UrlSettings.displayUrl of that default.
        if (StringsKt.isBlank(ArraysKt.joinToString(UrlSettings.keyTableB, "", "", "", -1, "...", PresenceTextFunction.CHAR_XOR_37))) {
            defaultPlaylistLabel = "assets/playlist.m3u";
        } else {
            defaultPlaylistLabel = UrlSettings.displayUrl(ArraysKt.joinToString(UrlSettings.keyTableB, "", "", "", -1, "...", PresenceTextFunction.CHAR_XOR_37));
        }
        binding.defaultPlaylistText.setText(defaultPlaylistLabel);
        String playlistSource = UrlSettings.getPlaylistSource(this);
        // A blank playlist source falls back to the same bundled asset label.
        if (StringsKt.isBlank(playlistSource)) {
            playlistSource = "assets/playlist.m3u";
        }
        binding.activePlaylistText.setText(playlistSource);
        SharedPreferences refreshPrefs = getSharedPreferences("mouseclick_settings", MODE_PRIVATE);
        long lastRefreshMs = refreshPrefs.getLong("last_playlist_refresh_ms", 0L);
        String lastRefreshLabel;
        // Zero, the value returned for a missing key, or a negative number means no refresh was
        // recorded; otherwise the epoch milliseconds are formatted in the device locale with a
        // 12-hour clock and AM/PM marker.
        if (lastRefreshMs <= 0) {
            lastRefreshLabel = "Never";
        } else {
            lastRefreshLabel = new SimpleDateFormat("MMM dd, yyyy  hh:mm a", Locale.getDefault()).format(new Date(lastRefreshMs));
        }
        binding.lastRefreshText.setText(lastRefreshLabel);
        SharedPreferences sourcePrefs = getSharedPreferences("mouseclick_settings", MODE_PRIVATE);
        String lastSource = sourcePrefs.getString("last_playlist_source", "");
        // A missing or blank last source shows a placeholder rather than an empty line.
        String lastSourceLabel = StringsKt.isBlank(lastSource != null ? lastSource : "") ? "Not loaded yet" : lastSource;
        binding.lastSourceText.setText(lastSourceLabel);
        // Read through UrlSettings getters but saved by saveSettings directly under the
        // supabase_url and supabase_anon_key keys.
        binding.supabaseUrlInput.setText(UrlSettings.getSupabaseUrl(this));
        binding.supabaseAnonKeyInput.setText(UrlSettings.getSupabaseAnonKey(this));
        binding.viewCounterSwitch.setChecked(UrlSettings.isViewCounterEnabled(this));
        SharedPreferences counterPrefs = getSharedPreferences("mouseclick_settings", MODE_PRIVATE);
        // Same display clamp as the drawer delay, over 10 to 120 seconds: a stored 5 shows as 10.
        binding.viewCounterRefreshInput.setText(String.valueOf(RangesKt.coerceIn(counterPrefs.getInt("view_counter_refresh_seconds", 20), 10, 120)));
        // The status reflects UrlSettings.isSupabaseConfigured, not the state of the counter
        // switch.
        binding.viewCounterStatusText.setText(UrlSettings.isSupabaseConfigured(this) ? "Configured" : "Waiting for Supabase URL + Anon Key");
        SharedPreferences pinPrefs = getSharedPreferences("mouseclick_settings", MODE_PRIVATE);
        binding.pinSwitch.setChecked(pinPrefs.getBoolean("settings_pin_enabled", true));
        // The PIN field starts empty on every load, since only a digest of the PIN is stored and
        // there is nothing to show back.
        binding.pinInput.setText("");
        binding.pinInput.setHint("Leave blank to keep current PIN");
    }

    /**
     * restartAfterSave is handed back to the starting activity as the force_reload extra. The PIN
     * check comes before any write, so a rejected PIN leaves every preference untouched and the
     * screen open.
     */
    public final void saveSettings(boolean restartAfterSave) {
        try {
            Editable playlistText = binding.playlistUrlInput.getText();
            String playlistValue = playlistText != null ? playlistText.toString() : null;
            String playlistUrl = StringsKt.trim(playlistValue == null ? "" : playlistValue).toString();
            Editable updateText = binding.updateUrlInput.getText();
            String updateValue = updateText != null ? updateText.toString() : null;
            String updateUrl = StringsKt.trim(updateValue == null ? "" : updateValue).toString();
            Editable drawerText = binding.drawerSecondsInput.getText();
            String drawerValue;
            Integer drawerParsed;
            int drawerSeconds;
            // Empty or non-numeric input falls back to 9, and so does a number beyond int range,
            // since toIntOrNull returns null on overflow; a parsed value is clamped, so "2"
            // becomes 3 and "100" becomes 30.
            if (drawerText != null && (drawerValue = drawerText.toString()) != null && (drawerParsed = StringsKt.toIntOrNull(drawerValue)) != null) {
                drawerSeconds = RangesKt.coerceIn(drawerParsed.intValue(), 3, 30);
            } else {
                drawerSeconds = 9;
            }
            Editable supabaseUrlText = binding.supabaseUrlInput.getText();
            String supabaseUrlValue = supabaseUrlText != null ? supabaseUrlText.toString() : null;
            String supabaseUrl = StringsKt.trim(supabaseUrlValue == null ? "" : supabaseUrlValue).toString();
            Editable anonKeyText = binding.supabaseAnonKeyInput.getText();
            String anonKeyValue = anonKeyText != null ? anonKeyText.toString() : null;
            String anonKey = StringsKt.trim(anonKeyValue == null ? "" : anonKeyValue).toString();
            boolean viewCounterEnabled = binding.viewCounterSwitch.isChecked();
            Editable refreshText = binding.viewCounterRefreshInput.getText();
            String refreshValue;
            Integer refreshParsed;
            int refreshSeconds;
            // Same rule over 10 to 120 with fallback 20: "5" saves as 10 and "abc" as 20.
            if (refreshText != null && (refreshValue = refreshText.toString()) != null && (refreshParsed = StringsKt.toIntOrNull(refreshValue)) != null) {
                refreshSeconds = RangesKt.coerceIn(refreshParsed.intValue(), 10, 120);
            } else {
                refreshSeconds = 20;
            }
            boolean pinEnabled = binding.pinSwitch.isChecked();
            Editable pinText = binding.pinInput.getText();
            String pinValue = pinText != null ? pinText.toString() : null;
            String pin = StringsKt.trim(pinValue != null ? pinValue : "").toString();
            // A non-blank PIN shorter than 4 characters after trimming is rejected only while the
            // PIN switch is on.
            if (pinEnabled && !StringsKt.isBlank(pin) && pin.length() < 4) {
                Toast.makeText(this, "Settings PIN must be at least 4 digits", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each key goes through its own editor and apply(), which updates the in-memory
            // preferences at once and persists in the background; the writes are not one atomic
            // batch.
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putString("playlist_url_override", StringsKt.trim(playlistUrl).toString()).apply();
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putString("update_check_url", StringsKt.trim(updateUrl).toString()).apply();
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putInt("drawer_auto_hide_seconds", RangesKt.coerceIn(drawerSeconds, 3, 30)).apply();
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putBoolean("live_tile_multiview", false).apply();
            // Only one trailing slash is removed, so an entered "x//" is stored as "x/".
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putString("supabase_url", StringsKt.removeSuffix(StringsKt.trim(supabaseUrl).toString(), "/")).apply();
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putString("supabase_anon_key", StringsKt.trim(anonKey).toString()).apply();
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putBoolean("view_counter_enabled", viewCounterEnabled).apply();
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putInt("view_counter_refresh_seconds", RangesKt.coerceIn(refreshSeconds, 10, 120)).apply();
            getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit().putBoolean("settings_pin_enabled", pinEnabled).apply();
            // A blank PIN keeps the stored one; otherwise only its SHA-256 digest is stored.
            if (!StringsKt.isBlank(pin)) {
                String trimmedPin = StringsKt.trim(pin).toString();
                // This branch also runs with the PIN switch off, where a short PIN was not
                // rejected above; such a PIN is skipped here, while one of 4 or more characters is
                // hashed even with the switch off.
                if (trimmedPin.length() >= 4) {
                    SharedPreferences.Editor editorEdit = getSharedPreferences("mouseclick_settings", MODE_PRIVATE).edit();
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    // The PIN is encoded as UTF-8 before hashing; the 32-byte digest is rendered
                    // byte by byte with PresenceTextFunction.HEX_BYTE and joined with no
                    // separator.
                    byte[] bytes = trimmedPin.getBytes(Charsets.UTF_8);
                    byte[] digest = messageDigest.digest(bytes);
                    editorEdit.putString("settings_pin_hash", CollectionsKt.joinToString(ArraysKt.asList(digest), "", "", "", -1, "...", PresenceTextFunction.HEX_BYTE)).apply();
                }
            }
            // setResult must precede finish() for the result to reach the activity that started
            // this one.
            Intent intentPutExtra = new Intent().putExtra("force_reload", restartAfterSave);
            setResult(RESULT_OK, intentPutExtra);
            Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Throwable thrown) {
            // Catches whatever the body throws, including the checked NoSuchAlgorithmException
            // that MessageDigest.getInstance declares, and rethrows it unchanged.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout resource without a parent; its root must be a ScrollView, because it
        // is cast to one below.
        View view = getLayoutInflater().inflate(2131558429, null, false);
        int id;
        // Every child view is required; leaving the block early reports the first missing id.
        lookup: {
            id = 2131361859;
            TextView activePlaylistText = view.findViewById(id);
            if (activePlaylistText == null) break lookup;
            id = 2131361875;
            Button backButton = view.findViewById(id);
            if (backButton == null) break lookup;
            id = 2131361885;
            Button checkUpdateButton = view.findViewById(id);
            if (checkUpdateButton == null) break lookup;
            id = 2131361935;
            TextView defaultPlaylistText = view.findViewById(id);
            if (defaultPlaylistText == null) break lookup;
            id = 2131361956;
            TextInputEditText drawerSecondsInput = view.findViewById(id);
            if (drawerSecondsInput == null) break lookup;
            id = 2131362078;
            TextView versionText = view.findViewById(id);
            if (versionText == null) break lookup;
            id = 2131362087;
            TextView lastRefreshText = view.findViewById(id);
            if (lastRefreshText == null) break lookup;
            id = 2131362088;
            TextView lastSourceText = view.findViewById(id);
            if (lastSourceText == null) break lookup;
            id = 2131362098;
            SwitchMaterial liveTileSwitch = view.findViewById(id);
            if (liveTileSwitch == null) break lookup;
            id = 2131362237;
            TextInputEditText playlistUrlInput = view.findViewById(id);
            if (playlistUrlInput == null) break lookup;
            id = 2131362251;
            Button reloadButton = view.findViewById(id);
            if (reloadButton == null) break lookup;
            id = 2131362253;
            Button saveButton = view.findViewById(id);
            if (saveButton == null) break lookup;
            id = 2131362261;
            Button resetButton = view.findViewById(id);
            if (resetButton == null) break lookup;
            id = 2131362290;
            TextInputEditText pinInput = view.findViewById(id);
            if (pinInput == null) break lookup;
            id = 2131362291;
            SwitchMaterial pinSwitch = view.findViewById(id);
            if (pinSwitch == null) break lookup;
            id = 2131362328;
            TextInputEditText supabaseAnonKeyInput = view.findViewById(id);
            if (supabaseAnonKeyInput == null) break lookup;
            id = 2131362329;
            TextInputEditText supabaseUrlInput = view.findViewById(id);
            if (supabaseUrlInput == null) break lookup;
            id = 2131362389;
            TextInputEditText updateUrlInput = view.findViewById(id);
            if (updateUrlInput == null) break lookup;
            id = 2131362390;
            TextView updateStatusText = view.findViewById(id);
            if (updateStatusText == null) break lookup;
            id = 2131362391;
            TextView buildNotesText = view.findViewById(id);
            if (buildNotesText == null) break lookup;
            id = 2131362399;
            TextInputEditText viewCounterRefreshInput = view.findViewById(id);
            if (viewCounterRefreshInput == null) break lookup;
            id = 2131362400;
            TextView viewCounterStatusText = view.findViewById(id);
            if (viewCounterStatusText == null) break lookup;
            id = 2131362401;
            SwitchMaterial viewCounterSwitch = view.findViewById(id);
            if (viewCounterSwitch == null) break lookup;
            ScrollView root = (ScrollView) view;
            this.binding = new SettingsBinding(root, activePlaylistText, backButton, checkUpdateButton,
                    defaultPlaylistText, drawerSecondsInput, versionText, lastRefreshText, lastSourceText,
                    liveTileSwitch, playlistUrlInput, reloadButton, saveButton,
                    resetButton, pinInput, pinSwitch, supabaseAnonKeyInput, supabaseUrlInput,
                    updateUrlInput, updateStatusText, buildNotesText, viewCounterRefreshInput, viewCounterStatusText,
                    viewCounterSwitch);
            // populateViews runs only after binding is assigned and the content view is set,
            // because it writes through binding.
            setContentView(root);
            populateViews();
            // One listener class serves all five buttons; its second argument selects the action,
            // with a distinct value from 0 to 4 per button.
            binding.backButton.setOnClickListener(new SettingsClickListener(this, 0));
            binding.checkUpdateButton.setOnClickListener(new SettingsClickListener(this, 1));
            binding.saveButton.setOnClickListener(new SettingsClickListener(this, 2));
            binding.reloadButton.setOnClickListener(new SettingsClickListener(this, 3));
            binding.resetButton.setOnClickListener(new SettingsClickListener(this, 4));
            return;
        }
        // Reached only through a break, with id holding the lookup that failed; getResourceName
        // turns it into a readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    // Lets checked exceptions pass through without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // method never returns, and callers write throw rethrow(...) only to satisfy the compiler.
        throw (T) thrown;
    }
}
