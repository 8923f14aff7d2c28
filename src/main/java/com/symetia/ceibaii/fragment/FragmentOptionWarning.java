/*
 * Lists the alarms held by the application object as one text row each, and on a tap asks the
 * parent FragmentOptions to show that alarm on its map. The argument picks either the urgent list
 * or the full list. The chosen list is copied when the view is built, so alarms that arrive later
 * appear only after the view is rebuilt. The copy also keeps row positions aligned with the
 * entries the click handler reads.
 */
package com.symetia.ceibaii.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaiilite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The warnings tab: the alarms received in this session, newest last; a tapped one is shown on
 * the map.
 */
public class FragmentOptionWarning extends Fragment {
    private static final String TAG = "FragmentOptionWarning";
    private static final String ARG_URGENT = "isUrgent";

    /**
     * isUrgent lists only the urgent alarms, otherwise all of them.
     */
    public static FragmentOptionWarning newInstance(boolean isUrgent) {
        FragmentOptionWarning fragment = new FragmentOptionWarning();
        Bundle args = new Bundle();
        args.putBoolean(ARG_URGENT, isUrgent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CeibaiiApplication myApp = CeibaiiApplication.getInstance();
        // The copy fixes the order and length the rows are built from, so position in onItemClick
        // indexes the same alarm.
        final List<AlarmEntity> alarms = new ArrayList<AlarmEntity>(getArguments().getBoolean(ARG_URGENT)
                ? myApp.getUrgentAlarmInfoList() : myApp.getAllAlarmInfoList());
        List<String> rows = new ArrayList<String>();
        for (AlarmEntity alarm : alarms) {
            // Each row is the warning_item string formatted with the device name and the alarm
            // time.
            rows.add(getString(R.string.warning_item, alarm.getDevName(), alarm.getTime()));
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // getParentFragment() is cast without a check, so this fragment must be a child of
        // FragmentOptions.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((FragmentOptions) getParentFragment()).switchToMap(alarms.get(position));
            }
        });
        return listView;
    }
}
