/*
 * Detaches one back-press callback from its dispatcher: cancel drops it from the dispatcher's list
 * and current slot, unlinks this handle from the callback, then runs and clears the callback's
 * enabled-change hook.
 */
package callback;

import java.util.Objects;

import app.BackPressedCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackCanceller implements CancelHandle {
    public final BackPressedCallback callback;
    public final BackPressedDispatcher dispatcher;

    public CallbackCanceller(BackPressedDispatcher dispatcher, BackPressedCallback onBackPressedCallback) {
        this.dispatcher = dispatcher;
        this.callback = onBackPressedCallback;
    }

    @Override
    public final void cancel() {
        dispatcher.onBackPressedCallbacks.remove(callback);
        if (Objects.equals(dispatcher.currentCallback, callback)) {
            dispatcher.currentCallback = null;
        }
        callback.cancellables.remove(this);
        // The hook runs after the removals so it sees the dispatcher without this callback;
        // clearing it afterwards leaves a later cancel no hook to run.
        Function0<Unit> enabledChanged = callback.enabledChangedCallback;
        if (enabledChanged != null) {
            enabledChanged.invoke();
        }
        callback.enabledChangedCallback = null;
    }
}
