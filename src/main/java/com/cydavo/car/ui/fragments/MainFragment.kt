/*
 * Shows the main parking screen and passes each button tap to the host's ParkingListener; it does
 * no parking work itself. onAttach takes the listener from the host and onDetach clears it.
 * onViewCreated binds the layout, wires the taps and gets ParkingViewModel through
 * ViewModelProvider with base as owner. The view model's isParkingSaved value drives
 * setButtonsState, which shows the photo, time, way-finding and unpark buttons and the top bar
 * only while a parking is saved. The binding is only set in onViewCreated, so setButtonsState must
 * not run before that.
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
import com.currencyc.app.base.BaseFragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentMainBinding
import com.cydavo.car.viewmodel.ParkingViewModel

/**
 * Keys under which newInstance stores its two strings in the arguments bundle and onCreate reads
 * them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MainFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MainFragment : BaseFragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    lateinit var binding: FragmentMainBinding
    /**
     * Null until onViewCreated, and it stays null if base is null at that point; then the
     * saved-state observer is never registered.
     */
    var parkingViewModel: ParkingViewModel? = null
    /**
     * Set in onAttach and cleared in onDetach; every click handler uses a safe call, so taps after
     * detach do nothing.
     */
    var parkingListener: ParkingListener? = null
    var topBar : View? = null

    /**
     * The host implements this and does the actual work for each button.
     */
    interface ParkingListener {
        fun shareLocation()
        fun saveParking()
        fun findSavedParking()
        fun takeAndSavePhoto()
        fun setTime()
        fun unParkCar()
        fun findTheWay()
        fun openParkingHistory()
        fun recordAudioNote()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are kept when the fragment is recreated, so both fields are restored here each
        // time; they stay null when no arguments were set.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentMainBinding.bind(view)
        base?.let { parkingViewModel = ViewModelProvider(it)[ParkingViewModel::class.java] }
        setListeners()
        // Null values are skipped, so the buttons keep their layout visibility until true or false
        // arrives. LiveData only delivers once the view lifecycle is started, which is after
        // topBar is looked up below.
        parkingViewModel?.isParkingSaved?.observe(viewLifecycleOwner) {
            it?.let {
                setButtonsState(it)
            }
        }
        // Looked up by id instead of through the binding; if the layout has no btnShare, no
        // listener is attached.
        view.findViewById<View>(R.id.btnShare)?.setOnClickListener {
            parkingListener?.shareLocation()
        }
        topBar = view.findViewById<View>(R.id.top_bar)
    }

    private fun setListeners() {
        binding.tvSave.setOnClickListener {
            parkingListener?.saveParking()
        }
        binding.tvFind.setOnClickListener {
            parkingListener?.findSavedParking()
        }
        binding.btnPhoto.setOnClickListener {
            parkingListener?.takeAndSavePhoto()
        }
        binding.btnSetTime.setOnClickListener {
            parkingListener?.setTime()
        }
        binding.btnUnpark.setOnClickListener {
            parkingListener?.unParkCar()
        }
        binding.btnFindTheWay.setOnClickListener {
            parkingListener?.findTheWay()
        }
        binding.btnParkHistory.setOnClickListener {
            parkingListener?.openParkingHistory()
        }
        binding.btnRecord.setOnClickListener {
            parkingListener?.recordAudioNote()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ParkingListener makes this cast throw ClassCastException.
        // It runs after super.onAttach, so its value replaces any value set by the Activity
        // overload.
        parkingListener = context as ParkingListener
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Casts base instead of the activity argument, so the same ClassCastException applies if
        // base does not implement ParkingListener.
        parkingListener = base as ParkingListener
    }

    override fun onDetach() {
        super.onDetach()
        parkingListener = null
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * true shows the four buttons that need a saved parking, plus the top bar; false removes them
     * from the layout with GONE. Save, find, history, record and share are never changed here.
     */
    fun setButtonsState(parked: Boolean) {
        if (parked) {
            binding.btnPhoto.visibility = VISIBLE
            binding.btnSetTime.visibility = VISIBLE
            binding.btnFindTheWay.visibility = VISIBLE
            binding.btnUnpark.visibility = VISIBLE
            topBar?.visibility = VISIBLE
        } else {
            binding.btnPhoto.visibility = GONE
            binding.btnSetTime.visibility = GONE
            binding.btnFindTheWay.visibility = GONE
            binding.btnUnpark.visibility = GONE
            topBar?.visibility = GONE
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MainFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String): MainFragment {
            // The strings go into an arguments bundle instead of fields, so onCreate can read them
            // back after the system recreates the fragment.
            val fragment = MainFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
