package com.currencyc.app.base

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** [base] is the host activity while attached. */
open class BaseFragment : Fragment() {
    var base: FragmentActivity? = null

    override fun onAttach(context: Context) {
        base = context as FragmentActivity
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        base = null
    }
}
