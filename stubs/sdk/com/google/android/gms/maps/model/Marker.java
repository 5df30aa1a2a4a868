// Stand-in for the Google Maps SDK, which can't be had here: no map is drawn.
package com.google.android.gms.maps.model;

/** Made by GoogleMap.addMarker, which supplies the info-window behaviour. */
public class Marker {
    private final String id;
    private final MarkerOptions options;

    protected Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** Asks the map's InfoWindowAdapter for a fresh window and shows it. */
    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
