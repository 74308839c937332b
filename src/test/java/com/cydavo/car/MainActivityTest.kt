/*
 * Robolectric tests that drive MainActivity through its views and check the shown text, toasts,
 * started intents and database rows. shown flattens the text of visible TextViews in layout order
 * into "text; " pieces. click idles the main looper after each click so posted work and LiveData
 * updates finish. park grants permissions, fakes the last GPS fix and presses save. Each test gets
 * a fresh activity from the field initializers.
 */
package com.cydavo.car

import android.Manifest.permission.*
import android.app.AlertDialog
import android.content.Intent
import android.graphics.*
import android.location.*
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.TextView
import com.cydavo.car.model.LatLng
import com.cydavo.car.ui.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowMediaPlayer.*
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so the main fragment is
     * attached.
     */
    val activity = buildActivity(MainActivity::class.java).setup().get()
    val model = activity.parkingViewModel
    /**
     * The expected text of the main screen with no spot saved.
     */
    val unparked = "Save parking; Find parking; History; Audio note; "

    /**
     * A hidden view adds nothing, its children included; groups join their children depth first.
     */
    fun shown(view: View = activity.findViewById(android.R.id.content)!!): String = when {
        !view.isShown -> ""
        view is ViewGroup -> (0 until view.childCount).joinToString("") { shown(view.getChildAt(it)) }
        else -> (view as? TextView)?.text?.let { "$it; " } ?: ""
    }

    fun click(id: Int, view: View = activity.window.decorView) {
        view.findViewById<View>(id)!!.performClick()
        shadowOf(getMainLooper()).idle()
    }

    fun press(button: Int) = (getLatestDialog() as AlertDialog).getButton(button).performClick()

    fun row(index: Int = 0) = activity.findViewById<ViewGroup>(R.id.rView)!!.getChildAt(index)

    fun started() = shadowOf(activity).nextStartedActivity

    /**
     * observeForever makes the LiveData active so it queries, and idling lets the result arrive.
     */
    fun entries() = model.parkings.apply { observeForever {} }.also { shadowOf(getMainLooper()).idle() }.value!!

    /**
     * Location("") has latitude and longitude 0.0, hence the "0.0,0.0" strings below.
     */
    fun park(location: Location? = Location("")) {
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION, RECORD_AUDIO)
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLastKnownLocation("gps", location)
        click(R.id.tvSave)
    }

    @Test
    fun start() = assertEquals(unparked, shown().also(::println))

    @Test
    fun withoutLocationOrSpotAMessageShows() {
        park(null)
        assertEquals("No location known", getTextOfLatestToast())
        click(R.id.tvFind)
        assertEquals("No parking saved", getTextOfLatestToast())
    }

    @Test
    fun parkedSpotJobs() {
        park()
        assertEquals("Share; Save parking; Find parking; Photo; Set time; Unpark; Find the way; History; Audio note; ", shown())
        click(R.id.tvFind)
        assertEquals("geo:0.0,0.0?q=0.0,0.0", started().dataString)
        click(R.id.btnFindTheWay)
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=0.0,0.0", started().dataString)
        click(R.id.btnShare)
        assertEquals("https://maps.google.com/?q=0.0,0.0", started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        click(R.id.btnSetTime)
        // Accepts the picker's preset 12:00, so the alarm hour is 12.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(12, started().getIntExtra("android.intent.extra.alarm.HOUR", 0))
        click(R.id.btnUnpark)
        assertEquals(unparked, shown())
        // Unparking leaves the saved row in history.
        assertEquals(1, entries().size)
    }

    @Test
    fun photoAndAudioNoteJobs() {
        park()
        click(R.id.btnPhoto)
        // Result -1 is RESULT_OK; this 2x2 bitmap becomes the photo whose width is checked below.
        shadowOf(activity).receiveResult(started(), -1, Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565)))
        // The first click starts a recording and the second stops it and attaches the file.
        click(R.id.btnRecord)
        click(R.id.btnRecord)
        click(R.id.btnParkHistory)
        click(R.id.btnPhoto, row())
        assertEquals(2, BitmapFactory.decodeFile(started().getStringExtra("photo")).width)
        var player: android.media.MediaPlayer? = null
        // Captures the player made by playRecording; the media info lets the shadow player prepare
        // any source.
        setCreateListener { created, _ -> player = created }
        setMediaInfoProvider { MediaInfo(1, 0) }
        click(R.id.btnPlay, row())
        assertEquals(State.STARTED, shadowOf(player).state)
    }

    @Test
    fun historyJobs() {
        click(R.id.btnParkHistory)
        assertEquals("No parking history yet; ", shown())
        activity.onBackPressed()
        // Two rows result: 1.0,0.0 first, then 0.0,0.0, which is newest and so becomes row 0 with
        // the mark.
        model.saveLocation(LatLng(1.0, 0.0))
        park()
        click(R.id.btnParkHistory)
        assertTrue(shown().matches(Regex("Parked here: 0.0,0.0\n.+; Favourite; Map; Delete; 1.0,0.0\n.+; Favourite; Map; Delete; ")))
        click(R.id.cbFav, row())
        row(1).performClick()
        assertEquals(LatLng(1.0, 0.0), model.savedLocation)
        click(R.id.btnDelete, row())
        // The negative button keeps both rows, and row 0 stays a favourite.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(entries().size == 2 && entries()[0].fav)
        click(R.id.btnDelete, row())
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(1, entries().size)
        click(R.id.btnMap, row())
        // The map button starts MainActivity with the latLng extra; building that activity checks
        // that it opens the geo URI.
        assertEquals("geo:1.0,0.0?q=1.0,0.0", shadowOf(buildActivity(MainActivity::class.java, started()).setup().get()).nextStartedActivity.dataString)
    }
}
