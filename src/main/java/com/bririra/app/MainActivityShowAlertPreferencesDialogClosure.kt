/*
 * Dismisses the dialog held in the shared reference; invoking before a dialog is stored throws.
 */
package com.bririra.app

import androidx.appcompat.app.AlertDialog
import java.util.concurrent.atomic.AtomicReference

internal class MainActivityShowAlertPreferencesDialogClosure(private val dialogRef: AtomicReference<AlertDialog?>) : () -> Unit {
    override fun invoke() {
        dialogRef.get()!!.dismiss()
    }
}
