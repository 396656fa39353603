/*
 * Creates and shows the praise dialog: no title, a transparent window background, and a cancel and
 * an ok button. The caller supplies an optional listener for each button.
 */
package com.melsavio.nes.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import nostalgia.appnes.R;

public class DialogFactory {


    public static void showPraiseDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        PraiseDialog dialog = new PraiseDialog(context, cancelListener, okListener);
        dialog.show();
    }

    static class PraiseDialog extends Dialog {
        public PraiseDialog(@NonNull Context context, View.OnClickListener cancelListener, View.OnClickListener okListener) {
            super(context);

            // requestWindowFeature must come before setContentView; Android throws otherwise.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_share);
            // Touching outside does not close it, but the Back key still cancels it without
            // calling either listener.
            setCanceledOnTouchOutside(false);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View button = findViewById(R.id.button_cancel);
            button.setOnClickListener(v -> {
                // Each button dismisses the dialog first and then calls its listener if one was
                // given, so a null listener just closes it.
                dismiss();

                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            });

            button = findViewById(R.id.button_ok);
            button.setOnClickListener(v -> {
                dismiss();

                if (okListener != null) {
                    okListener.onClick(v);
                }
            });
        }
    }
}
