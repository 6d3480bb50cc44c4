package collections;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** Java fronts for the Kotlin standard library's array functions. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The text of each element through transform, with no separator. */
    public static String joinToString(char[] array, Function1<? super Character, ? extends CharSequence> transform) {
        return ArraysKt.joinToString(array, "", "", "", -1, "...", transform);
    }

    public static List<Byte> asList(byte[] array) {
        return ArraysKt.asList(array);
    }
}
