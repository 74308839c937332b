package com.cydavo.car.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RoomDatabase
import com.cydavo.car.room.entries.Parking

@Dao
interface ParkingDao {
    @Query("SELECT * FROM Parking ORDER BY id DESC")
    fun all(): LiveData<List<Parking>>

    @Insert
    fun insert(parking: Parking)

    @Delete
    fun delete(parking: Parking)

    @Query("UPDATE Parking SET fav = :fav WHERE id = :id")
    fun setFav(id: Long, fav: Boolean)

    @Query("UPDATE Parking SET photo = ifnull(:photo, photo), audio = ifnull(:audio, audio) WHERE id = (SELECT max(id) FROM Parking)")
    fun attach(photo: String?, audio: String?)
}

@Database(entities = [Parking::class], version = 1, exportSchema = false)
abstract class ParkingDatabase : RoomDatabase() {
    abstract fun parkingDao(): ParkingDao
}
