package com.symetia.ceibaii.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinning progress dialog with a message, which the user cannot cancel.
 */
public class FragmentProgressBarDialog extends DialogFragment {
    private static final String KEY_MESSAGE = "message";

    public FragmentProgressBarDialog() {
    }

    public FragmentProgressBarDialog(String message) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        setArguments(args);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getArguments() != null ? getArguments().getString(KEY_MESSAGE) : null);
        return dialog;
    }
}
