/*
 * Handles the settings screen's buttons by action number and runs the update check. Save, save and
 * reload, and reset hand off to SettingsActivity or its preferences. The check reads a JSON file
 * from the address typed on screen, on a background thread, and posts the outcome back on the UI
 * thread.
 */
package listeners

import android.content.Context
import android.view.View
import android.widget.Toast
import com.mivetec.tv.settings.SettingsActivity
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

/** The five buttons of the settings screen: 0 Back, 1 Check for update, 2 Save, 3 Save & reload, 4 Reset. */
class SettingsClickListener(
    val activity: SettingsActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // An action outside 0..4 does nothing.
        when (action) {
            // Leaves without saving and without a result.
            0 -> activity.finish()

            1 -> checkForUpdate(activity.binding.updateUrlInput.text.toString().trim())

            2 -> activity.saveSettings(false)

            3 -> activity.saveSettings(true)

            // Clears only the playlist override and keeps every other setting.
            4 -> {
                activity.getSharedPreferences("mouseclick_settings", Context.MODE_PRIVATE).edit()
                    .remove("playlist_url_override").apply()
                activity.populateViews()
            }
        }
    }

    /** Reads update.json ({"versionCode": N, "versionName": "..."}) off the main thread. */
    private fun checkForUpdate(url: String) {
        if (url.isBlank()) {
            Toast.makeText(activity, "Add an update.json URL to check for updates", Toast.LENGTH_LONG).show()
            return
        }
        // Set on the UI thread before the background thread starts.
        activity.binding.updateStatusText.text = "Checking..."
        thread {
            // Network errors, bad JSON and a missing versionCode all end as "Update check failed".
            val status = runCatching {
                val update = JSONObject(URL(url).readText())
                val versionCode = update.getInt("versionCode")
                // Only a higher code counts: a remote 61 reports an update, and 60 or lower
                // reports "Up to date".
                if (versionCode > VERSION_CODE) {
                    "Update available: ${update.optString("versionName")} ($versionCode)"
                } else {
                    "Up to date"
                }
            }.getOrDefault("Update check failed")
            // Views may only be changed on the UI thread.
            activity.runOnUiThread { activity.binding.updateStatusText.text = status }
        }
    }

    companion object {
        // This build's versionCode, as the manifest and the settings screen give it.
        const val VERSION_CODE = 60
    }
}
