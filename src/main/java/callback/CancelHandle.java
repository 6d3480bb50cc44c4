/*
 * Returned by BackPressedDispatcher.addCallback and kept in the callback's cancellables list.
 */
package callback;

/** Undoes a registration. */
public interface CancelHandle {
    void cancel();
}
