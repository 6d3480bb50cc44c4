/*
 * Runs MainActivity against a local server that mimics the database REST API and checks which
 * channel each player slot reports. rowsOf reads the table straight from that server, and
 * startCounting seeds the server address, key and switch before the activity starts.
 */
package com.mivetec.tv

import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Supabase stand-in, started with the key "test-key". */
private val supabaseHost by lazy { startStub("python3", "stubs/supabase.py", "PORT", "test-key") }

@RunWith(RobolectricTestRunner::class)
class ViewCounterTest {
    /** The stand-in's rows of this activity's device: slot to channel. */
    private fun rowsOf(activity: MainActivity): Map<String, Any> {
        // All rows come back. Only those under this activity's device id are kept, keyed by slot,
        // and an empty slot shows as JSONObject.NULL.
        val connection = URL("$supabaseHost/rest/v1/channel_viewers").openConnection() as HttpURLConnection
        connection.setRequestProperty("apikey", "test-key")
        connection.setRequestProperty("Authorization", "Bearer test-key")
        val rows = JSONArray(connection.inputStream.reader().readText())
        return (0 until rows.length()).map { rows.getJSONObject(it) }
            .filter { it.getString("device_id") == activity.viewCounterClient.deviceId }
            .associate { it.getString("slot") to it.get("channel") }
    }

    private fun startCounting(enabled: Boolean): MainActivity {
        // Preferences go in before startMain, so the activity starts with the counter already
        // configured.
        prefs().edit().putString("supabase_url", supabaseHost).putString("supabase_anon_key", "test-key")
            .putBoolean("view_counter_enabled", enabled).apply()
        return startMain()
    }

    @Test
    fun startRegistersTheSlotsAndReportsSendWhatEachPlays() {
        val activity = startCounting(true)
        // Startup registers five slots, single and pane_0 to pane_3, all empty.
        waitUntil { rowsOf(activity).size == 5 }
        assertEquals(setOf(JSONObject.NULL), rowsOf(activity).values.toSet())
        activity.click("-1")
        // Item 0 plays in the single player. After code 3, item 1 goes to pane_0, and once pane_1
        // is selected, item 2 goes there.
        activity.binding.channelList.performItemClick(null, 0, 0)
        activity.click("3")
        activity.binding.channelList.performItemClick(null, 1, 0)
        activity.click("pane_1")
        activity.binding.channelList.performItemClick(null, 2, 0)
        // Twenty seconds of main-looper time run any scheduled reports, and waitUntil then gives
        // the HTTP call time to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        waitUntil { rowsOf(activity)["pane_1"] == "Cartoon Corner" }
        val expected = mapOf("single" to "Metro News", "pane_0" to "Arena Sports", "pane_1" to "Cartoon Corner",
            "pane_2" to JSONObject.NULL, "pane_3" to JSONObject.NULL)
        assertEquals(expected, rowsOf(activity))
    }

    @Test
    fun switchedOffSendsNothing() {
        val activity = startCounting(false)
        // Three rounds of twenty idle seconds, each followed by a real sleep, give any report time
        // to reach the server, yet the table must stay empty for this device.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
            Thread.sleep(300)
        }
        assertEquals(emptyMap<String, Any>(), rowsOf(activity))
    }
}
