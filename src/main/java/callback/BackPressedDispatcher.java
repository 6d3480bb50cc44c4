/*
 * Keeps registered back callbacks in order of registration and sends each press to the last
 * enabled one. hasEnabledCallbacks caches whether any callback is enabled. It is recomputed on
 * each registration and whenever a callback's flag is set, through the hook that addCallback
 * installs.
 */
package callback;

import java.util.ArrayList;
import java.util.List;

import app.BackPressedCallback;

/** Hands a back press to the newest enabled callback, or runs the fallback when none is enabled. */
public final class BackPressedDispatcher {
    public final List<BackPressedCallback> onBackPressedCallbacks = new ArrayList<>();
    public BackPressedCallback currentCallback;
    private final Runnable fallback;
    private boolean hasEnabledCallbacks;

    public BackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public CancelHandle addCallback(BackPressedCallback callback) {
        onBackPressedCallbacks.add(callback);
        CallbackCanceller canceller = new CallbackCanceller(this, callback);
        callback.cancellables.add(canceller);
        updateEnabledCallbacks();
        // Set after the recount, so every later setEnabled on this callback reruns
        // updateEnabledCallbacks.
        callback.enabledChangedCallback = new CallbackInvoker(0, this, BackPressedDispatcher.class,
                "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0);
        return canceller;
    }

    public void onBackPressed() {
        if (hasEnabledCallbacks) {
            // Walks from newest to oldest: with an older enabled callback and a newer disabled
            // one, the older handles the press.
            for (int i = onBackPressedCallbacks.size() - 1; i >= 0; i--) {
                BackPressedCallback callback = onBackPressedCallbacks.get(i);
                if (callback.isEnabled()) {
                    currentCallback = callback;
                    try {
                        callback.handleOnBackPressed();
                    } finally {
                        currentCallback = null;
                    }
                    // Returns straight after the handler, so a handler that cancels its own
                    // registration and shrinks the list does not disturb the loop.
                    return;
                }
            }
        }
        fallback.run();
    }

    public void updateEnabledCallbacks() {
        hasEnabledCallbacks = false;
        for (BackPressedCallback callback : onBackPressedCallbacks) {
            hasEnabledCallbacks |= callback.isEnabled();
        }
    }
}
