/*
 * Exposes the hosting activity as base, null while the fragment is unattached.
 */
package com.currencyc.app.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    val base get() = activity
}
