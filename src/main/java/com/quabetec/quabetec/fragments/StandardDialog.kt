/*
 * Shows a dialog that back presses and outside taps cannot close, with a message and a single OK
 * button. OK runs onOkClick when one was given and then dismisses the dialog.
 */
package com.quabetec.quabetec.fragments

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quabetec.quabetec.R

class StandardDialog(context: Context, message: String?, private val onOkClick: (() -> Unit)?) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_standard)
        setCancelable(false)
        findViewById<TextView>(R.id.message).text = message
        findViewById<MaterialButton>(R.id.button_ok).setOnClickListener {
            onOkClick?.invoke()
            dismiss()
        }
    }
}
