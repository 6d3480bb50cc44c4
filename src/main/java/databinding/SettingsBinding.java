/*
 * Holds direct references to the views of the settings screen, so code reaches them as fields
 * instead of looking up ids. Every field is final and set once in the constructor, and nothing
 * here reads or writes a setting. SettingsClickListener reads updateUrlInput for the update check
 * and writes its progress and result into updateStatusText.
 */
package databinding;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

/** The views of the settings layout. */
public final class SettingsBinding {
    public final ScrollView root;
    public final TextView activePlaylistText;
    public final Button backButton;
    public final Button checkUpdateButton;
    public final TextView defaultPlaylistText;
    public final TextInputEditText drawerSecondsInput;
    public final TextView versionText;
    public final TextView lastRefreshText;
    public final TextView lastSourceText;
    public final SwitchMaterial liveTileSwitch;
    public final TextInputEditText playlistUrlInput;
    public final Button reloadButton;
    public final Button saveButton;
    public final Button resetButton;
    public final TextInputEditText pinInput;
    public final SwitchMaterial pinSwitch;
    public final TextInputEditText supabaseAnonKeyInput;
    public final TextInputEditText supabaseUrlInput;
    /**
     * Its trimmed text is the update.json address that action 1 fetches.
     */
    public final TextInputEditText updateUrlInput;
    /**
     * Shows Checking... while the fetch runs, then the update message or the failure line.
     */
    public final TextView updateStatusText;
    public final TextView buildNotesText;
    public final TextInputEditText viewCounterRefreshInput;
    public final TextView viewCounterStatusText;
    public final SwitchMaterial viewCounterSwitch;

    /**
     * The arguments are positional and several share a type. Swapping two TextViews or two
     * TextInputEditTexts would still compile but bind the wrong views, so keep the arguments in
     * the order of the fields.
     */
    public SettingsBinding(ScrollView root, TextView activePlaylistText, Button backButton,
            Button checkUpdateButton, TextView defaultPlaylistText, TextInputEditText drawerSecondsInput,
            TextView versionText, TextView lastRefreshText, TextView lastSourceText,
            SwitchMaterial liveTileSwitch, TextInputEditText playlistUrlInput, Button reloadButton,
            Button saveButton, Button resetButton, TextInputEditText pinInput, SwitchMaterial pinSwitch,
            TextInputEditText supabaseAnonKeyInput, TextInputEditText supabaseUrlInput,
            TextInputEditText updateUrlInput, TextView updateStatusText, TextView buildNotesText,
            TextInputEditText viewCounterRefreshInput, TextView viewCounterStatusText,
            SwitchMaterial viewCounterSwitch) {
        // Each argument is stored as given, with no null check.
        this.root = root;
        this.activePlaylistText = activePlaylistText;
        this.backButton = backButton;
        this.checkUpdateButton = checkUpdateButton;
        this.defaultPlaylistText = defaultPlaylistText;
        this.drawerSecondsInput = drawerSecondsInput;
        this.versionText = versionText;
        this.lastRefreshText = lastRefreshText;
        this.lastSourceText = lastSourceText;
        this.liveTileSwitch = liveTileSwitch;
        this.playlistUrlInput = playlistUrlInput;
        this.reloadButton = reloadButton;
        this.saveButton = saveButton;
        this.resetButton = resetButton;
        this.pinInput = pinInput;
        this.pinSwitch = pinSwitch;
        this.supabaseAnonKeyInput = supabaseAnonKeyInput;
        this.supabaseUrlInput = supabaseUrlInput;
        this.updateUrlInput = updateUrlInput;
        this.updateStatusText = updateStatusText;
        this.buildNotesText = buildNotesText;
        this.viewCounterRefreshInput = viewCounterRefreshInput;
        this.viewCounterStatusText = viewCounterStatusText;
        this.viewCounterSwitch = viewCounterSwitch;
    }
}
