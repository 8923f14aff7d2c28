package com.symetia.ceibaii.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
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

    /**
     * The dialog is added at once: a dismiss from the server SDK's thread may come before the
     * main thread would run the transaction, and needs the dialog in place.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        manager.executePendingTransactions();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getArguments() != null ? getArguments().getString(KEY_MESSAGE) : null);
        return dialog;
    }
}
