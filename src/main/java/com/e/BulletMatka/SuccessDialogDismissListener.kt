/*
 * Click listener holding one dialog and dismissing it on every click of the view.
 */
package com.e.BulletMatka

import android.app.Dialog
import android.view.View

class SuccessDialogDismissListener(dialog: Dialog) : View.OnClickListener {
    private val dialog: Dialog

    init {
        this.dialog = dialog
    }

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
