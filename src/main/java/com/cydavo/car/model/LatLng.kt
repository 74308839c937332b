package com.cydavo.car.model

import java.io.Serializable

data class LatLng(val latitude: Double, val longitude: Double) : Serializable {
    override fun toString() = "$latitude,$longitude"
}
