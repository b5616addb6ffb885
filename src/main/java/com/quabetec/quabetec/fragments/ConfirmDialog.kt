/*
 * Shows a dialog with a message and two buttons, where confirm runs onConfirm and cancel runs
 * onCancel. Each button runs its callback and then dismisses the dialog.
 */
package com.quabetec.quabetec.fragments

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quabetec.quabetec.R

class ConfirmDialog(context: Context, message: String?, private val onConfirm: () -> Unit, private val onCancel:  () -> Unit) :
    Dialog(context) {

    init {
        setContentView(R.layout.dialog_confirm)
        // Back presses and outside taps cannot close the dialog, so it closes without a callback
        // only if it is dismissed from code.
        setCancelable(false)
        findViewById<TextView>(R.id.message).text = message
        val buttonConfirm = findViewById<MaterialButton>(R.id.button_confirm)
        val buttonCancel = findViewById<MaterialButton>(R.id.button_cancel)

        buttonConfirm.setOnClickListener {
            onConfirm()
            dismiss()
        }

        buttonCancel.setOnClickListener {
            onCancel()
            dismiss()
        }
    }
}
