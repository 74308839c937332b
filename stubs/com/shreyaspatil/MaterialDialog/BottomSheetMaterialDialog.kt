// Stand-in for the MaterialDialog library (not served) on the framework AlertDialog.
package com.shreyaspatil.MaterialDialog

import android.app.Activity
import android.app.AlertDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class BottomSheetMaterialDialog private constructor(private val dialog: AlertDialog) : DialogInterface {
    override fun dismiss() = dialog.dismiss()

    fun show() = dialog.show()

    class Builder(activity: Activity) {
        private val dialog = AlertDialog.Builder(activity).create()
        private val built = BottomSheetMaterialDialog(dialog)
        private val icons = IntArray(3)

        fun setTitle(title: String) = apply { dialog.setTitle(title) }

        fun setMessage(message: String) = apply { dialog.setMessage(message) }

        fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

        fun setPositiveButton(name: String, icon: Int, listener: (DialogInterface, Int) -> Unit) = button(-1, name, icon, listener)

        fun setNegativeButton(name: String, icon: Int, listener: (DialogInterface, Int) -> Unit) = button(-2, name, icon, listener)

        private fun button(which: Int, name: String, icon: Int, listener: (DialogInterface, Int) -> Unit) = apply {
            icons[-which] = icon
            dialog.setButton(which, name) { _, _ -> listener(built, which) }
        }

        fun build() = built.also {
            dialog.setOnShowListener { for (i in 1..2) dialog.getButton(-i).setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0) }
        }
    }
}
