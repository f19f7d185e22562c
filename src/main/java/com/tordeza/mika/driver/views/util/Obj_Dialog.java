/*
 * Builds message dialogs and a loading dialog. The three public message overloads all go through
 * one private builder. It always adds an OK button and adds a Cancel button only for the
 * five-argument form.
 */
package com.tordeza.mika.driver.views.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tordeza.mika.driver.R;

/**
 * Message and loading dialogs. They use the platform dialogs, which need no AppCompat theme, so
 * they also show from a Service context such as UploadService.
 */
public class Obj_Dialog {

    /**
     * Callback for a dialog button; the platform's dialog and button arguments are passed straight
     * through.
     */
    public interface BtnOnclickListener {
        void onClick(DialogInterface dialog, int which);
    }

    public static void showCustomMessageDialog(Context context, String title, String msg) {
        // No listener, so OK only closes the dialog.
        showCustomMessageDialog(context, title, msg, null);
    }

    public static void showCustomMessageDialog(Context context, String title, String msg, BtnOnclickListener ok) {
        showCustomMessageDialog(context, title, msg, ok, null, false);
    }

    /**
     * Also has a Cancel button. A null listener just closes the dialog.
     */
    public static void showCustomMessageDialog(Context context, String title, String msg, BtnOnclickListener ok, BtnOnclickListener cancel) {
        showCustomMessageDialog(context, title, msg, ok, cancel, true);
    }

    private static void showCustomMessageDialog(Context context, String title, String msg, final BtnOnclickListener ok, final BtnOnclickListener cancel, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Back and touches outside do not close the dialog, so the user must press a button, and a
        // listener on OK always gets its chance to run.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener the button does only the platform's default dismiss.
                if (ok != null) {
                    ok.onClick(dialog, which);
                }
            }
        });
        if (withCancel) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancel != null) {
                        cancel.onClick(dialog, which);
                    }
                }
            });
        }
        builder.show();
    }

    public static void showNoInternetDialog(Context context) {
        showCustomMessageDialog(context, context.getString(R.string.app_name), "No Internet Connection");
    }

    /**
     * Shows a non-cancelable "Loading..." dialog and returns it; it stays on screen until the
     * caller dismisses it.
     */
    public static ProgressDialog loadingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
