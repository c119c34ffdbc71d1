/*
 * Shows a confirmation dialog whose positive button runs a callback and whose Cancel button only
 * closes it. The Fragment version passes everything to the Context version through its host
 * activity.
 */
package `in`.nortavan.utils

import android.app.AlertDialog
import android.content.Context
import androidx.fragment.app.Fragment

fun Fragment.showAlert(message: String?,
                       title: String? = null,
                       cancelable: Boolean = false,
                       positiveButtonText: String = "Yes",
                       positiveClickHandler: () -> Unit): AlertDialog.Builder? {
    // Returns null without showing anything when the fragment has no activity.
    return activity?.let {
        it.showAlert(
            message = message,
            title = title,
            cancelable = cancelable,
            positiveButtonText = positiveButtonText,
            positiveClickhandler = positiveClickHandler
        )
    }
}

fun Context.showAlert(message: String?,
                      title: String? = null,
                      cancelable: Boolean = false,
                      positiveButtonText: String = "Yes",
                      positiveClickhandler: () -> Unit): AlertDialog.Builder
{
    val builder = AlertDialog.Builder(this)
    // Title and message are set only when non-null.
    title?.apply {
        builder.setTitle(title)
    }
    message?.apply {
        builder.setMessage(message)
    }
    builder.setPositiveButton(positiveButtonText) { _, _ ->
        positiveClickhandler()
    }
    builder.setNegativeButton("Cancel") { _, _ -> }
    builder.setCancelable(cancelable)
    // The dialog is already showing when the builder is returned.
    builder.show()

    return builder
}
