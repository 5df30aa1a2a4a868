// Stand-in for the Google Maps SDK, which can't be had here: no map is drawn.
package com.google.android.gms.maps.model;

/** A marker icon; here only the hue of a default marker is kept. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
