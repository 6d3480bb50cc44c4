/*
 * Keeps the list of player slots and posts one JSON row per slot to Supabase, first with no
 * channel and then with what each slot plays. registerSlots stores the tokens, and each later
 * reportSlots call looks them up in the activity's playing map. Both go through send, which checks
 * the settings on every call, so switching the counter off takes effect at the next send.
 */
package app.presence

import com.mivetec.tv.MainActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tells Supabase's REST API which channel each player slot of this device plays: one row per slot
 * in channel_viewers, upserted by (device_id, slot). Sends nothing unless the view counter is on
 * and Supabase is configured.
 */
class ViewCounterClient(val activity: MainActivity) {
    /**
     * Made fresh for each client and never saved, so each MainActivity instance reports as a new
     * device.
     */
    val deviceId = UUID.randomUUID().toString()
    private var tokens = emptyList<String>()

    /** Keeps the slot tokens and registers each with no channel. */
    suspend fun registerSlots(tokens: List<String>) {
        this.tokens = tokens
        send(tokens.associateWith { null })
    }

    /** Sends the channel that each slot plays now, null when none. */
    suspend fun reportSlots() {
        // Before registerSlots the token list is empty, so send posts an empty array.
        send(tokens.associateWith { activity.playing[it]?.name })
    }

    private suspend fun send(slots: Map<String, String?>) = withContext(Dispatchers.IO) {
        if (!UrlSettings.isViewCounterEnabled(activity) || !UrlSettings.isSupabaseConfigured(activity)) {
            return@withContext
        }
        // All rows of one send share a single UTC timestamp.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val rows = JSONArray()
        for ((slot, channel) in slots) {
            // JSONObject.NULL keeps an explicit null in the row, because put with a plain null
            // would drop the key.
            rows.put(
                JSONObject().put("device_id", deviceId).put("slot", slot)
                    .put("channel", channel ?: JSONObject.NULL).put("updated_at", now)
            )
        }
        val key = UrlSettings.getSupabaseAnonKey(activity)
        val connection = URL(UrlSettings.getSupabaseUrl(activity) + "/rest/v1/channel_viewers")
            .openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("apikey", key)
            // Supabase expects the anon key both as apikey and as the bearer token.
            connection.setRequestProperty("Authorization", "Bearer $key")
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Prefer", "resolution=merge-duplicates")
            connection.outputStream.use { it.write(rows.toString().toByteArray()) }
            val code = connection.responseCode
            // A status outside 2xx, such as 401 or 404, throws IOException to whoever called
            // registerSlots or reportSlots.
            if (code !in 200..299) throw IOException("Supabase answered $code")
        } finally {
            connection.disconnect()
        }
    }
}
