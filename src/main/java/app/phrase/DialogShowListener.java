/*
 * Reports that the dialog has been shown, using the same onDialogResult channel as button presses.
 * Receivers must check "result_bundle" for -100 to tell a show apart from a press. Unlike a click,
 * this does not dismiss the fragment.
 */
package app.phrase;

import android.content.DialogInterface;
import android.os.Bundle;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialogFragment dialog;

    public DialogShowListener(AlertDialogFragment fragment) {
        this.dialog = fragment;
    }

    public void onShow(DialogInterface dialogInterface) {
        Bundle bundle = new Bundle();
        // -100 marks the "dialog shown" event rather than a button press
        bundle.putInt("result_bundle", -100);
        DialogResultCallback responseCallback = this.dialog.listener;
        if (responseCallback != null) {
            String key = this.dialog.getTag();
            if (key == null) {
                // A fragment without a tag is reported under the empty key.
                key = "";
            }
            // requireArguments throws if the fragment was created without arguments.
            responseCallback.onDialogResult(key, this.dialog.getRequestCode(), bundle, this.dialog.getDialog(), this.dialog.requireArguments().getBundle("params"));
        }
    }

}
