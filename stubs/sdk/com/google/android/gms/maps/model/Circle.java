// Stand-in for the Google Maps SDK, which can't be had here: no map is drawn.
package com.google.android.gms.maps.model;

public class Circle {
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle. */
    protected Circle(CircleOptions options) {
        this.options = options;
    }

    public double getRadius() {
        return options.getRadius();
    }
}
