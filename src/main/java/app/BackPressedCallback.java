/*
 * Holds one back-press handler's enabled flag, the cancel handles of its registrations, and a hook
 * that setEnabled runs. BackPressedDispatcher.addCallback fills enabledChangedCallback and adds to
 * cancellables. remove() cancels every handle, so the callback leaves each dispatcher it joined.
 */
package app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import callback.CancelHandle;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Handles back presses while it is enabled; registered with a callback.BackPressedDispatcher. */
public abstract class BackPressedCallback {
    private boolean enabled;
    // Copy-on-write, because a handle removes itself from this list when it is cancelled.
    public final List<CancelHandle> cancellables = new CopyOnWriteArrayList<>();
    public Function0<Unit> enabledChangedCallback;

    public BackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * The hook runs on every set, even when the value does not change, so the dispatcher recounts
     * its enabled callbacks each time.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabledChangedCallback != null) {
            enabledChangedCallback.invoke();
        }
    }

    public abstract void handleOnBackPressed();

    /** Removes this callback from every dispatcher that it is registered with. */
    public final void remove() {
        for (CancelHandle cancellable : cancellables) {
            cancellable.cancel();
        }
    }
}
