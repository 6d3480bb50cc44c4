/*
 * Checks SettingsActivity's form and its link to the main screen. Each test seeds preferences,
 * fills the form through its binding and presses buttons, then reads the stored preferences, the
 * activity result and toasts. Saving trims, caps and raises values before writing them, and sets a
 * force_reload extra that MainActivity acts on when the result is handed back. The PIN tests open
 * settings from MainActivity, where a dialog checks the typed PIN against the stored hash before
 * SettingsActivity starts, and the update checks fetch from the local static server.
 */
package com.mivetec.tv

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.mivetec.tv.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The hash a save must store for the PIN 1234, and the stored value the unlock dialog must
     * accept for that PIN.
     */
    private val sha256Of1234 = "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4"

    /**
     * A null intent starts the activity as if launched directly. Passing the intent MainActivity
     * sent lets the result be handed back to it.
     */
    private fun startSettings(intent: Intent? = null) =
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()

    /** Opens the PIN dialog from the main screen and tries pin. */
    private fun MainActivity.unlockWith(pin: String): AlertDialog {
        // Code 4 is the settings action. The dialog is returned so the caller can check whether it
        // stayed open.
        click("4")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.firstOf(EditText::class.java)!!.setText(pin)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return dialog
    }

    @Test
    fun formShowsTheStoredValuesAndResetShowsTheDefaultPlaylist() {
        prefs().edit().putInt("drawer_auto_hide_seconds", 60).putString("playlist_url_override", "http://lists.example.com/tv.m3u").apply()
        val settings = startSettings()
        // A stored 60 shows as 30, so the seconds field is capped at 30. No refresh has happened
        // yet, so the last refresh reads Never.
        assertEquals("30", settings.binding.drawerSecondsInput.text.toString())
        assertEquals("http://lists.example.com/tv.m3u", settings.binding.activePlaylistText.text.toString())
        assertEquals("Never", settings.binding.lastRefreshText.text.toString())
        // Reset clears the URL field, and the active playlist falls back to the bundled asset.
        settings.binding.resetButton.performClick()
        assertEquals("", settings.binding.playlistUrlInput.text.toString())
        assertEquals("assets/playlist.m3u", settings.binding.activePlaylistText.text.toString())
        settings.binding.backButton.performClick()
        assertTrue(settings.isFinishing)
        // Leaving by the back button finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).resultCode)
    }

    @Test
    fun saveWritesEveryKeyAndThePinHash() {
        val settings = startSettings()
        with(settings.binding) {
            // Values are normalised on save: the URL is trimmed, 45 seconds is capped to 30, a
            // refresh of 5 is raised to 10, and the trailing slash is dropped from the database
            // URL.
            playlistUrlInput.setText(" http://lists.example.com/tv.m3u ")
            updateUrlInput.setText("http://updates.example.com/update.json")
            drawerSecondsInput.setText("45")
            supabaseUrlInput.setText("http://db.example.com/")
            supabaseAnonKeyInput.setText("anon")
            viewCounterRefreshInput.setText("5")
            // With the lock on, a four-digit PIN is accepted, and its hash is what ends up under
            // settings_pin_hash.
            pinSwitch.isChecked = true
            pinInput.setText("1234")
            saveButton.performClick()
        }
        val prefs = prefs()
        assertEquals("http://lists.example.com/tv.m3u", prefs.getString("playlist_url_override", null))
        assertEquals("http://updates.example.com/update.json", prefs.getString("update_check_url", null))
        assertEquals(30, prefs.getInt("drawer_auto_hide_seconds", 0))
        assertEquals("http://db.example.com", prefs.getString("supabase_url", null))
        assertEquals("anon", prefs.getString("supabase_anon_key", null))
        assertEquals(10, prefs.getInt("view_counter_refresh_seconds", 0))
        // No switch for the view counter is set on the form, yet saving with a database URL and
        // key stores it as enabled.
        assertTrue(prefs.getBoolean("view_counter_enabled", false))
        assertEquals(sha256Of1234, prefs.getString("settings_pin_hash", null))
        // A plain save returns RESULT_OK with force_reload false, unlike the reload button.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertFalse(shadowOf(settings).resultIntent.getBooleanExtra("force_reload", true))
    }

    @Test
    fun aShortPinWithTheLockOnIsRefusedAndNothingIsWritten() {
        val settings = startSettings()
        settings.binding.pinSwitch.isChecked = true
        // Three digits is below the four-digit minimum, so save stops at the toast. Robolectric
        // gives each test fresh preferences, so an empty map shows that nothing at all was
        // written.
        settings.binding.pinInput.setText("123")
        settings.binding.saveButton.performClick()
        assertEquals("Settings PIN must be at least 4 digits", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs().all.isEmpty())
        assertFalse(settings.isFinishing)
    }

    @Test
    fun checkForUpdateReportsWhatTheUpdateHostServes() {
        val settings = startSettings()
        fun check(file: String): String {
            // Clearing the status first keeps waitUntil from accepting the previous check's text,
            // and the wait also skips the interim Checking... state.
            settings.binding.updateStatusText.text = ""
            settings.binding.updateUrlInput.setText("$staticHost/$file")
            settings.binding.checkUpdateButton.performClick()
            waitUntil { settings.binding.updateStatusText.text.let { it.isNotEmpty() && it != "Checking..." } }
            return settings.binding.updateStatusText.text.toString()
        }
        // update.json yields an available update with its name and code, update-same.json counts
        // as up to date, and a file the server lacks reports failure.
        assertEquals("Update available: 1.6.5-v61 (61)", check("update.json"))
        assertEquals("Up to date", check("update-same.json"))
        assertEquals("Update check failed", check("missing.json"))
        // A blank URL is refused with a toast before any request is made.
        settings.binding.updateUrlInput.setText(" ")
        settings.binding.checkUpdateButton.performClick()
        assertEquals("Add an update.json URL to check for updates", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pinLockOpensSettingsOnlyForTheSavedPin() {
        // With the lock off, code 4 starts SettingsActivity at once.
        prefs().edit().putBoolean("settings_pin_enabled", false).apply()
        val main = startMain()
        main.click("4")
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The lock is read when code 4 is pressed, so turning it on after start takes effect.
        prefs().edit().putBoolean("settings_pin_enabled", true).putString("settings_pin_hash", sha256Of1234).apply()
        val wrong = main.unlockWith("9999")
        assertTrue(wrong.isShowing)
        // A wrong PIN keeps the dialog open, marks the input with an error and starts nothing. The
        // earlier start was already taken from the queue, so null here means no new one.
        assertEquals("Wrong PIN", wrong.window!!.decorView.firstOf(EditText::class.java)!!.error)
        assertNull(shadowOf(main).nextStartedActivity)
        wrong.dismiss()

        // The typed PIN is trimmed before it is checked, so spaces around 1234 still unlock and
        // dismiss the dialog.
        val right = main.unlockWith(" 1234 ")
        assertFalse(right.isShowing)
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun saveAndReloadMakesTheMainScreenReload() {
        val main = startMain()
        prefs().edit().putBoolean("settings_pin_enabled", false).apply()
        main.click("4")
        val intent = shadowOf(main).nextStartedActivity
        // Starting settings with the exact intent MainActivity sent lets receiveResult deliver the
        // result as the reply to it.
        val settings = startSettings(intent)
        settings.binding.playlistUrlInput.setText("$staticHost/playlist.m3u")
        // The reload button stores the new URL and sets force_reload true.
        settings.binding.reloadButton.performClick()
        assertTrue(shadowOf(settings).resultIntent.getBooleanExtra("force_reload", false))
        // Reading the refresh time before the result arrives lets the test show that the reload
        // wrote a new one.
        val before = prefs().getLong("last_playlist_refresh_ms", 0)
        // Handing the settings result to MainActivity makes it load the new playlist URL, which
        // has four channels.
        shadowOf(main).receiveResult(intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        waitUntil { main.channels.size == 4 }
        assertNotEquals(before, prefs().getLong("last_playlist_refresh_ms", 0))
    }
}
