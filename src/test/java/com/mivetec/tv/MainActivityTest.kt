/*
 * Drives MainActivity under Robolectric through the shared test helpers. Each test starts the
 * activity with its bundled playlist loaded, presses views by their tag (numeric action codes, or
 * player slot names such as pane_2), then reads back visibility, drawer state, the channel list
 * adapter, view mode and stored preferences. Playback is checked through the URI each tagged
 * VideoView was given, and the network cases fetch from the local static file server. Every tag
 * click idles the main looper so posted work has run before an assertion, while checks on a
 * closing drawer also need settle.
 */
package com.mivetec.tv

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import app.presence.ViewMode
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Robolectric plays no video, so the URI string that the shadow recorded is the only evidence
     * of what a slot was asked to play.
     */
    private fun MainActivity.videoUri(slot: String) =
        shadowOf(binding.drawer.findViewWithTag<VideoView>(slot)).videoURIString

    @Test
    fun startShowsHomeAndLoadsBundledPlaylist() {
        val activity = startMain()
        assertEquals(View.VISIBLE, activity.binding.homeContainer.visibility)
        // Loading the bundled playlist gives six channels and records its asset path as the last
        // playlist source.
        assertEquals(6, activity.channels.size)
        assertEquals("assets/playlist.m3u", prefs().getString("last_playlist_source", ""))
    }

    @Test
    fun categoriesListTheirChannelsPlayAndKeepFavorites() {
        val activity = startMain()
        // Codes 0 and 1 each list one category in playlist order, while -1 lists the other three
        // channels, hides the home screen and opens the drawer.
        activity.click("0")
        assertEquals(listOf("City FM 99.5", "Talk Radio One"), activity.listedNames())
        activity.click("1")
        assertEquals(listOf("Classic Movies"), activity.listedNames())
        activity.click("-1")
        assertEquals(listOf("Metro News", "Arena Sports", "Cartoon Corner"), activity.listedNames())
        assertEquals(View.GONE, activity.binding.homeContainer.visibility)
        assertTrue(activity.isDrawerOpen())

        val list = activity.binding.channelList
        // Position 1 in that list is Arena Sports, so a click there plays it in the single player.
        list.performItemClick(null, 1, 0)
        assertEquals("https://streams.example.com/live/arena-sports.m3u8", activity.videoUri("single"))
        // A long click toggles a favourite. Marking Cartoon Corner makes it the only entry under
        // code 2, and a second long click on it, now at position 0 of that list, removes it and
        // empties the list.
        list.onItemLongClickListener.onItemLongClick(list, null, 2, 0)
        activity.click("2")
        assertEquals(listOf("Cartoon Corner"), activity.listedNames())
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        assertEquals(emptyList<Any>(), activity.listedNames())
    }

    @Test
    fun multiViewPlaysInTheSelectedPane() {
        val activity = startMain()
        // Code 3 switches to multi-view: the pane grid shows and the single player hides. With no
        // pane chosen, pane_0 takes the first selection, and clicking pane_2 makes it the target
        // of the next one.
        activity.click("3")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.panes)!!.visibility)
        assertEquals(View.GONE, activity.binding.drawer.findViewWithTag<View>("single")!!.visibility)
        activity.binding.channelList.performItemClick(null, 0, 0)
        activity.click("pane_2")
        activity.binding.channelList.performItemClick(null, 2, 0)
        assertEquals("https://streams.example.com/live/metro-news.m3u8", activity.videoUri("pane_0"))
        assertEquals("https://streams.example.com/live/cartoon-corner.m3u8", activity.videoUri("pane_2"))
    }

    @Test
    fun paneToggleFollowsTheDrawerRules() {
        val activity = startMain()
        // On the home screen with the drawer closed, code 6 leaves the home screen in place.
        activity.click("6")
        assertEquals(View.VISIBLE, activity.binding.homeContainer.visibility)
        activity.click("-1")
        // Drawer open: 6 only closes it, 7 only moves focus into the channel list.
        activity.click("7")
        assertTrue(activity.binding.channelList.hasFocus())
        assertEquals(ViewMode.SINGLE, activity.viewMode)
        // settle is needed before checking the drawer, since its close animation only moves when
        // the window is drawn.
        activity.click("6")
        activity.settle()
        assertFalse(activity.isDrawerOpen())
        assertEquals(ViewMode.SINGLE, activity.viewMode)
        // Once the drawer is closed, 6 switches to multi-view and 7 returns to single.
        activity.click("6")
        assertEquals(ViewMode.MULTI, activity.viewMode)
        activity.binding.drawer.close(false)
        activity.click("7")
        assertEquals(ViewMode.SINGLE, activity.viewMode)
    }

    @Test
    fun drawerHidesByItselfAndBrowseSwitches() {
        // The timeout is written before start, so it is already stored when code 9 opens the
        // drawer.
        prefs().edit().putInt("drawer_auto_hide_seconds", 5).apply()
        val activity = startMain()
        activity.click("9")
        // After 4 of the 5 seconds the drawer is still open. settle idles two more seconds, which
        // passes the timeout, and draws so the close can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(activity.isDrawerOpen())
        activity.settle()
        assertFalse(activity.isDrawerOpen())

        activity.click("0")
        activity.binding.drawer.close(false)
        // With the drawer closed, 13 reopens it. After showBrowseCategories, the same code goes
        // back to home and leaves browse mode.
        activity.click("13")
        assertTrue(activity.isDrawerOpen())
        activity.showBrowseCategories()
        activity.click("13")
        assertEquals(View.VISIBLE, activity.binding.homeContainer.visibility)
        assertFalse(activity.browseMode)
    }

    @Test
    fun refreshLoadsTheSetPlaylistAndKeepsTheListWhenLoadingFails() {
        val activity = startMain()
        val url = "$staticHost/playlist.m3u"
        // The override is picked up when code 8 is pressed, so setting it after start is enough to
        // fetch it from the local server.
        prefs().edit().putString("playlist_url_override", url).apply()
        activity.click("8")
        // Loading runs off the main thread, so waitUntil keeps idling the looper until the four
        // channels of the served playlist are in.
        waitUntil { activity.channels.size == 4 }
        assertEquals(url, prefs().getString("last_playlist_source", ""))
        activity.click("0")
        assertEquals(listOf("Night Jazz Radio"), activity.listedNames())

        // A missing file makes the load fail. The toast shows, and both the channel list and the
        // recorded source stay as they were.
        prefs().edit().putString("playlist_url_override", "$staticHost/missing.m3u").apply()
        activity.click("12")
        waitUntil { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Could not load the playlist") }
        assertEquals(4, activity.channels.size)
        assertEquals(url, prefs().getString("last_playlist_source", ""))
    }

    @Test
    fun searchNarrowsTheListAndClearRestoresIt() {
        val activity = startMain()
        activity.click("-1")
        activity.click("11")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.window!!.decorView.firstOf(EditText::class.java)!!
        // The query is trimmed and matched without regard to case, so padded lowercase sports
        // finds Arena Sports. The positive button then closes the dialog.
        input.setText("  sports ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Arena Sports"), activity.listedNames())
        assertFalse(dialog.isShowing)

        activity.click("11")
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button clears the filter back to all three channels but leaves the dialog
        // open; the negative button is what closes it.
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertEquals(3, activity.listedNames().size)
        assertTrue(again.isShowing)
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(again.isShowing)
    }

    @Test
    fun backClosesTheDrawerThenLeavesThePlayerThenFinishes() {
        val activity = startMain()
        activity.click("-1")
        // Back steps out one level at a time: first the drawer, then the player back to home, and
        // only from home does it finish the activity.
        activity.onBackPressed()
        activity.settle()
        assertFalse(activity.isDrawerOpen())
        activity.onBackPressed()
        assertEquals(View.VISIBLE, activity.binding.homeContainer.visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
