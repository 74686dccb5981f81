/*
 * Builds, shows and returns a "Please wait..." dialog that cannot be cancelled, so back presses
 * leave it up and every caller must dismiss the returned dialog itself.
 */
package com.e.naseebgames.Utilty

import android.app.ProgressDialog
import android.content.Context

/** The progress spinner that screens show while a server call runs; each caller dismisses it. */
object Progressbar {
    @JvmStatic
    fun progressDialog(context: Context): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setMessage("Please wait...")
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }
}
