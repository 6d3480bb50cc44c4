/*
 * Registers six slot tokens, single and pane_0 to pane_3, with the activity's view counter client,
 * discarding any exception thrown.
 */
package app.presence

import com.mivetec.tv.MainActivity
import kotlinx.coroutines.CoroutineScope

class ViewCounterInit(
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Failures are ignored.
        runCatching {
            val tokens = listOf("single", "pane_0", "pane_1", "pane_2", "pane_3")
            activity.viewCounterClient.registerSlots(tokens)
        }
    }
}
