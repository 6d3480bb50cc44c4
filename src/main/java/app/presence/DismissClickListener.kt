/*
 * Closes the given dialog on any click of the view it is set on.
 */
package app.presence

import android.app.Dialog
import android.view.View

/** Dismisses dialog; kind tells the views that use it apart. */
class DismissClickListener(
    val kind: Int,
    val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
