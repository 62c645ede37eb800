/*
 * Receives AlertDialogFragment events: results keyed by fragment tag and request code, plus
 * dismissals by key.
 */
package app.phrase;

import android.app.Dialog;
import android.os.Bundle;

public interface DialogResultCallback {

    void onDialogDismissed(String key);

    void onDialogResult(String key, int requestCode, Bundle result, Dialog dialog, Bundle params);
}
