package com.cydavo.car.ui

import android.Manifest.permission.*
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import android.media.*
import android.net.Uri
import android.os.Bundle
import android.provider.AlarmClock.*
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.cydavo.car.model.LatLng
import com.cydavo.car.room.entries.Parking
import com.cydavo.car.ui.fragments.MainFragment
import com.cydavo.car.ui.fragments.ParkingHistoryFragment
import com.cydavo.car.viewmodel.ParkingViewModel
import java.io.FileOutputStream

class MainActivity : FragmentActivity(), MainFragment.ParkingListener, ParkingHistoryFragment.RecordingPlayListner {
    private lateinit var parkingViewModel: ParkingViewModel
    private var recorder: MediaRecorder? = null
    private var audioPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        parkingViewModel = ViewModelProvider(this, factory)[ParkingViewModel::class.java]
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commit()
            intent.getSerializableExtra("latLng")?.let { showOnMap(it as LatLng) }
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, 0).show()

    private fun granted(permission: String) = (checkSelfPermission(permission) == PERMISSION_GRANTED)
        .also { if (!it) requestPermissions(arrayOf(permission), 0) }

    private fun view(uri: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))

    private fun withSpot(job: (LatLng) -> Unit) = parkingViewModel.savedLocation?.let(job) ?: toast("No parking saved")

    private fun showOnMap(spot: LatLng) = view("geo:$spot?q=$spot")

    override fun shareLocation() = withSpot {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://maps.google.com/?q=$it")
        startActivity(Intent.createChooser(send, null))
    }

    override fun saveParking() {
        if (!granted(ACCESS_FINE_LOCATION)) return
        val manager = getSystemService(LOCATION_SERVICE) as android.location.LocationManager
        val location = manager.getLastKnownLocation("gps") ?: manager.getLastKnownLocation("network")
            ?: return toast("No location known")
        parkingViewModel.saveLocation(LatLng(location.latitude, location.longitude))
    }

    override fun findSavedParking() = withSpot(::showOnMap)

    override fun takeAndSavePhoto() = startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val photo = data?.extras?.get("data") as? Bitmap ?: return
        val path = "$filesDir/${System.currentTimeMillis()}.jpg"
        FileOutputStream(path).use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        parkingViewModel.dao.attach(path, null)
    }

    override fun setTime() = TimePickerDialog(this, { _, hour, minute ->
        startActivity(Intent(ACTION_SET_ALARM).putExtra(EXTRA_HOUR, hour).putExtra(EXTRA_MINUTES, minute)
            .putExtra(EXTRA_MESSAGE, "Back to the car"))
    }, 12, 0, true).show()

    override fun unParkCar() = parkingViewModel.saveLocationWithoutHistory(null)

    override fun findTheWay() = withSpot { view("https://www.google.com/maps/dir/?api=1&destination=$it") }

    override fun openParkingHistory() {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, ParkingHistoryFragment())
            .addToBackStack(null).commit()
    }

    override fun recordAudioNote() {
        if (!granted(RECORD_AUDIO)) return
        recorder?.run {
            stop()
            release()
            recorder = null
            parkingViewModel.dao.attach(null, audioPath)
            return toast("Audio note saved")
        }
        audioPath = "$filesDir/${System.currentTimeMillis()}.3gp"
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(audioPath)
            prepare()
            start()
        }
        toast("Recording audio note")
    }

    override fun playRecording(parking: Parking) = MediaPlayer().run {
        setDataSource(parking.audio)
        setOnCompletionListener { release() }
        prepare()
        start()
    }

    companion object {
        /** Opens the app on [latLng], shown in the maps app. */
        fun start(context: Context, latLng: LatLng) =
            context.startActivity(Intent(context, MainActivity::class.java).putExtra("latLng", latLng))
    }
}

/** Shows the photo of a history entry over the whole screen. */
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
