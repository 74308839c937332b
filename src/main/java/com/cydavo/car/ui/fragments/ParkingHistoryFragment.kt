/*
 * Lists past parkings in a RecyclerView and sends each row action back to ParkingViewModel or on
 * to other screens. onViewCreated builds the adapter, gets the view model with base as owner,
 * observes the parkings list and the saved-parking flag, and loads a banner ad. The adapter
 * reports clicks through OnItemClickListener. Choosing a row passes its coordinates to the view
 * model, and favourite and delete actions go there too. Image and map clicks go to
 * FullScreenImageViewer.start and MainActivity.start, and audio notes go to the host's
 * RecordingPlayListner.
 */
package com.cydavo.car.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.currencyc.app.base.BaseFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentParkingHistoryBinding
import com.cydavo.car.model.LatLng
import com.cydavo.car.room.entries.Parking
import com.cydavo.car.ui.FullScreenImageViewer
import com.cydavo.car.ui.MainActivity
import com.cydavo.car.ui.adapter.ParkingHistoryAdapter
import com.cydavo.car.viewmodel.ParkingViewModel

class ParkingHistoryFragment : BaseFragment(), ParkingHistoryAdapter.OnItemClickListener {
    var adapter: ParkingHistoryAdapter? = null
    lateinit var binding: FragmentParkingHistoryBinding
    var parkingViewModel: ParkingViewModel? = null
    /**
     * Stays null when the host does not implement RecordingPlayListner; audio-note taps then do
     * nothing.
     */
    var listener: RecordingPlayListner? = null

    interface RecordingPlayListner {
        fun playRecording(parking: Parking)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_parking_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentParkingHistoryBinding.bind(view)
        // The adapter is created before the observers below, so the first list or flag that
        // arrives already has an adapter to go to.
        setUpRecyclerView()
        // If base is null, the view model stays null and neither observer is registered.
        base?.let {
            parkingViewModel = ViewModelProvider(it)[ParkingViewModel::class.java]
            observeParkingHistory()
        }
        loadBanner()
        // The adapter gets the view model's savedLocation while a parking is saved and null
        // otherwise, so it always holds the current saved location or none.
        parkingViewModel?.isParkingSaved?.observe(viewLifecycleOwner) {
            if (it) {
                adapter?.setSavedLocation(parkingViewModel?.savedLocation)
            } else {
                adapter?.setSavedLocation(null)
            }
        }
    }

    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()
        binding.adView.loadAd(adRequest)
        // An empty AdListener overrides no callbacks, so ad load results are ignored.
        binding.adView.adListener = object : AdListener() {}
    }
    private fun observeParkingHistory() {
        // Each new list first switches the empty-state view. It then goes to the adapter after a
        // null, so every update starts from an empty list.
        parkingViewModel?.parkings?.observe(viewLifecycleOwner) {
            isEmptyList(it)
            adapter?.submitList(null)
            adapter?.submitList(it)
        }
    }

    private fun isEmptyList(list: List<Parking>?) {
        // A null list and an empty list both show llEmpty.
        if (list.isNullOrEmpty()) {
            binding.llEmpty.visibility = VISIBLE
        } else {
            binding.llEmpty.visibility = GONE
        }
    }

    private fun setUpRecyclerView() {
        // base!! throws NullPointerException if base is null when the view is created.
        adapter = ParkingHistoryAdapter(base!!, this)
        val mLayoutManager = LinearLayoutManager(base)
        binding.rView.layoutManager = mLayoutManager
        // Fixed size lets RecyclerView skip measuring itself again when items change. The next
        // call asks parent views not to take over touch events.
        binding.rView.setHasFixedSize(true)
        binding.rView.requestDisallowInterceptTouchEvent(true)
        binding.rView.adapter = adapter

    }


    /**
     * Rows with no parking or no coordinates are ignored. Otherwise the coordinates go to
     * saveLocationWithoutHistory and every row is redrawn.
     */
    override fun OnItemClicked(parking: Parking?) {
        if (parking != null) {
            parking.coordinates?.let {
                parkingViewModel?.saveLocationWithoutHistory(it)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun OnFavStatusChanged(id: Long, fav: Boolean) {
        parkingViewModel?.setFavStatus(id, fav)
    }

    override fun onImageClicked(parking: Parking) {
        base?.let {
            FullScreenImageViewer.start(it, parking)
        }
    }

    override fun onMapClicked(latLng: LatLng) {
        base?.let {
            MainActivity.start(it, latLng)
        }
    }

    override fun onItemDelete(parking: Parking?) {
        confirmDelete(parking)
    }

    /**
     * Deletion happens only on Okay, and the dialog is dismissed before the view model is called.
     * A null parking just closes it. Cancel, or dismissing the cancelable sheet, deletes nothing.
     * base!! throws if base is null.
     */
    fun confirmDelete(parking: Parking?) {
        val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(base!!)
            .setTitle("Delete?")
            .setMessage("Delete Selected Item?")
            .setCancelable(true)
            .setPositiveButton(
                "Okay", R.drawable.ic_done
            ) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                parking?.let {
                    parkingViewModel?.deleteParking(it)
                }
            }
            .setNegativeButton(
                "Cancel", R.drawable.ic_close
            ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
            .build()

        // Show Dialog
        mBottomSheetDialog.show()
    }


    /**
     * Forwards only when both the parking and the host listener are non-null.
     */
    override fun onPlayAudioNote(parking: Parking?) {
        parking?.let {
            listener?.playRecording(parking)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unlike the hard cast in MainFragment, this safe cast gives null instead of an exception
        // when the host does not implement the interface.
        listener = context as? RecordingPlayListner
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        listener = activity as? RecordingPlayListner
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
    }
}
