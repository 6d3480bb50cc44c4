/*
 * Checks BackPressedDispatcher with callbacks that record their names in handled and a fallback
 * that records "fallback". The first test changes enabled flags between presses. The second
 * cancels the registration from inside the handler and checks what cancel leaves behind.
 */
package callback

import app.BackPressedCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BackPressedDispatcherTest {
    private val handled = mutableListOf<String>()
    private val dispatcher = BackPressedDispatcher { handled += "fallback" }

    private fun callback(name: String, enabled: Boolean, onPress: () -> Unit = {}) = object : BackPressedCallback(enabled) {
        override fun handleOnBackPressed() {
            handled += name
            onPress()
        }
    }

    @Test
    fun theNewestEnabledCallbackTakesThePressElseTheFallback() {
        val older = callback("older", true)
        val newer = callback("newer", false)
        dispatcher.addCallback(older)
        dispatcher.addCallback(newer)
        // Only older is enabled, so it takes this press. Once newer is enabled it wins as the
        // later one. With both disabled the fallback runs.
        dispatcher.onBackPressed()
        newer.isEnabled = true
        dispatcher.onBackPressed()
        newer.isEnabled = false
        older.isEnabled = false
        dispatcher.onBackPressed()
        assertEquals(listOf("older", "newer", "fallback"), handled)
    }

    @Test
    fun cancelRemovesTheCallbackClearsCurrentAndDropsTheListenerAfterOneCall() {
        // lateinit because the handler refers to the handle that addCallback returns only
        // afterwards.
        lateinit var registration: CancelHandle
        lateinit var pressed: BackPressedCallback
        pressed = callback("pressed", true) {
            assertSame(pressed, dispatcher.currentCallback)
            registration.cancel()
            assertNull(dispatcher.currentCallback)
        }
        registration = dispatcher.addCallback(pressed)
        val listener = pressed.enabledChangedCallback
        var listenerCalls = 0
        // Wraps the dispatcher's hook to count how often an enabled change is reported.
        pressed.enabledChangedCallback = { listenerCalls++; listener.invoke() }

        dispatcher.onBackPressed()
        assertEquals(1, listenerCalls)
        assertNull(pressed.enabledChangedCallback)
        assertTrue(pressed.cancellables.isEmpty())
        assertFalse(dispatcher.onBackPressedCallbacks.contains(pressed))
        // With the hook gone, this set reaches no listener, so the count stays 1 and the next
        // press falls back.
        pressed.isEnabled = true
        dispatcher.onBackPressed()
        assertEquals(1, listenerCalls)
        assertEquals(listOf("pressed", "fallback"), handled)
    }
}
