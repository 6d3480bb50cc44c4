/*
 * Opens the support dialog from the main screen with code 5 and presses each of its buttons,
 * checking the system effect of each one. These are the clipboard contents, a MediaStore insert
 * that the content resolver's shadow records, the intent started to open the payment app or its
 * store page, and dismissal of the dialog.
 */
package com.mivetec.tv

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportModalTest {
    /**
     * Finds a view by its exact text, searching the dialog's view tree depth first.
     */
    private fun View.withText(text: String) = first { it is TextView && it.text == text }

    @Test
    fun supportModalCopiesSavesOpensGCashAndCloses() {
        val activity = startMain()
        activity.click("5")
        val modal = ShadowDialog.getLatestDialog()
        val root = modal.window!!.decorView
        assertTrue(modal.isShowing)
        // The QR image must have a drawable loaded, and focus starts on CLOSE.
        assertNotNull(root.firstOf(ImageView::class.java)!!.drawable)
        val close = root.withText("CLOSE")!!
        assertTrue(close.isFocused)

        root.withText("Copy Number")!!.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("09000000000", clipboard.primaryClip!!.getItemAt(0).text)

        root.withText("Save QR")!!.performClick()
        assertEquals("QR saved to Pictures/Mouseclick.", ShadowToast.getTextOfLatestToast())
        // The image goes into the shared images collection under a Pictures relative path. The
        // shadow records the insert so its URI and values can be read.
        val insert = shadowOf(activity.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("Pictures/Mouseclick", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        val openGCash = root.withText("Open GCash -> Scan QR")!!
        // With the app not installed, the button opens its store page instead.
        openGCash.performClick()
        assertEquals("market://details?id=com.globe.gcash.android", shadowOf(activity).nextStartedActivity.dataString)
        val gcash = ComponentName("com.globe.gcash.android", "com.globe.gcash.Main")
        // Registering a launcher activity for that package makes the same button launch that
        // activity directly.
        shadowOf(activity.packageManager).addActivityIfNotPresent(gcash)
        shadowOf(activity.packageManager).addIntentFilterForActivity(gcash,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        openGCash.performClick()
        assertEquals(gcash, shadowOf(activity).nextStartedActivity.component)

        close.performClick()
        assertFalse(modal.isShowing)
    }
}
