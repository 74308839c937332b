/*
 * Each binding looks up its layout's child views by id once, at construction, and keeps them as
 * fields; bind only calls the constructor. Every lookup ends in a non-null assertion, so a layout
 * lacking any of these ids fails when it is bound rather than when the view is first used.
 */
package com.cydavo.car.databinding

import android.view.View
import com.cydavo.car.R

/**
 * The !! turns a missing id into an immediate NullPointerException.
 */
private fun View.find(id: Int) = findViewById<View>(id)!!

class FragmentMainBinding(root: View) {
    val tvSave = root.find(R.id.tvSave)
    val tvFind = root.find(R.id.tvFind)
    val btnPhoto = root.find(R.id.btnPhoto)
    val btnSetTime = root.find(R.id.btnSetTime)
    val btnUnpark = root.find(R.id.btnUnpark)
    val btnFindTheWay = root.find(R.id.btnFindTheWay)
    val btnParkHistory = root.find(R.id.btnParkHistory)
    val btnRecord = root.find(R.id.btnRecord)

    companion object {
        fun bind(view: View) = FragmentMainBinding(view)
    }
}

class FragmentParkingHistoryBinding(root: View) {
    val rView = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rView)!!
    val llEmpty = root.find(R.id.llEmpty)
    val adView = root.findViewById<com.google.android.gms.ads.AdView>(R.id.adView)!!

    companion object {
        fun bind(view: View) = FragmentParkingHistoryBinding(view)
    }
}
