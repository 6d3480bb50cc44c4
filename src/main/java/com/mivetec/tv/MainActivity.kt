/*
 * Runs the TV screen: a home view of categories, and a player area with one video or four panes
 * beside a sliding channel list. The playlist loads in the background into channels.
 * fillChannelList filters it into shownChannels for the list, and play records each started slot
 * in playing, which ViewCounterClient reports on a timer. Back presses go through backDispatcher,
 * whose one callback is enabled only while the drawer is open or the player area shows.
 */
package com.mivetec.tv

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.BackPressedCallback
import app.presence.ActionClickListener
import app.presence.Channel
import app.presence.ChannelCategory
import app.presence.UrlSettings
import app.presence.ViewCounterClient
import app.presence.ViewCounterInit
import app.presence.ViewCounterStart
import app.presence.ViewMode
import callback.BackPressedDispatcher
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.BaseActivity

/** The drawer that holds the channel list. */
class ChannelDrawer(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {
    fun close(animate: Boolean) = closeDrawer(GravityCompat.START, animate)
}

/** The views of activity_main that the click actions reach. */
class MainBinding(val drawer: ChannelDrawer) {
    /**
     * The !! makes a layout without these ids fail as soon as the binding is built.
     */
    val homeContainer: View = drawer.findViewById(R.id.homeContainer)!!
    val channelList: ListView = drawer.findViewById(R.id.channelList)!!
}

/** The home screen with the categories, and the players with the channel drawer. */
class MainActivity : BaseActivity() {
    lateinit var binding: MainBinding
    /**
     * Registered as a field, before the activity starts, as the result API requires. A RESULT_OK
     * result reloads the playlist when force_reload is true and always restarts the counter.
     */
    val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            if (it.data?.getBooleanExtra("force_reload", false) == true) refreshChannels()
            startViewCounter()
        }
    }
    val viewCounterClient = ViewCounterClient(this)
    /**
     * Case-insensitive name filter. An empty query matches every channel.
     */
    var searchQuery = ""
    var browseMode = false
    var channels = emptyList<Channel>()
    var shownChannels = emptyList<Channel>()
    var category = ChannelCategory.LIVE
    var viewMode = ViewMode.SINGLE
    /**
     * The pane index, 0 to 3, that play uses in multi view. Clicking a pane sets it.
     */
    var selectedPane = 0

    /** The channel that each slot ("single", "pane_0" to "pane_3") plays now. */
    val playing = mutableMapOf<String, Channel>()
    private val scope = MainScope()
    private var viewCounterJob: Job? = null
    /**
     * Posted by showDrawer. It reads binding only when it runs, so it can be created before
     * onCreate.
     */
    private val hideDrawer = Runnable { binding.drawer.close(true) }
    /**
     * The fallback calls the superclass directly, because this class's onBackPressed would route
     * back into the dispatcher.
     */
    val backDispatcher = BackPressedDispatcher { super.onBackPressed() }
    /**
     * Starts disabled. updateBackCallback turns it on once the drawer opens or the player area
     * shows.
     */
    private val backCallback = object : BackPressedCallback(false) {
        override fun handleOnBackPressed() = if (isDrawerOpen()) binding.drawer.close(true) else showBrowseCategories()
    }
    private val backRegistration = backDispatcher.addCallback(backCallback)

    private val prefs get() = getSharedPreferences("mouseclick_settings", Context.MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding(layoutInflater.inflate(R.layout.activity_main, null) as ChannelDrawer)
        setContentView(binding.drawer)
        setActions(binding.drawer)
        // The position indexes shownChannels, which fillChannelList keeps in the same order as the
        // adapter.
        binding.channelList.setOnItemClickListener { _, _, position, _ -> play(shownChannels[position]) }
        // Returning true consumes the long press, so a plain click does not also play the channel.
        binding.channelList.setOnItemLongClickListener { _, _, position, _ ->
            toggleFavorite(shownChannels[position])
            true
        }
        for (pane in 0..3) player("pane_$pane").setOnClickListener { selectedPane = pane }
        binding.drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) = updateBackCallback()
            override fun onDrawerClosed(drawerView: View) = updateBackCallback()
        })
        refreshChannels()
        startViewCounter()
    }

    override fun onDestroy() {
        scope.cancel()
        backRegistration.cancel()
        super.onDestroy()
    }

    @Deprecated("The back key goes through backDispatcher.")
    override fun onBackPressed() = backDispatcher.onBackPressed()

    /** A view whose tag is a number runs that action of ActionClickListener. */
    private fun setActions(view: View) {
        (view.tag as? String)?.toIntOrNull()?.let { view.setOnClickListener(ActionClickListener(this, it)) }
        // Recurses through every descendant. Views whose tag is not a numeric string get no
        // listener.
        if (view is ViewGroup) for (i in 0 until view.childCount) setActions(view.getChildAt(i))
    }

    /**
     * The !! throws when no view carries the slot tag.
     */
    private fun player(slot: String): VideoView = binding.drawer.findViewWithTag(slot)!!

    private fun updateBackCallback() {
        // On the home screen with the drawer closed, back is left to the fallback.
        backCallback.isEnabled = isDrawerOpen() || binding.homeContainer.visibility != View.VISIBLE
    }

    fun applyViewMode(category: ChannelCategory, mode: ViewMode) {
        this.category = category
        viewMode = mode
        // Home hides and the player bar shows before the drawer opens, so updateBackCallback at
        // the end sees the player area and enables back.
        binding.homeContainer.visibility = View.GONE
        findViewById<View>(R.id.playerBar)!!.visibility = View.VISIBLE
        browseMode = true
        fillChannelList()
        player("single").visibility = if (mode == ViewMode.SINGLE) View.VISIBLE else View.GONE
        findViewById<View>(R.id.panes)!!.visibility = if (mode == ViewMode.MULTI) View.VISIBLE else View.GONE
        showDrawer()
        updateBackCallback()
    }

    /**
     * Switches between SINGLE and MULTI and keeps the category.
     */
    fun togglePaneMode() = applyViewMode(category, if (viewMode == ViewMode.SINGLE) ViewMode.MULTI else ViewMode.SINGLE)

    /** Shows the current category's channels that match searchQuery. */
    fun fillChannelList() {
        val favorites = favorites()
        // FAVORITES matches by URL in the saved set; other categories match by Channel.category.
        // For example, the query "news" keeps "Evening News".
        shownChannels = channels.filter {
            (if (category == ChannelCategory.FAVORITES) it.url in favorites else it.category == category) &&
                it.name.contains(searchQuery, ignoreCase = true)
        }
        binding.channelList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, shownChannels.map { it.name })
    }

    /**
     * The default is never null, so the !! holds. The returned set must not be changed, which is
     * why toggleFavorite copies it.
     */
    private fun favorites(): Set<String> = prefs.getStringSet("favorites", emptySet())!!

    private fun toggleFavorite(channel: Channel) {
        val favorites = favorites().toMutableSet()
        // add returns false when the URL is already saved, which makes the press a removal.
        // Channels with the same URL share the flag.
        val added = favorites.add(channel.url)
        if (!added) favorites.remove(channel.url)
        prefs.edit().putStringSet("favorites", favorites).apply()
        Toast.makeText(this, (if (added) "Added to favorites: " else "Removed from favorites: ") + channel.name, Toast.LENGTH_SHORT).show()
        // Only the favorites list changes its content here, so only it refills.
        if (category == ChannelCategory.FAVORITES) fillChannelList()
    }

    /** Plays channel in the single view or, in multi view, in the selected pane. */
    private fun play(channel: Channel) {
        // Multi view uses the pane clicked last, or pane_0 when no pane has been clicked.
        val slot = if (viewMode == ViewMode.SINGLE) "single" else "pane_$selectedPane"
        player(slot).apply {
            setVideoURI(Uri.parse(channel.url))
            start()
        }
        playing[slot] = channel
    }

    /** Opens the drawer, which closes by itself after drawer_auto_hide_seconds. */
    fun showDrawer() {
        binding.drawer.openDrawer(GravityCompat.START, false)
        binding.channelList.requestFocus()
        // Removing the pending hide first restarts the timer on each open, so an earlier timer
        // cannot close the drawer early.
        binding.drawer.removeCallbacks(hideDrawer)
        // Seconds are clamped to 3..30: unset gives 9000 ms, a stored 1 gives 3000 ms and a stored
        // 60 gives 30000 ms.
        binding.drawer.postDelayed(hideDrawer, prefs.getInt("drawer_auto_hide_seconds", 9).coerceIn(3, 30) * 1000L)
    }

    fun isDrawerOpen() = binding.drawer.isOpen

    fun showBrowseCategories() {
        binding.homeContainer.visibility = View.VISIBLE
        findViewById<View>(R.id.playerBar)!!.visibility = View.GONE
        binding.drawer.close(false)
        // Stops every slot that played, then clears playing, so the next report sends null for
        // every slot.
        for (slot in playing.keys) player(slot).stopPlayback()
        playing.clear()
        browseMode = false
        updateBackCallback()
    }

    /** Loads the playlist from UrlSettings.getPlaylistSource, else from the bundled assets/playlist.m3u. */
    fun refreshChannels() {
        // Read on the main thread before the launch, so the source saved later matches the one
        // loaded.
        val source = UrlSettings.getPlaylistSource(this)
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // A blank source falls back to the bundled file. Both reads run on the IO
                    // dispatcher.
                    val text = if (source.isBlank()) assets.open("playlist.m3u").bufferedReader().use { it.readText() } else URL(source).readText()
                    Channel.parseM3u(text)
                }
            }.onSuccess {
                // onSuccess and onFailure run on the main thread, because MainScope uses the main
                // dispatcher, so they can touch views and show toasts.
                channels = it
                prefs.edit().putLong("last_playlist_refresh_ms", System.currentTimeMillis())
                    .putString("last_playlist_source", source.ifBlank { "assets/playlist.m3u" }).apply()
                fillChannelList()
                Toast.makeText(this@MainActivity, "Loaded ${it.size} channels", Toast.LENGTH_SHORT).show()
            }.onFailure {
                Toast.makeText(this@MainActivity, "Could not load the playlist: ${it.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Registers the slots, then reports them every view_counter_refresh_seconds. */
    fun startViewCounter() {
        // Cancelling first keeps only one loop running when settings restart the counter.
        viewCounterJob?.cancel()
        viewCounterJob = scope.launch {
            ViewCounterInit(this@MainActivity).invoke(this)
            while (true) {
                // Read again each round and clamped to 10..120 seconds: unset gives 20000 ms and a
                // stored 5 gives 10000 ms.
                delay(prefs.getInt("view_counter_refresh_seconds", 20).coerceIn(10, 120) * 1000L)
                ViewCounterStart(this@MainActivity).invoke(this)
            }
        }
    }

    /**
     * At tvdpi (density 1.33125), 16 dp is 21.3 px, truncated to 21.
     */
    fun dpToPx(dp: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

    /** A focusable text button on a rounded badge, filled when primary; focus darkens its border. */
    fun createActionButton(text: String, primary: Boolean) = TextView(this).apply {
        this.text = text
        gravity = Gravity.CENTER
        isFocusable = true
        isClickable = true
        val fill = if (primary) Color.parseColor("#0B63CE") else Color.WHITE
        setTextColor(if (primary) Color.WHITE else Color.parseColor("#0B63CE"))
        background = StateListDrawable().apply {
            // The focused state is added first because StateListDrawable uses the first state that
            // matches, and the empty set matches everything. In the other order the focus look
            // would never show.
            addState(intArrayOf(android.R.attr.state_focused), createBadgeDrawable(fill, dpToPx(16), Color.parseColor("#1B1F2A"), dpToPx(4)))
            addState(intArrayOf(), createBadgeDrawable(fill, dpToPx(16), Color.parseColor("#0B63CE"), dpToPx(2)))
        }
    }

    companion object {
        /** A rounded rectangle in fill, with a stroke when strokeColor is given. */
        fun createBadgeDrawable(fill: Int, radius: Int, strokeColor: Int?, strokeWidth: Int) = GradientDrawable().apply {
            setColor(fill)
            cornerRadius = radius.toFloat()
            if (strokeColor != null) setStroke(strokeWidth, strokeColor)
        }
    }
}
