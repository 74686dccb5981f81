/*
 * Gives the bid screen's dropdowns a dismiss listener that does nothing when a dropdown closes.
 */
package com.e.BulletMatka

import android.widget.AutoCompleteTextView

/**
 * Stateless singleton, so one shared instance can serve every dropdown it is set on.
 */
object EmptyDismissListener: AutoCompleteTextView.OnDismissListener {

    override fun onDismiss() {
        // Nothing to do when the dropdown closes.
    }
}
