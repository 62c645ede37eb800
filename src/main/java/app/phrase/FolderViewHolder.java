/*
 * Caches a folder row's views for the RecyclerView adapter. The title is limited to one line
 * unless a boolean setting in the default preferences, keyed by a string resource, is true.
 */
package app.phrase;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrevo.apps.phraselist.R;
import com.lorrevo.apps.phraselist.MyApplication;

/**
 * Holds the views of a folder row.
 */
public final class FolderViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout container;
    public final TextView title;
    public final ImageView icon;

    public FolderViewHolder(View view) {
        super(view);
        this.container = view.findViewById(R.id.container);
        this.title = view.findViewById(R.id.title);
        // The setting is read once when the holder is built. Changing it affects only holders
        // created afterwards, and a missing key means single-line titles.
        if (!ClipboardHelperKt.getDefaultPreferences(MyApplication.applicationContext()).getBoolean(MyApplication.applicationContext().getString(2131886411), false)) {
            this.title.setSingleLine();
        }
        // This icon view is the menu icon that row listeners can reach through the holder.
        this.icon = view.findViewById(R.id.menu_icon);
    }

}
