/*
 * Stand-in for the CircleDialog library (com.mylhyl.circledialog), not served by the registries
 * reached here: a DialogFragment showing a plain AlertDialog with the builder's title, text and
 * buttons.
 */
package com.mylhyl.circledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class BaseCircleDialog extends DialogFragment {

    private CircleDialog.Builder builder;

    static BaseCircleDialog newDialog(CircleDialog.Builder builder) {
        BaseCircleDialog dialog = new BaseCircleDialog();
        dialog.builder = builder;
        dialog.setCancelable(builder.cancelable);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(requireContext())
                .setTitle(builder.title)
                .setMessage(builder.text);
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, clickOf(builder.positiveListener));
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, clickOf(builder.negativeListener));
        }
        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        return dialog;
    }

    private static DialogInterface.OnClickListener clickOf(View.OnClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }

    public void show(FragmentManager manager) {
        show(manager, BaseCircleDialog.class.getName());
    }
}
