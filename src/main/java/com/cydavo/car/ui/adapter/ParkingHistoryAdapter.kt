/*
 * Binds Parking rows into item_parking views for the history list. ListAdapter diffs each
 * submitted list by id and by full equality, so only changed rows rebind. setSavedLocation redraws
 * every row so that the row matching the current spot gets its mark. Each bind sets the text and
 * favourite state, shows action buttons only when their data exists, and routes every click to the
 * listener.
 */
package com.cydavo.car.ui.adapter

import android.content.Context
import android.view.*
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.*
import com.cydavo.car.R
import com.cydavo.car.model.LatLng
import com.cydavo.car.room.entries.Parking
import java.util.Date

class ParkingHistoryAdapter(private val context: Context, private val listener: OnItemClickListener) :
    ListAdapter<Parking, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Parking>() {
        override fun areItemsTheSame(old: Parking, new: Parking) = old.id == new.id
        /**
         * Data-class equality means a changed fav, photo or audio counts as new content and
         * rebinds that row.
         */
        override fun areContentsTheSame(old: Parking, new: Parking) = old == new
    }) {
    private var savedLocation: LatLng? = null

    interface OnItemClickListener {
        fun OnItemClicked(parking: Parking?)
        fun OnFavStatusChanged(id: Long, fav: Boolean)
        fun onImageClicked(parking: Parking)
        fun onMapClicked(latLng: LatLng)
        fun onItemDelete(parking: Parking?)
        fun onPlayAudioNote(parking: Parking?)
    }

    fun setSavedLocation(latLng: LatLng?) {
        savedLocation = latLng
        // The mark can move between any two rows, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_parking, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = with(holder.itemView) {
        val parking = getItem(position)
        val place = parking.coordinates
        // LatLng equality needs both numbers to match exactly; null coordinates also match a null
        // savedLocation.
        val mark = if (place == savedLocation) "Parked here: " else ""
        // For example, "Parked here: 0.0,0.0" with the row's Date on the next line.
        findViewById<TextView>(R.id.tvPlace)!!.text = "$mark$place\n${Date(parking.time)}"
        findViewById<CheckBox>(R.id.cbFav)!!.isChecked = parking.fav
        // Hidden buttons use GONE, so they take no space and show no text.
        fun button(id: Int, shown: Boolean, onClick: () -> Unit) = findViewById<View>(id)!!.run {
            visibility = if (shown) View.VISIBLE else View.GONE
            setOnClickListener { onClick() }
        }
        // Passes the toggled value, so the listener gets the state to store, not the current one.
        button(R.id.cbFav, true) { listener.OnFavStatusChanged(parking.id, !parking.fav) }
        button(R.id.btnPhoto, parking.photo != null) { listener.onImageClicked(parking) }
        // The map button is visible only when place is non-null, so the assertion holds for its
        // clicks.
        button(R.id.btnMap, place != null) { listener.onMapClicked(place!!) }
        button(R.id.btnDelete, true) { listener.onItemDelete(parking) }
        button(R.id.btnPlay, parking.audio != null) { listener.onPlayAudioNote(parking) }
        // A click on the row itself hands the whole Parking to the listener.
        setOnClickListener { listener.OnItemClicked(parking) }
    }
}
