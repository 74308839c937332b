// Stand-in for the MaterialDialog library (not served) on the framework AlertDialog.
package com.shreyaspatil.MaterialDialog

import android.app.Activity
import android.app.AlertDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

/**
 * In this stub it is a framework AlertDialog with text buttons and icons, unlike the library,
 * which shows a bottom sheet.
 */
class BottomSheetMaterialDialog(activity: Activity) : DialogInterface {
    private val dialog = AlertDialog.Builder(activity).create()
    private val icons = IntArray(3)

    override fun dismiss() = dialog.dismiss()

    fun show() {
        dialog.show()
        for (i in 1..2) dialog.getButton(-i).setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0)
    }

    class Builder(activity: Activity) {
        private val built = BottomSheetMaterialDialog(activity)

        fun setTitle(title: String) = apply { built.dialog.setTitle(title) }

        fun setMessage(message: String) = apply { built.dialog.setMessage(message) }

        fun setCancelable(cancelable: Boolean) = apply { built.dialog.setCancelable(cancelable) }

        fun setPositiveButton(name: String, icon: Int, listener: (DialogInterface, Int) -> Unit) = button(-1, name, icon, listener)

        fun setNegativeButton(name: String, icon: Int, listener: (DialogInterface, Int) -> Unit) = button(-2, name, icon, listener)

        private fun button(which: Int, name: String, icon: Int, listener: (DialogInterface, Int) -> Unit) = apply {
            built.icons[-which] = icon
            built.dialog.setButton(which, name) { _, _ -> listener(built, which) }
        }

        fun build() = built
    }
}
