/*
 * Builds the settings screen from its layout and binds each control directly to the
 * SharedPreferencesUtil instance. The checkbox and the minutes field are filled from the saved
 * values, and every change is written back at once. The logout button passes control to the
 * hosting MainActivity. The fragment keeps no settings state of its own, so the saved preferences
 * are the single source of truth, and SharedPreferencesUtil.initSharedPreference() must have run
 * before this view is created.
 */
package com.symetia.ceibaii.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaiilite.R;

/**
 * The settings tab: auto-close of live video and its minutes, and logout.
 */
public class FragmentOptionSetting extends Fragment {
    private static final String TAG = "FragmentOptionSetting";

    /**
     * Takes no arguments; the empty Bundle only makes getArguments() non-null.
     */
    public static FragmentOptionSetting newInstance() {
        FragmentOptionSetting fragment = new FragmentOptionSetting();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_option_setting, container, false);
        // getInstance() returns null until initSharedPreference() has run, so every call below
        // depends on that earlier setup.
        final SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();

        CheckBox closeVideo = (CheckBox) v.findViewById(R.id.setting_close_video);
        // The saved state is set before the listener is attached, so loading it does not trigger a
        // write back.
        closeVideo.setChecked(preferences.isCloseVideo());
        closeVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setCloseVideo(isChecked);
            }
        });

        EditText closeVideoTime = (EditText) v.findViewById(R.id.setting_close_video_time);
        // Shows 5 when nothing was saved; filling the text before addTextChangedListener keeps
        // this fill from being saved again.
        closeVideoTime.setText(String.valueOf(preferences.getCloseVideoTime()));
        closeVideoTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only whole minutes from 1 up are kept.
                try {
                    // Example: "12" is saved as 12; "0" or "-3" parse but fail the check below; ""
                    // or "1a" throw NumberFormatException and leave the saved value.
                    int minutes = Integer.parseInt(s.toString());
                    if (minutes > 0) {
                        preferences.setCloseVideoTime(minutes);
                    }
                } catch (NumberFormatException e) {
                    // An empty or partial entry keeps the saved value.
                }
            }
        });

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on tap.
        v.findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).settingLogOut();
            }
        });
        return v;
    }
}
