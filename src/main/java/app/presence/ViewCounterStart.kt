/*
 * Asks the activity's view counter client to report its slots from a suspend callable, discarding
 * any exception.
 */
package app.presence

import com.mivetec.tv.MainActivity
import kotlinx.coroutines.CoroutineScope

class ViewCounterStart(
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Failures are ignored.
        runCatching {
            activity.viewCounterClient.reportSlots()
        }
    }
}
