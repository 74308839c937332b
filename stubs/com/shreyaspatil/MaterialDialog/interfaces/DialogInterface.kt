// Stand-in for the MaterialDialog library (not served).
package com.shreyaspatil.MaterialDialog.interfaces

interface DialogInterface {
    fun dismiss()
}
