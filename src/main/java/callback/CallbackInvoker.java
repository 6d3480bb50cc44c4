/*
 * Wraps a call to updateEnabledCallbacks on a bound BackPressedDispatcher as a zero-argument
 * Kotlin function reference, so it can be stored and invoked wherever a Function0 is expected.
 */
package callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CallbackInvoker extends FunctionReferenceImpl implements Function0 {
    // Selects which reference this instance stands for; every kind updates the dispatcher.
    public final int kind;

    public CallbackInvoker(int arity, Object receiver, Class ownerClass, String name, String signature, int flags, int kind) {
        super(arity, receiver, ownerClass, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The receiver passed to the constructor must be a BackPressedDispatcher, or the cast
        // throws ClassCastException; the call returns Unit.INSTANCE as a Kotlin Unit function
        // must.
        switch (this.kind) {
            case 0:
                ((BackPressedDispatcher) this.receiver).updateEnabledCallbacks();
                break;
            default:
                ((BackPressedDispatcher) this.receiver).updateEnabledCallbacks();
                break;
        }
        return Unit.INSTANCE;
    }
}
