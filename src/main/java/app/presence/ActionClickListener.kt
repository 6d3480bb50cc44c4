/*
 * Turns an integer action code into what happens when a view is clicked. Depending on the code, it
 * switches channel category and view mode on the activity, opens drawers and panes, refreshes,
 * prompts for a PIN or a search term, or builds a donation modal. The modal built for code 5 wires
 * its own buttons back to new instances of this listener with codes 14, 15 and 16, so one class
 * both builds that screen and handles its launch-app, copy and save actions. Every branch reaches
 * the app through the MainActivity passed in, and the listener keeps no other state besides that
 * reference and the code.
 */
package app.presence

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import com.google.android.material.card.MaterialCardView
import com.mivetec.tv.MainActivity
import com.mivetec.tv.R
import com.mivetec.tv.settings.SettingsActivity
import kotlin.math.min

/**
 * Holds the activity and a fixed action code. The view passed to onClick is never read, so one
 * code gives the same behavior whichever view was tapped.
 */
class ActionClickListener(
    val activity: MainActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Only action picks the branch, so several codes map to the same call: 8 and 12 both
        // refresh, and 9 and 10 both show the drawer.
        when (action) {
            // Open a category directly in a single channel view.
            0 -> activity.applyViewMode(ChannelCategory.RADIO, ViewMode.SINGLE)

            // Codes 0 to 2 differ only in category and each switches to SINGLE mode, while code 3
            // and the fallback branch both use the LIVE category.
            1 -> activity.applyViewMode(ChannelCategory.MOVIES, ViewMode.SINGLE)

            2 -> activity.applyViewMode(ChannelCategory.FAVORITES, ViewMode.SINGLE)

            // Show live channels in multi view.
            3 -> activity.applyViewMode(ChannelCategory.LIVE, ViewMode.MULTI)

            // Settings entry. It reads a flag from the mouseclick_settings preferences, and a
            // missing key counts as enabled, so a fresh install shows the PIN prompt before
            // settings open.
            4 -> {
                val prefs = activity.getSharedPreferences(
                    "mouseclick_settings",
                    Context.MODE_PRIVATE
                )
                // When the PIN flag is off, settings open straight away through the activity's
                // result launcher, and the return skips building the dialog.
                if (!prefs.getBoolean(
                        "settings_pin_enabled",
                        true
                    )
                ) {
                    val intent = Intent(activity, SettingsActivity::class.java)
                    activity.activityResultLauncher.launch(intent)
                    return
                }

                val pinInput: EditText = EditText(activity)
                // The numeric password input type brings up a digit keypad and masks the typed
                // characters.
                pinInput.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                pinInput.hint = ""
                pinInput.isSingleLine = true
                // These paddings are raw pixels rather than values passed through dpToPx, unlike
                // the sizes in the donation modal.
                pinInput.setPadding(32, 16, 32, 16)

                // Both buttons get null listeners. With AlertDialog, a null listener still
                // dismisses the dialog on tap, unless a different click handler is set on the
                // button after the dialog is shown.
                val dialog = AlertDialog.Builder(activity)
                    .setTitle("Settings locked")
                    .setView(pinInput)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Unlock", null)
                    .create()

                // The show listener gets the dialog, the input, the activity and the flag 1. The
                // search dialog of code 11 builds the same listener class with 0.
                dialog.setOnShowListener(
                    DialogShowListener(
                        dialog,
                        pinInput,
                        activity,
                        1
                    )
                )
                // show() comes after setOnShowListener so that the listener fires for this first
                // display.
                dialog.show()
            }

            // Open the donation QR modal.
            5 -> {
                // Orientation is judged from the display's pixel size, and because of the >=
                // comparison a square screen counts as landscape.
                val displayMetrics = activity.resources.displayMetrics
                val isLandscape =
                    displayMetrics.widthPixels >= displayMetrics.heightPixels

                val modalDialog = Dialog(activity)
                // This must be requested before setContentView at the end of this branch, because
                // Android rejects window feature requests once content has been added.
                modalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                // Full-window backdrop. The card is centered on it, and the padding keeps the card
                // away from the screen edges.
                val root = FrameLayout(activity)
                root.setBackgroundColor(Color.parseColor("#CC000000"))
                root.setPadding(
                    activity.dpToPx(20),
                    activity.dpToPx(18),
                    activity.dpToPx(20),
                    activity.dpToPx(18)
                )

                val card = MaterialCardView(activity, null)
                card.setCardBackgroundColor(Color.WHITE)
                card.radius = activity.dpToPx(28).toFloat()
                card.strokeWidth = activity.dpToPx(1)
                card.setStrokeColor(Color.parseColor("#E1EAF5"))
                card.cardElevation = activity.dpToPx(10).toFloat()
                // Making the card focusable gives remote or keyboard navigation a target on the
                // card itself.
                card.isFocusable = true

                // Each side is the smaller of 92% of the screen and a dp cap. For example, a
                // 1920x1080 landscape screen gives 1766x993 px whenever dpToPx(980) and
                // dpToPx(650) are larger.
                root.addView(
                    card,
                    FrameLayout.LayoutParams(
                        min(
                            displayMetrics.widthPixels * 92 / 100,
                            activity.dpToPx(if (isLandscape) 980 else 560)
                        ),
                        min(
                            displayMetrics.heightPixels * 92 / 100,
                            activity.dpToPx(if (isLandscape) 650 else 920)
                        ),
                        Gravity.CENTER
                    )
                )

                // Wrap the content in a scroll view.
                val contentHost: LinearLayout = if (isLandscape) {
                    // Landscape places the text and QR columns side by side in one row. Portrait
                    // stacks them, with the QR column below the text column.
                    LinearLayout(activity).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER
                        val side = activity.dpToPx(34)
                        val vertical = activity.dpToPx(28)
                        setPadding(side, vertical, side, vertical)
                    }
                } else {
                    LinearLayout(activity).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER_HORIZONTAL
                        val p = activity.dpToPx(28)
                        setPadding(p, p, p, p)
                    }
                }

                val scrollArea = ScrollView(activity).apply {
                    // isFillViewport stretches contentHost to at least the card height, so its
                    // centering gravity works when the content is short. Taller content scrolls
                    // instead of being clipped.
                    isFillViewport = true
                    addView(
                        contentHost,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
                card.addView(
                    scrollArea,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )

                // The text column's gravity follows the layout: vertically centered beside the QR
                // in landscape, horizontally centered in portrait.
                val textCol = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity =
                        if (isLandscape) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL
                }

                val qrCol = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                }

                // The QR edge length in pixels is tied to one screen side. A 1920x1080 landscape
                // screen gives 1080*58/100 = 626, with integer division dropping the .4, unless
                // dpToPx(420) is smaller. A 1080x1920 portrait screen gives 1080*76/100 = 820
                // unless dpToPx(520) is smaller.
                val qrElementSize = if (isLandscape) {
                    min(displayMetrics.heightPixels * 58 / 100, activity.dpToPx(420))
                } else {
                    min(displayMetrics.widthPixels * 76 / 100, activity.dpToPx(520))
                }

                if (isLandscape) {
                    // Zero width with weight 1 lets the text column take whatever width the
                    // fixed-width QR column leaves.
                    val leftParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1.0f
                    )
                    leftParams.rightMargin = activity.dpToPx(30)
                    contentHost.addView(textCol, leftParams)

                    // The QR column is the QR size plus 34 dp wide, so it is slightly wider than
                    // the square image it holds.
                    contentHost.addView(
                        qrCol,
                        LinearLayout.LayoutParams(
                            activity.dpToPx(34) + qrElementSize,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                } else {
                    contentHost.addView(
                        textCol,
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )

                    // In portrait, the QR column spans the full width and sits 18 dp below the
                    // text column.
                    contentHost.addView(
                        qrCol,
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { topMargin = activity.dpToPx(18) }
                    )
                }

                // Button that opens the GCash app.
                val openGCashButton = TextView(activity).apply {
                    text = "Open GCash -> Scan QR"
                    setTextColor(Color.parseColor("#0B63CE"))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        if (isLandscape) 17f else 18f
                    )
                    setGravity(Gravity.CENTER)
                    setIncludeFontPadding(false)
                    typeface = Typeface.DEFAULT_BOLD
                    setPadding(
                        activity.dpToPx(16),
                        activity.dpToPx(13),
                        activity.dpToPx(16),
                        activity.dpToPx(13)
                    )
                    background = MainActivity.createBadgeDrawable(
                        Color.parseColor("#EEF6FF"),
                        activity.dpToPx(16),
                        Color.parseColor("#8DBDFF"),
                        activity.dpToPx(2)
                    )
                    isClickable = true
                    isFocusable = true
                    // Tapping reuses this listener with code 14, which starts the payment app or
                    // falls back to its store page.
                    setOnClickListener(
                        ActionClickListener(
                            activity,
                            14
                        )
                    )
                }
                // Children are added top to bottom, so this button comes first in the text column,
                // above the kicker, title, subtitle, button row and note.
                textCol.addView(
                    openGCashButton,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )

                val kicker = TextView(activity).apply {
                    text = "SUPPORT PROJECT"
                    setTextColor(Color.parseColor("#1677E8"))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        if (isLandscape) 14f else 15f
                    )
                    gravity =
                        if (isLandscape) Gravity.START
                        else Gravity.CENTER
                    setIncludeFontPadding(false)
                    typeface = Typeface.DEFAULT_BOLD
                    // letterSpacing is measured in ems, so 0.08 adds 8% of the text size between
                    // letters.
                    letterSpacing = 0.08f
                }
                textCol.addView(
                    kicker,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = activity.dpToPx(24) }
                )

                val title = TextView(activity).apply {
                    text = "Scan QR to support"
                    setTextColor(Color.parseColor("#1C2430"))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        if (isLandscape) 29f else 32f
                    )
                    // Text aligns to the start edge in landscape, where the column sits left of
                    // the QR, and is centered in portrait, where everything is stacked.
                    gravity =
                        if (isLandscape) Gravity.START
                        else Gravity.CENTER
                    setIncludeFontPadding(false)
                    typeface = Typeface.DEFAULT_BOLD
                }
                textCol.addView(
                    title,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = activity.dpToPx(15) }
                )

                val subtitle = TextView(activity).apply {
                    text = "Every peso helps keep things running. Thank you."
                    setTextColor(Color.parseColor("#6B7280"))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        if (isLandscape) 16f else 18f
                    )
                    gravity =
                        if (isLandscape) Gravity.START
                        else Gravity.CENTER
                    setIncludeFontPadding(true)
                }
                textCol.addView(
                    subtitle,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = activity.dpToPx(10) }
                )

                val buttonRow = LinearLayout(activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity =
                        if (isLandscape) Gravity.START
                        else Gravity.CENTER
                }
                // The button row sits 28 dp below the subtitle, and the thanks note is added after
                // it with the same 28 dp gap.
                textCol.addView(
                    buttonRow,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = activity.dpToPx(28) }
                )

                // Copy and save buttons side by side.
                val copyButton = activity.createActionButton("Copy Number", true)
                // Code 15 copies the payment number to the clipboard.
                copyButton.setOnClickListener(
                    ActionClickListener(
                        activity,
                        15
                    )
                )
                // Width 0 with equal weights splits the row in half. This 10 dp right margin plus
                // the save button's 10 dp left margin leaves a 20 dp gap between them, and both
                // buttons have a fixed 72 dp height.
                val copyParams = LinearLayout.LayoutParams(
                    0,
                    activity.dpToPx(72),
                    1.0f
                )
                copyParams.rightMargin = activity.dpToPx(10)
                buttonRow.addView(copyButton, copyParams)

                val saveButton = activity.createActionButton("Save QR", false)
                // Code 16 writes the QR image to the device's shared pictures.
                saveButton.setOnClickListener(
                    ActionClickListener(
                        activity,
                        16
                    )
                )
                val saveParams = LinearLayout.LayoutParams(
                    0,
                    activity.dpToPx(72),
                    1.0f
                )
                saveParams.leftMargin = activity.dpToPx(10)
                buttonRow.addView(saveButton, saveParams)

                val thanksNote = TextView(activity).apply {
                    text = "Made with love. Thank you for your generosity."
                    setTextColor(Color.parseColor("#8B95A1"))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        if (isLandscape) 13f else 15f
                    )
                    gravity =
                        if (isLandscape) Gravity.START
                        else Gravity.CENTER
                    setIncludeFontPadding(true)
                }
                textCol.addView(
                    thanksNote,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = activity.dpToPx(28) }
                )

                val qrCode = ImageView(activity)
                // getDrawable may return a BitmapDrawable for a raster resource or another
                // drawable type. The is-check below skips the tweaks for anything else, including
                // null.
                val qrDrawable =
                    activity.getDrawable(R.drawable.ic_gcash_qr)

                // Draw the QR bitmap without filtering or dithering.
                if (qrDrawable is BitmapDrawable) {
                    // Without filtering, the bitmap keeps hard pixel edges when scaled to
                    // qrElementSize instead of blending neighboring pixels.
                    qrDrawable.isFilterBitmap = false
                    qrDrawable.setDither(false)
                }

                qrCode.setImageDrawable(qrDrawable)
                // A white background plus 10 dp padding leaves a white border around the code
                // inside the square view.
                qrCode.setBackgroundColor(Color.WHITE)
                qrCode.setPadding(
                    activity.dpToPx(10),
                    activity.dpToPx(10),
                    activity.dpToPx(10),
                    activity.dpToPx(10)
                )
                // With adjustViewBounds off, the view stays at the exact square size given by its
                // layout params, and FIT_CENTER scales the image inside that box.
                qrCode.adjustViewBounds = false
                // FIT_CENTER keeps the whole QR visible.
                qrCode.scaleType = ImageView.ScaleType.FIT_CENTER
                qrCode.contentDescription = "GCash donation QR code"

                // The layout params are square, qrElementSize on both sides, matching the computed
                // edge length.
                qrCol.addView(
                    qrCode,
                    LinearLayout.LayoutParams(
                        qrElementSize,
                        qrElementSize
                    )
                )

                val reference = TextView(activity).apply {
                    text = "JU***N D.  |  0900 000 0000"
                    setTextColor(Color.parseColor("#0B5DB8"))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        if (isLandscape) 14f else 18f
                    )
                    gravity = Gravity.CENTER
                    setIncludeFontPadding(false)
                    typeface = Typeface.DEFAULT_BOLD
                }
                qrCol.addView(
                    reference,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = activity.dpToPx(12) }
                )

                val closeButton = TextView(activity).apply {
                    text = "CLOSE"
                    setTextColor(Color.WHITE)
                    // The one-argument setTextSize takes sp units, so 14 here matches the unit of
                    // the other text sizes in the modal.
                    setTextSize(14f)
                    gravity = Gravity.CENTER
                    setIncludeFontPadding(false)
                    typeface = Typeface.DEFAULT_BOLD
                    setPadding(
                        activity.dpToPx(20),
                        activity.dpToPx(12),
                        activity.dpToPx(20),
                        activity.dpToPx(12)
                    )
                    isClickable = true
                    isFocusable = true
                    background = MainActivity.createBadgeDrawable(
                        Color.parseColor("#1B1F2A"),
                        activity.dpToPx(18),
                        null,
                        0
                    )
                    // Closing is delegated to DismissClickListener, which is built with 1 and this
                    // dialog.
                    setOnClickListener(
                        DismissClickListener(
                            1,
                            modalDialog
                        )
                    )
                }
                // In landscape the close button has a fixed 170 dp width. In portrait it stretches
                // across the QR column.
                qrCol.addView(
                    closeButton,
                    LinearLayout.LayoutParams(
                        if (isLandscape) activity.dpToPx(170) else ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = activity.dpToPx(14) }
                )

                // root becomes the whole window content, and with no title feature the backdrop
                // and card fill the dialog.
                modalDialog.setContentView(root)
                // Registered before show() so the listener receives the dialog and the close
                // button on first display.
                modalDialog.setOnShowListener(
                    DialogShowFocusListener(
                        modalDialog,
                        closeButton
                    )
                )
                modalDialog.show()
            }

            6 -> {
                // This acts only while homeContainer is hidden, and does nothing on the home
                // screen. An open drawer is closed with animation first; the pane mode is toggled
                // only when the drawer is already closed.
                if (activity.binding.homeContainer.visibility != View.VISIBLE) {
                    if (activity.binding.drawer.isOpen) {
                        activity.binding.drawer.close(true)
                    } else {
                        activity.togglePaneMode()
                    }
                }
            }

            7 -> {
                // An open drawer keeps its state and hands focus to the channel list. Otherwise
                // the pane mode is toggled.
                if (activity.isDrawerOpen()) {
                    activity.binding.channelList.requestFocus()
                } else {
                    activity.togglePaneMode()
                }
            }

            8 -> activity.refreshChannels()

            // Codes 9 and 10 run the same call.
            9 -> activity.showDrawer()

            10 -> activity.showDrawer()

            // Open the primary channel-name search modal.
            11 -> {
                val searchInput = EditText(activity)
                searchInput.inputType = InputType.TYPE_CLASS_TEXT
                searchInput.hint = ""
                searchInput.isSingleLine = true
                // The field is prefilled with the current query, so reopening the dialog shows the
                // last search for editing.
                searchInput.setText(activity.searchQuery)

                // Setting the selection at the text length puts the cursor after the prefilled
                // query, and a null text falls back to 0. For a 4-character query, the cursor goes
                // to index 4.
                val currentLength = searchInput.getText()?.length ?: 0
                searchInput.setSelection(currentLength)
                searchInput.setPadding(32, 16, 32, 16)

                // Three buttons, all with null listeners, with Clear as the neutral one. Any
                // handling beyond the default dismiss comes from what the show listener attaches.
                val dialog = AlertDialog.Builder(activity)
                    .setTitle("Search channels")
                    .setView(searchInput)
                    .setNegativeButton("Cancel", null)
                    .setNeutralButton("Clear", null)
                    .setPositiveButton("Search", null)
                    .create()

                // The flag 0 here, versus 1 for the PIN dialog, is the only difference in how
                // DialogShowListener is built.
                dialog.setOnShowListener(
                    DialogShowListener(
                        dialog,
                        searchInput,
                        activity,
                        0
                    )
                )
                dialog.show()
            }

            12 -> activity.refreshChannels()

            13 -> {
                // Switches between the two browse screens: in browse mode the drawer opens,
                // otherwise the browse categories are shown.
                if (activity.browseMode) {
                    activity.showDrawer()
                } else {
                    activity.showBrowseCategories()
                }
            }

            // Launch GCash if installed; otherwise open the Play Store listing.
            14 -> {
                val pkgName = "com.globe.gcash.android"
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, which sends control to the store fallback.
                val launchIntent = activity.packageManager
                    .getLaunchIntentForPackage(pkgName)

                if (launchIntent != null) {
                    activity.startActivity(launchIntent)
                } else {
                    // A market: URI opens only if a store app can handle it. Without one,
                    // startActivity throws ActivityNotFoundException, which runCatching captures.
                    val storeUri = Uri.parse("market://details?id=$pkgName")
                    val storeIntent = Intent(Intent.ACTION_VIEW, storeUri)
                    val launchResult = runCatching {
                        activity.startActivity(storeIntent)
                    }

                    // The toast appears only when the store intent could not be started. A
                    // successful store launch shows nothing.
                    if (launchResult.isFailure) {
                        Toast.makeText(
                            activity,
                            "GCash app not installed on this device.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            15 -> {
                val clipboard =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The first argument to newPlainText is the clip's label and the second is the
                // text placed on the clipboard.
                clipboard.setPrimaryClip(
                    ClipData.newPlainText("Mouseclick GCash", "09000000000")
                )

                val gcashMessage =
                    if ("09000000000".contains("*")) {
                        "GCash number is masked. Send full number to enable exact copy."
                    } else {
                        "GCash number copied: 09000000000"
                    }
                Toast.makeText(activity, gcashMessage, Toast.LENGTH_LONG).show()
            }

            16 -> {
                // Every save step runs inside runCatching, so a null bitmap, a refused insert, a
                // missing stream or any thrown exception all end in the failure toast.
                val saveResult = runCatching {
                    // decodeResource returns null when the resource cannot be decoded as a bitmap,
                    // for example a vector drawable, and the elvis turns that into a failure.
                    val bitmap = BitmapFactory.decodeResource(
                        activity.resources,
                        R.drawable.ic_gcash_qr
                    )
                        ?: throw IllegalStateException("QR image not found")

                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, "mouseclick_gcash_qr.png")
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                        // On Android 10 (Q) and later, the row gets a folder under Pictures and is
                        // marked pending, which hides it from other apps until the write finishes.
                        // Older versions set neither column.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            put(
                                MediaStore.MediaColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_PICTURES + "/Mouseclick"
                            )
                            put(MediaStore.MediaColumns.IS_PENDING, 1)
                        }
                    }

                    // insert returns null when the provider refuses to create the row, which
                    // counts as a failure.
                    val imageUri = activity.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    ) ?: throw IllegalStateException("Cannot create image")

                    // use closes the stream even if compress throws. The elvis fires only when
                    // openOutputStream returns null, since otherwise use yields compress's Boolean
                    // result. PNG is lossless, so the quality of 100 has no effect.
                    activity.contentResolver.openOutputStream(imageUri)?.use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    } ?: throw IllegalStateException("Cannot write image")

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // Clearing values before putting IS_PENDING 0 makes the update change only
                        // that column, which publishes the finished image.
                        values.clear()
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        activity.contentResolver.update(imageUri, values, null, null)
                    }
                }

                // isSuccess and isFailure are mutually exclusive, so exactly one of the two toasts
                // appears.
                if (saveResult.isSuccess) {
                    Toast.makeText(
                        activity,
                        "QR saved to Pictures/Mouseclick.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                if (saveResult.isFailure) {
                    Toast.makeText(
                        activity,
                        "Unable to save QR on this device.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Show live channels in single view.
            else -> activity.applyViewMode(ChannelCategory.LIVE, ViewMode.SINGLE)
        }
    }
}
