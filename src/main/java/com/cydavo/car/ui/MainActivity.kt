/*
 * Hosts the main and history fragments and carries out their actions: saving the current location,
 * sharing, showing or routing to the saved spot through view intents, setting an alarm, taking a
 * photo and recording an audio note. The spot and the history live in ParkingViewModel. Photos and
 * recordings are written to timestamp-named files under filesDir, and their paths go through
 * attach onto the newest parking row. FullScreenImageViewer shows a row's photo from its file
 * path.
 */
package com.cydavo.car.ui

import android.Manifest.permission.*
import android.app.*
import android.content.*
import android.content.Intent.*
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.*
import android.media.*
import android.media.MediaRecorder.*
import android.os.Bundle
import android.provider.AlarmClock.*
import android.provider.MediaStore
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.cydavo.car.model.LatLng
import com.cydavo.car.room.entries.Parking
import com.cydavo.car.ui.fragments.*
import com.cydavo.car.viewmodel.ParkingViewModel

class MainActivity : FragmentActivity(), MainFragment.ParkingListener, ParkingHistoryFragment.RecordingPlayListner {
    lateinit var parkingViewModel: ParkingViewModel
    private var recorder: MediaRecorder? = null
    private var audioPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AndroidViewModelFactory hands the model the Application it needs for Room and
        // preferences; the model is scoped to this activity.
        parkingViewModel = ViewModelProvider(this, AndroidViewModelFactory(application))[ParkingViewModel::class.java]
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, so adding again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commit()
            intent.getSerializableExtra("latLng")?.let { showOnMap(it as LatLng) }
        }
    }

    /**
     * Duration 0 is Toast.LENGTH_SHORT.
     */
    private fun toast(text: String) = Toast.makeText(this, text, 0).show()

    /**
     * When the permission is missing this asks for it and returns false, so the caller gives up
     * and the user must tap again after granting.
     */
    private fun granted(permission: String) = (checkSelfPermission(permission) == PERMISSION_GRANTED)
        .also { if (!it) requestPermissions(arrayOf(permission), 0) }

    private fun view(uri: String) = startActivity(Intent(ACTION_VIEW, android.net.Uri.parse(uri)))

    /**
     * let(job) yields Unit, never null, so the toast shows only when no spot is saved.
     */
    private fun withSpot(job: (LatLng) -> Unit) = parkingViewModel.savedLocation?.let(job) ?: toast("No parking saved")

    /**
     * A spot of 1.0,2.0 gives "geo:1.0,2.0?q=1.0,2.0".
     */
    private fun showOnMap(spot: LatLng) = view("geo:$spot?q=$spot")

    override fun shareLocation() = withSpot {
        val send = Intent(ACTION_SEND).setType("text/plain").putExtra(EXTRA_TEXT, "https://maps.google.com/?q=$it")
        startActivity(createChooser(send, null))
    }

    override fun saveParking() {
        if (!granted(ACCESS_FINE_LOCATION)) return
        val manager = getSystemService(LOCATION_SERVICE) as android.location.LocationManager
        // The GPS fix is tried first and the network fix second; with neither, a toast shows and
        // nothing is saved.
        val location = manager.getLastKnownLocation("gps") ?: manager.getLastKnownLocation("network")
            ?: return toast("No location known")
        parkingViewModel.saveLocation(LatLng(location.latitude, location.longitude))
    }

    override fun findSavedParking() = withSpot(::showOnMap)

    override fun takeAndSavePhoto() = startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)

    /**
     * The camera returns a small preview Bitmap under the "data" extra; a missing result or extra
     * ends here, otherwise it is written as JPEG at quality 90.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val photo = data?.extras?.get("data") as? Bitmap ?: return
        val path = "$filesDir/${System.currentTimeMillis()}.jpg"
        java.io.FileOutputStream(path).use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        parkingViewModel.dao.attach(path, null)
    }

    /**
     * The picker opens at 12:00 in 24-hour mode; the chosen time goes to the alarm app with a
     * fixed message.
     */
    override fun setTime() = TimePickerDialog(this, { _, hour, minute ->
        startActivity(Intent(ACTION_SET_ALARM).putExtra(EXTRA_HOUR, hour).putExtra(EXTRA_MINUTES, minute)
            .putExtra(EXTRA_MESSAGE, "Back to the car"))
    }, 12, 0, true).show()

    /**
     * Clears only the current spot; history rows stay.
     */
    override fun unParkCar() = parkingViewModel.saveLocationWithoutHistory(null)

    override fun findTheWay() = withSpot { view("https://www.google.com/maps/dir/?api=1&destination=$it") }

    override fun openParkingHistory() {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, ParkingHistoryFragment())
            .addToBackStack(null).commit()
    }

    /**
     * Toggles recording: a live recorder is stopped, released and its file attached to the newest
     * row; otherwise a new recording starts.
     */
    override fun recordAudioNote() {
        if (!granted(RECORD_AUDIO)) return
        // The return inside run leaves recordAudioNote, so a stop never also starts a new
        // recording.
        recorder?.run {
            stop()
            release()
            recorder = null
            parkingViewModel.dao.attach(null, audioPath)
            return toast("Audio note saved")
        }
        // audioPath is a field because the later stop call attaches this same path.
        audioPath = "$filesDir/${System.currentTimeMillis()}.3gp"
        recorder = MediaRecorder().apply {
            setAudioSource(AudioSource.MIC)
            setOutputFormat(OutputFormat.THREE_GPP)
            setAudioEncoder(AudioEncoder.AMR_NB)
            setOutputFile(audioPath)
            prepare()
            start()
        }
        toast("Recording audio note")
    }

    /**
     * The audio file is prepared synchronously before playback starts.
     */
    override fun playRecording(parking: Parking) = MediaPlayer().run {
        setDataSource(parking.audio)
        prepare()
        start()
    }

    /**
     * The LatLng travels as a serializable extra that onCreate opens in a map app.
     */
    companion object {
        fun start(context: Context, latLng: LatLng) =
            context.startActivity(Intent(context, MainActivity::class.java).putExtra("latLng", latLng))
    }
}

/**
 * Shows the photo whose path is in the "photo" extra as a bare ImageView filling the activity.
 */
class FullScreenImageViewer : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(this).apply { setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("photo"))) })
    }

    companion object {
        fun start(context: Context, parking: Parking) =
            context.startActivity(Intent(context, FullScreenImageViewer::class.java).putExtra("photo", parking.photo))
    }
}
