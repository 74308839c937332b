package com.cydavo.car

import android.Manifest.permission.*
import android.app.AlertDialog
import android.content.DialogInterface.*
import android.content.Intent
import android.graphics.Bitmap.*
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.*
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cydavo.car.model.LatLng
import com.cydavo.car.ui.*
import com.cydavo.car.viewmodel.ParkingViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowMediaPlayer.*
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import org.robolectric.shadows.util.DataSource.toDataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = buildActivity(MainActivity::class.java).setup().get()
    private val model = ViewModelProvider(activity)[ParkingViewModel::class.java]
    private val unparked = "Save parking, Find parking, History, Audio note"

    /** The words that a view, the screen unless given, shows in layout order. */
    private fun shown(view: View = activity.findViewById(android.R.id.content)!!): String = when {
        !view.isShown -> ""
        view is ViewGroup -> (0 until view.childCount).map { shown(view.getChildAt(it)) }.filter { it > "" }.joinToString(", ")
        else -> (view as? TextView)?.text?.toString() ?: ""
    }

    private fun click(id: Int, view: View = activity.window.decorView) {
        view.findViewById<View>(id)!!.performClick()
        shadowOf(getMainLooper()).idle()
    }

    private fun press(button: Int) = (getLatestDialog() as AlertDialog).getButton(button).performClick()

    private fun started() = shadowOf(activity).nextStartedActivity

    private fun entries() = model.parkings.apply { observeForever {} }.also { shadowOf(getMainLooper()).idle() }.value!!

    private fun park(location: Location? = Location("gps")) {
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION, RECORD_AUDIO)
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLastKnownLocation("gps", location)
        click(R.id.tvSave)
    }

    private fun history(): View {
        model.saveLocation(LatLng(1.0, 0.0))
        model.saveLocation(LatLng(3.0, 0.0))
        model.dao.attach("${activity.filesDir}/photo", "/note")
        click(R.id.btnParkHistory)
        return activity.findViewById<RecyclerView>(R.id.rView)!!.getChildAt(0)
    }

    /** Also the start here: `mvn -q test -Dtest=MainActivityTest#start` prints what the main screen shows. */
    @Test
    fun start() = assertEquals(unparked, shown().also(::println))

    @Test
    fun saveParkingShowsTheParkedControls() {
        park()
        assertEquals("Share, Save parking, Find parking, Photo, Set time, Unpark, Find the way, History, Audio note", shown())
    }

    @Test
    fun withoutLocationOrSpotAMessageShows() {
        park(null)
        assertEquals("No location known", getTextOfLatestToast())
        click(R.id.tvFind)
        assertEquals("No parking saved", getTextOfLatestToast())
    }

    @Test
    fun unparkKeepsTheHistory() {
        park()
        click(R.id.btnUnpark)
        assertEquals(unparked, shown())
        assertEquals(1, entries().size)
    }

    @Test
    fun findParkingFindTheWayAndShareGiveTheSpot() {
        park()
        click(R.id.tvFind)
        assertEquals("geo:0.0,0.0?q=0.0,0.0", started().dataString)
        click(R.id.btnFindTheWay)
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=0.0,0.0", started().dataString)
        click(R.id.btnShare)
        assertEquals("https://maps.google.com/?q=0.0,0.0", started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun photoAndAudioNoteGoToTheNewestEntry() {
        park()
        park()
        click(R.id.btnPhoto)
        shadowOf(activity).receiveResult(started(), -1, Intent().putExtra("data", createBitmap(2, 2, Config.RGB_565)))
        click(R.id.btnRecord)
        click(R.id.btnRecord)
        assertTrue(File(entries()[0].photo!!).length() > 0 && entries()[0].audio!!.endsWith(".3gp"))
        assertEquals(null, entries()[1].photo)
    }

    @Test
    fun setTimeSetsAnAlarm() {
        click(R.id.btnSetTime)
        press(BUTTON_POSITIVE)
        assertEquals(12, started().getIntExtra("android.intent.extra.alarm.HOUR", 0))
    }

    @Test
    fun historyListsEntriesNewestFirstUntilBack() {
        click(R.id.btnParkHistory)
        assertEquals("No parking history yet", shown())
        activity.onBackPressed()
        history()
        assertTrue(shown().matches(Regex("Parked here: 3.0,0.0\n.+, Favourite, Photo, Map, Delete, Play, 1.0,0.0\n.+, Favourite, Map, Delete")))
    }

    @Test
    fun tappingAnEntryMakesItTheSavedSpot() {
        val row = history()
        model.saveLocationWithoutHistory(null)
        row.performClick()
        assertEquals(LatLng(3.0, 0.0), model.savedLocation)
        assertEquals(2, entries().size)
    }

    @Test
    fun favouriteIsStored() {
        click(R.id.cbFav, history())
        assertTrue(entries()[0].fav)
    }

    @Test
    fun deleteAsksFirst() {
        val row = history()
        click(R.id.btnDelete, row)
        press(BUTTON_NEGATIVE)
        click(R.id.btnDelete, row)
        press(BUTTON_POSITIVE)
        assertEquals(1, entries().size)
    }

    @Test
    fun photoShowsInTheViewer() {
        File(activity.filesDir, "photo").outputStream().use { createBitmap(2, 2, Config.RGB_565).compress(CompressFormat.PNG, 0, it) }
        click(R.id.btnPhoto, history())
        val viewer = buildActivity(FullScreenImageViewer::class.java, started()).setup().get()
        assertEquals(2, (viewer.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ImageView).drawable.intrinsicWidth)
    }

    @Test
    fun mapShowsTheEntrySpot() {
        click(R.id.btnMap, history())
        val main = buildActivity(MainActivity::class.java, started()).setup().get()
        assertEquals("geo:3.0,0.0?q=3.0,0.0", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun playPlaysTheAudioNote() {
        var player: android.media.MediaPlayer? = null
        setCreateListener { created, _ -> player = created }
        addMediaInfo(toDataSource("/note"), MediaInfo(1, 0))
        click(R.id.btnPlay, history())
        assertEquals(State.STARTED, shadowOf(player).state)
    }
}
