/*
 * A Room row for one parking; id 0 lets Room assign the key, and coordinates flatten into latitude
 * and longitude columns.
 */
package com.cydavo.car.room.entries

import androidx.room.*
import com.cydavo.car.model.LatLng

@Entity
data class Parking(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @Embedded val coordinates: LatLng?,
    val time: Long = System.currentTimeMillis(),
    val fav: Boolean = false,
    val photo: String? = null,
    val audio: String? = null
)
