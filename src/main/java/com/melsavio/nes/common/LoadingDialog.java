package com.melsavio.nes.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.nes.widget.CircularView;

import nostalgia.appnes.R;

/**
 * Loading dialog with a spinning circular view and a message.
 */
public class LoadingDialog {
    CircularView  circularView;
    Dialog dialog;

    /**
     * Creates a non-cancelable loading dialog showing the given message.
     */
    public LoadingDialog(Context context, String msg) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.loading_dialog_view, null);
        LinearLayout layout = rootView.findViewById(R.id.dialog_view);

        circularView = rootView.findViewById(R.id.circularring);

        TextView tipTextView = rootView.findViewById(com.chad.library.R.id.loading_text);
        tipTextView.setText(msg);
        // dialog content fills the screen
        dialog = new Dialog(context, R.style.loading_app_dialog);
        // can not be cancelled
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
        circularView.start();
    }

    /**
     * Stops the spinner and dismisses the dialog if it is showing.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                circularView.stop();
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
