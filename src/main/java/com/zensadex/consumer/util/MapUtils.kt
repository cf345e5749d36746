/*
 * Helpers for a Google map: one builds a driving-directions intent for a point, and the other
 * places a marker whose icon depends on the entry method. The marker helper also draws four hollow
 * rings around the point and then opens the marker's info window, all on the given map as one
 * step.
 */
package com.zensadex.consumer.util

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zensadex.consumer.R
import com.zensadex.consumer.model.EntryMethod

fun GoogleMap.getExternalNavigationIntent(latLng: LatLng): Intent {
    // The receiver map is never read, and only the destination and driving mode go into the URL.
    // The caller must start the returned intent.
    val navigationUrl = "https://www.google.com/maps/dir/?api=1&destination=${latLng.latitude},${latLng.longitude}&travelmode=driving"
    return Intent(Intent.ACTION_VIEW, Uri.parse(navigationUrl))
}

fun GoogleMap.addZensaDexPerkMarker(perk: EntryMethod, at: LatLng) {
    val markerOptions = MarkerOptions().position(at)
    // Because when is used here as an expression, a new EntryMethod value will not compile until
    // it is given an icon here.
    val iconResId = when (perk) {
        EntryMethod.ENTRANCE -> R.drawable.entrance_marker
        EntryMethod.UBER -> R.drawable.uber_marker
        EntryMethod.PARKING -> R.drawable.parking_marker
    }
    val markerIcon = BitmapDescriptorFactory.fromResource(iconResId)
    val marker = addMarker(markerOptions.icon(markerIcon))
    addAccuracyCircles(at)
    marker.showInfoWindow()
}

private fun GoogleMap.addAccuracyCircles(coords: LatLng) {
    // The rings have radii of 4, 10, 16 and 24 metres. Their alpha (150, 75, 50, 25) and stroke
    // width (3, 3, 2, 1) fall going outward, and a fill of 0 leaves each ring hollow.
    val innerCircle = CircleOptions()
        .center(coords)
        .radius(4.0)
        .strokeWidth(3f)
        .strokeColor(Color.argb(150, 80, 109, 223))
        .fillColor(0)

    val middleCircle = CircleOptions()
        .center(coords)
        .radius(10.0)
        .strokeWidth(3f)
        .strokeColor(Color.argb(75, 80, 109, 223))
        .fillColor(0)

    val outerCircle1 = CircleOptions()
        .center(coords)
        .radius(16.0)
        .strokeWidth(2f)
        .strokeColor(Color.argb(50, 80, 109, 223))
        .fillColor(0)

    val outerCircle2 = CircleOptions()
        .center(coords)
        .radius(24.0)
        .strokeWidth(1f)
        .strokeColor(Color.argb(25, 80, 109, 223))
        .fillColor(0)

    addCircle(innerCircle)
    addCircle(middleCircle)
    addCircle(outerCircle1)
    addCircle(outerCircle2)
}
