/*
 * Asks the user whether to switch to a newly proposed sales direction and reports the answer to
 * whichever host implements DirectionChangePromptListener. newInstance stores both ids in the
 * fragment arguments. onAttach takes the listener from the activity or, failing that, from the
 * parent fragment. onCreateDialog builds a non-cancelable alert whose Yes reports the new id and
 * whose No or Back reports the old id. Because the ids live in the arguments, they survive
 * fragment recreation.
 */
package com.mirabex.mirabex.orders;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirabex.mirabex.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DirectionChangeDialog extends androidx.fragment.app.DialogFragment {

    public static final String TAG = DirectionChangeDialog.class.getSimpleName();

    /**
     * One of the two callbacks fires per answer, and it receives the id the user settled on.
     */
    public interface DirectionChangePromptListener{
        void onNewDirectionChosen(int directionId);
        void onOldDirectionChosen(int directionId);
    }

    private DirectionChangePromptListener listener;

    /**
     * Show alert dialog with question whether the new com_direction need to be set or not.
     * @param newDirectionId - new con_direction which is proposed to set;
     * @param oldDirectionId - old con_direction which is current.
     */
    public static DirectionChangeDialog newInstance(int newDirectionId, int oldDirectionId){
        DirectionChangeDialog fragment = new DirectionChangeDialog();
        Bundle args = new Bundle();
        // These keys must match the getInt reads in the handlers below; a mismatched key would
        // deliver 0 without any error.
        args.putInt("EXTRA_NEW", newDirectionId);
        args.putInt("EXTRA_OLD", oldDirectionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If both the activity and the parent fragment implement the listener, the activity wins.
        if (context instanceof DirectionChangePromptListener) {
            listener = (DirectionChangePromptListener) context;
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof DirectionChangePromptListener) {
                listener = (DirectionChangePromptListener) parentFragment;
            }
        }

        // Failing at attach time makes a missing listener show up before any button can be tapped.
        if (listener == null) {
            throw new RuntimeException("Activity or parent fragment must implements DirectionChangePromptListener interface!");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.ThemeOverlay_MaterialComponents_Dialog_Alert);
        builder.setMessage(R.string.com_direction_change_promt_message)
                .setTitle(R.string.com_direction_change_promt_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The arguments are read at click time rather than cached, so after
                        // recreation the value comes from the restored bundle.
                        listener.onNewDirectionChosen(getArguments().getInt("EXTRA_NEW"));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOldDirectionChosen(getArguments().getInt("EXTRA_OLD"));
                        dialog.dismiss();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Both ACTION_DOWN and ACTION_UP reach this listener; acting only on UP
                        // reports the old direction once per Back press.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            listener.onOldDirectionChosen(getArguments().getInt("EXTRA_OLD"));
                            dialog.dismiss();
                        }
                        // Returning false leaves the key unconsumed, so the default key handling
                        // still runs after the callback.
                        return false;
                    }
                });

        Dialog alertDialog = builder.create();
        // With outside taps and cancel both turned off, the only ways out are the two buttons and
        // the Back handling above, and each of them calls the listener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

}
