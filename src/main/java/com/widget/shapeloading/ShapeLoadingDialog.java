/*
 * Holds one non-cancelable Dialog with centered text. show updates the text and opens the dialog
 * if it is closed; dismiss closes it only if it is open.
 */
package com.widget.shapeloading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The app's blocking "loading" dialog with a message. */
public class ShapeLoadingDialog {

    private final Dialog dialog;
    private final TextView message;

    public ShapeLoadingDialog(Context context) {
        dialog = new Dialog(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        // The padding is in pixels, not dp.
        message.setPadding(48, 32, 48, 32);
        dialog.setContentView(message);
        // The back key cannot close the dialog, so every show needs a matching dismiss.
        dialog.setCancelable(false);
    }

    public void show(String text) {
        message.setText(text);
        // Calling show while the dialog is open only changes the text.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
