/*
 * Moves focus to the given view as soon as the dialog it listens to appears.
 */
package app.presence

import android.app.Dialog
import android.content.DialogInterface
import android.view.View

/** Gives view the focus once dialog shows. */
class DialogShowFocusListener(
    val dialog: Dialog,
    val view: View
) : DialogInterface.OnShowListener {

    override fun onShow(shown: DialogInterface) {
        view.requestFocus()
    }
}
