// Stand-in for the Google Maps SDK, which can't be had here: no map is drawn.
package com.google.android.gms.maps.model;

public class Circle {
    private final String id;
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle. */
    protected Circle(String id, CircleOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }
}
