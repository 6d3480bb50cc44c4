/*
 * Wires the buttons of the search and PIN dialogs once they are shown. Search writes the trimmed
 * query into the activity and refills its channel list. The PIN branch hashes the entry and, when
 * it matches the stored hash, opens settings through the activity's result launcher, so the
 * outcome returns to MainActivity.
 */
package app.presence

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.mivetec.tv.MainActivity
import com.mivetec.tv.settings.SettingsActivity
import java.security.MessageDigest

/**
 * Sets the listeners of the dialog's buttons once AlertDialog has made them, so that a click can
 * keep the dialog open. Mode 0 is the channel search, mode 1 the settings PIN.
 */
class DialogShowListener(
    val dialog: AlertDialog,
    val input: EditText,
    val activity: MainActivity,
    val mode: Int
) : DialogInterface.OnShowListener {

    override fun onShow(shown: DialogInterface) {
        // In both modes the negative button only dismisses.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(DismissClickListener(mode, dialog))
        val positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Any mode other than 0 takes the PIN branch.
        if (mode == 0) {
            positive.setOnClickListener {
                activity.searchQuery = input.text.toString().trim()
                activity.fillChannelList()
                dialog.dismiss()
            }
            // Clear resets the query and the list but leaves the dialog open for a new search.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                input.setText("")
                activity.searchQuery = ""
                activity.fillChannelList()
            }
        } else {
            positive.setOnClickListener {
                val storedHash = activity.getSharedPreferences("mouseclick_settings", Context.MODE_PRIVATE)
                    .getString("settings_pin_hash", "").orEmpty()
                // The same SHA-256 lower-case hex that SettingsActivity.saveSettings stores.
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest(input.text.toString().trim().toByteArray(Charsets.UTF_8))
                // The 32 digest bytes become 64 hex digits; for example, bytes 10 and -1 give
                // "0aff".
                val hash = digest.asList().joinToString("", transform = PresenceTextFunction.HEX_BYTE)
                // With no hash stored yet there is nothing to check against.
                if (storedHash.isBlank() || hash == storedHash) {
                    dialog.dismiss()
                    activity.activityResultLauncher.launch(Intent(activity, SettingsActivity::class.java))
                } else {
                    // A wrong PIN keeps the dialog open and shows the error on the field.
                    input.error = "Wrong PIN"
                }
            }
        }
    }
}
