// Stand-in for the Pinview library (com.goodiebag.pinview), which is not served here: a row of four
// one-digit boxes, with only the members the app calls.
package com.goodiebag.pinview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Always four boxes: the AttributeSet only reaches LinearLayout, so a pinLength set in layout XML
 * is ignored here, unlike the library's Pinview, which reads that attribute (default 4).
 */
class Pinview(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface PinViewEventListener {
        fun onDataEntered(pinview: Pinview, fromUser: Boolean)
    }

    private var listener: PinViewEventListener? = null
    private var fromUser = true
    private val boxes = List(4) { EditText(context) }

    init {
        orientation = HORIZONTAL
        boxes.forEachIndexed { i, box ->
            box.filters = arrayOf(InputFilter.LengthFilter(1))
            box.inputType = InputType.TYPE_CLASS_NUMBER
            box.gravity = Gravity.CENTER
            addView(box, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            box.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (s.length == 1) {
                        if (i < boxes.size - 1) boxes[i + 1].requestFocus()
                        if (boxes.all { it.length() == 1 }) listener?.onDataEntered(this@Pinview, fromUser)
                    }
                }
            })
        }
    }

    /** The digits entered so far; setting it fills the boxes as typing would. */
    var value: String
        get() = boxes.joinToString("") { it.text }
        set(digits) {
            fromUser = false
            boxes.forEach { it.setText("") }
            boxes.forEachIndexed { i, box -> box.setText(digits.getOrNull(i)?.toString() ?: "") }
            fromUser = true
        }

    fun setTextColor(color: Int) = boxes.forEach { it.setTextColor(color) }

    fun setPinViewEventListener(listener: PinViewEventListener) {
        this.listener = listener
    }
}
