package com.quabetec.quabetec.utils

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quabetec.quabetec.R
import com.quabetec.quabetec.fragments.ConfirmDialog
import com.quabetec.quabetec.fragments.StandardDialog

class DialogUtil {
    companion object {

        @JvmStatic
        fun showStandardDialog(context: Context, message: String?, onClickMethod: (() -> Unit)?) =
            StandardDialog(context, message, onClickMethod).show()

        /**
         * Same dialog as above, with no callback when the button is tapped.
         */
        @JvmStatic
        fun showStandardDialog(context: Context, message: String?) =
            StandardDialog(context, message, null).show()


        /**
         * The onConfirm and onCancel callbacks are both required, so callers must handle either
         * outcome.
         */
        @JvmStatic
        fun showConfirmDialog(
            activity: AppCompatActivity,
            message: String?,
            onConfirm: () -> Unit,
            onCancel: () -> Unit
        ) =
            ConfirmDialog(activity, message, onConfirm, onCancel).show()

        /**
         * Will display a two-action alert dialog.
         * One action is the positive action with the buttonText string value.
         * The other action is the neutral "Close" button.
         * To achieve this it's recommended that the calling context has it's theme parent
         * to be `Theme.MaterialComponents.Light.Dialog.Alert`
         *
         * @param context The context where the dialog will display
         * @param title The title of the alert dialog
         * @param message The description message
         * @param buttonText The positive action text to display on the button
         * @param buttonListener The onClick listener for the positive action
         */
        @JvmStatic
        fun openMaterialAlertDialog(
            context: Context,
            title: String,
            message: String,
            buttonText: String,
            buttonListener: DialogInterface.OnClickListener?
        ) {
            // The neutral "Close" button has a null listener, so tapping it only dismisses the
            // dialog.
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, buttonListener)
                .setNeutralButton("Close", null)
                .show()
        }

        /**
         * Displays a dialog with one action "Okay" that simply provides information.
         * No need for a listener for this one since it's opening or functionality
         * And it returns back to the same place it was called
         *
         * @param context Context where the dialog will be shown
         * @param title Title of the dialog
         * @param message The content message of the dialog
         */
        @JvmStatic
        fun openMaterialInfoDialog(
            context: Context,
            title: String,
            message: String
        ) {
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.okay)) { d, _ ->
                    d.dismiss()
                }
                .create().let {
                    it.show()
                    // getButton returns the button only after show() has built the dialog, so the
                    // colour is applied after showing rather than on the builder.
                    it.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.light_blue_900))
                }
        }
    }
}
