// Stand-in for the ShowHidePasswordEditText library (com.scottyab.showhidepasswordedittext), which is
// not served here: an EditText whose text is hidden as a password.
package com.scottyab.showhidepasswordedittext

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText

class ShowHidePasswordEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    init {
        // The text always stays hidden; the library's show/hide toggle is missing.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
}
