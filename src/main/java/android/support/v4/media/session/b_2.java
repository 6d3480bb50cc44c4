package android.support.v4.media.session;

import android.view.View;

/** View lookup for the settings binding. */
public final class b_2 {
    private b_2() {
    }

    /** The view with this id under root, or null when there is none. */
    public static View y(View root, int id) {
        return root.findViewById(id);
    }
}
