/*
 * Room access for parking rows: all streams the table newest first as LiveData, which refreshes
 * after each write.
 */
package com.cydavo.car.room

import androidx.lifecycle.LiveData
import androidx.room.*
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

    /**
     * ifnull keeps a column's old value when its argument is null, so attach(path, null) sets only
     * photo, always on the highest id.
     */
    @Query("UPDATE Parking SET photo = ifnull(:photo, photo), audio = ifnull(:audio, audio) WHERE id = (SELECT max(id) FROM Parking)")
    fun attach(photo: String?, audio: String?)
}

@Database(entities = [Parking::class], version = 1)
abstract class ParkingDatabase : RoomDatabase() {
    abstract fun parkingDao(): ParkingDao
}
