package com.symetia.ceibaii.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.entity.AlarmEntity;

import java.util.Map;

/**
 * The map tab on Google Maps: one marker for each vehicle whose alarm was chosen, kept in the
 * application's Google marker map under the vehicle id.
 */
public class FragmentGoogleMap extends Fragment {
    private static final String TAG = "FragmentGoogleMap";

    private GoogleMap mGoogleMap;
    /** An alarm set before the view exists; its marker is put when the view is made. */
    private AlarmEntity mPendingAlarm;

    public static FragmentGoogleMap newInstance() {
        FragmentGoogleMap fragment = new FragmentGoogleMap();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView mapView = new MapView(getActivity());
        mGoogleMap = mapView.getMap();
        // Markers of an earlier view are put on this one.
        for (Map.Entry<String, Marker> entry : CeibaiiApplication.getInstance().getGoogleMap().entrySet()) {
            entry.setValue(mGoogleMap.addMarker(new MarkerOptions().position(entry.getValue().getPosition())
                    .title(entry.getValue().getTitle())));
        }
        if (mPendingAlarm != null) {
            setAlarmPointer(mPendingAlarm);
            mPendingAlarm = null;
        }
        return mapView;
    }

    /**
     * Puts the alarm's vehicle at its last position, in place of its earlier marker.
     */
    public void setAlarmPointer(AlarmEntity alarm) {
        if (mGoogleMap == null) {
            mPendingAlarm = alarm;
            return;
        }
        Map<String, Marker> markers = CeibaiiApplication.getInstance().getGoogleMap();
        Marker old = markers.get(alarm.getDevId());
        if (old != null) {
            old.remove();
        }
        markers.put(alarm.getDevId(), mGoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(alarm.getLat(), alarm.getLng())).title(alarm.getDevName())));
    }
}
