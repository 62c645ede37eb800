/*
 * Passes any button press on an AlertDialogFragment to its listener: the button id goes into a
 * bundle under "result_bundle", together with the tag, request code, dialog and stored "params"
 * bundle. The fragment is then dismissed whether or not a listener is set.
 */
package app.phrase;

import android.content.DialogInterface;
import android.os.Bundle;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final AlertDialogFragment dialog;

    public DialogClickListener(AlertDialogFragment fragment) {
        this.dialog = fragment;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        Bundle bundle = new Bundle();
        bundle.putInt("result_bundle", which);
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
        // Dismissing after the callback lets the listener still reach the live dialog through
        // getDialog().
        this.dialog.dismiss();
    }

}
