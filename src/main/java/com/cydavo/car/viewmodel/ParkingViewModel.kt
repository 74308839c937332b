/*
 * Holds the current parking spot and the Room history. The spot is kept in shared preferences as
 * "lat,lon" text and mirrored in savedLocation and isParkingSaved. saveLocation adds a history row
 * and then sets the spot.
 */
package com.cydavo.car.viewmodel

import android.app.Application
import androidx.lifecycle.*
import androidx.room.Room
import com.cydavo.car.model.LatLng
import com.cydavo.car.room.ParkingDatabase
import com.cydavo.car.room.entries.Parking

class ParkingViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Main-thread queries plus an executor that runs each task in place make DAO calls and
     * LiveData refreshes synchronous on the caller's thread.
     */
    val dao = Room.databaseBuilder(app, ParkingDatabase::class.java, "parking")
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build().parkingDao()
    private val prefs = app.getSharedPreferences("parking", 0)
    val parkings = dao.all()
    /**
     * For example, "1.0,0.0" splits into 1.0 and 0.0.
     */
    var savedLocation = prefs.getString("spot", null)?.split(",")?.let { LatLng(it[0].toDouble(), it[1].toDouble()) }
    val isParkingSaved = MutableLiveData(savedLocation != null)

    fun saveLocationWithoutHistory(latLng: LatLng?) {
        savedLocation = latLng
        // A null string removes the key, so the next start reads no spot.
        prefs.edit().putString("spot", latLng?.toString()).apply()
        isParkingSaved.value = latLng != null
    }

    fun saveLocation(latLng: LatLng) {
        dao.insert(Parking(coordinates = latLng))
        saveLocationWithoutHistory(latLng)
    }

    fun setFavStatus(id: Long, fav: Boolean) = dao.setFav(id, fav)

    fun deleteParking(parking: Parking) = dao.delete(parking)
}
