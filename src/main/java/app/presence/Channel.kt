/*
 * Turns M3U playlist text into Channel entries and sorts each entry into a category by its group
 * name. parseM3u pairs each #EXTINF line with the address line after it. category is worked out on
 * each read and never stored.
 */
package app.presence

enum class ChannelCategory { LIVE, RADIO, MOVIES, FAVORITES }

enum class ViewMode { SINGLE, MULTI }

/** One playlist entry: a group naming radio is RADIO, one naming movie MOVIES, the rest LIVE. */
data class Channel(val name: String, val group: String, val url: String) {
    val category
        get() = when {
            // Radio is tested first, so a group such as "Movie Radio" is RADIO. FAVORITES is never
            // returned here.
            group.contains("radio", ignoreCase = true) -> ChannelCategory.RADIO
            group.contains("movie", ignoreCase = true) -> ChannelCategory.MOVIES
            else -> ChannelCategory.LIVE
        }

    companion object {
        private val groupTitle = Regex("group-title=\"([^\"]*)\"")

        /** Reads each #EXTINF line (its group-title and, after the attributes, the name) with the address after it. */
        fun parseM3u(text: String): List<Channel> {
            val channels = mutableListOf<Channel>()
            var info: String? = null
            for (line in text.lines().map { it.trim() }) {
                if (line.startsWith("#EXTINF")) {
                    info = line
                } else if (info != null && line.isNotEmpty() && !line.startsWith("#")) {
                    val group = groupTitle.find(info)?.groupValues?.get(1) ?: ""
                    // The name is what follows the last quote, then the first comma: #EXTINF:-1
                    // group-title="News",News One gives News One.
                    channels += Channel(info.substringAfterLast('"').substringAfter(',').trim(), group, line)
                    // Cleared so that an address line with no #EXTINF of its own is skipped, while
                    // a second #EXTINF before any address replaces the first.
                    info = null
                }
            }
            return channels
        }
    }
}
