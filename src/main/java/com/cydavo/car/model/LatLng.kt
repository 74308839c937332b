/*
 * A serializable coordinate pair whose toString gives "lat,lon", the form kept in preferences and
 * put into map URIs.
 */
package com.cydavo.car.model

data class LatLng(val latitude: Double, val longitude: Double) : java.io.Serializable {
    override fun toString() = "$latitude,$longitude"
}
