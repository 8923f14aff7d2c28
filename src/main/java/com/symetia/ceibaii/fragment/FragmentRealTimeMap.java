/*
 * Shows vehicle markers on a Baidu MapView and keeps the application-wide marker map in step with
 * this map. When the view is built, every saved marker is redrawn on the new map and its entry is
 * replaced by the new Marker. setAlarmPointer() swaps a device's marker for one at the alarm's
 * position. A call made before the view exists is held and applied once onCreateView runs.
 */
package com.symetia.ceibaii.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.entity.AlarmEntity;

import java.util.Map;

/**
 * The map tab on the Baidu map, used instead of FragmentGoogleMap when the application's map flag
 * says so: markers are kept in the application's Baidu marker map under the vehicle id.
 */
public class FragmentRealTimeMap extends Fragment {
    private static final String TAG = "FragmentRealTimeMap";

    private BaiduMap mBaiduMap;
    /**
     * Holds only the latest alarm set before the map exists; an earlier pending one is
     * overwritten.
     */
    private AlarmEntity mPendingAlarm;

    public static FragmentRealTimeMap newInstance() {
        FragmentRealTimeMap fragment = new FragmentRealTimeMap();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView mapView = new MapView(getActivity());
        mBaiduMap = mapView.getMap();
        // A marker belongs to the map that drew it, so each entry is re-added here and swapped for
        // the new Marker; only the position and title carry over.
        for (Map.Entry<String, Marker> entry : CeibaiiApplication.getInstance().getBaiduMap().entrySet()) {
            entry.setValue(mBaiduMap.addOverlay(new MarkerOptions().position(entry.getValue().getPosition())
                    .title(entry.getValue().getTitle())));
        }
        if (mPendingAlarm != null) {
            setAlarmPointer(mPendingAlarm);
            mPendingAlarm = null;
        }
        return mapView;
    }

    public void setAlarmPointer(AlarmEntity alarm) {
        // mBaiduMap stays null until onCreateView has run.
        if (mBaiduMap == null) {
            mPendingAlarm = alarm;
            return;
        }
        Map<String, Marker> markers = CeibaiiApplication.getInstance().getBaiduMap();
        // Removing the previous marker first keeps one marker per device id on the map.
        Marker old = markers.get(alarm.getDevId());
        if (old != null) {
            old.remove();
        }
        markers.put(alarm.getDevId(), mBaiduMap.addOverlay(new MarkerOptions()
                .position(new LatLng(alarm.getLat(), alarm.getLng())).title(alarm.getDevName())));
    }
}
