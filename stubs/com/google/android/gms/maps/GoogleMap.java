/*
 * Stand-in for Google Maps (see README): the markers of a MapView.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<Marker> markers = new ArrayList<Marker>();
    private final MapView view;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * Adds a marker; the map centres on it.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(marker[0]);
                view.invalidate();
            }
        });
        markers.add(marker[0]);
        view.invalidate();
        return marker[0];
    }
}
