/*
 * Maps one element to text for Kotlin's joinToString and picks the conversion by kind.
 */
package app.presence;

import kotlin.jvm.functions.Function1;

/** Gives an element's text; kind picks how. */
public final class PresenceTextFunction implements Function1<Object, CharSequence> {
    // Each element's text as it is.
    public static final PresenceTextFunction CHAR_XOR_37 = new PresenceTextFunction(0);
    // A byte as two lower-case hex digits.
    public static final PresenceTextFunction HEX_BYTE = new PresenceTextFunction(1);

    public final int kind;

    public PresenceTextFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object element) {
        switch (this.kind) {
            case 1:
                // Needs a Byte. A negative byte prints as its unsigned value, so -1 gives ff and
                // 10 gives 0a.
                return String.format("%02x", (Byte) element);
            // Any kind other than 1 uses String.valueOf.
            default:
                return String.valueOf(element);
        }
    }
}
