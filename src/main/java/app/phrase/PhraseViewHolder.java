/*
 * Caches a phrase row's container, title, detail text, phrase icon and menu icon for the
 * RecyclerView adapter. The title is single-line unless the same preference that FolderViewHolder
 * reads is true.
 */
package app.phrase;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrevo.apps.phraselist.R;
import com.lorrevo.apps.phraselist.MyApplication;

public final class PhraseViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout container;
    public final TextView title;
    public final TextView detail;
    public final ImageView icon;
    public final ImageView menuIcon;

    public PhraseViewHolder(View view) {
        super(view);
        this.container = view.findViewById(R.id.container);
        this.title = view.findViewById(R.id.title);
        // The setting is read once per holder, so a change shows only in holders created
        // afterwards; a missing key means single-line titles.
        if (!ClipboardHelperKt.getDefaultPreferences(MyApplication.applicationContext()).getBoolean(MyApplication.applicationContext().getString(2131886411), false)) {
            this.title.setSingleLine();
        }
        this.detail = view.findViewById(R.id.detail);
        this.icon = view.findViewById(R.id.phrase_icon);
        // This view is separate from the phrase icon; ViewHolderTouchListener passes the whole
        // holder to the adapter's menu handler.
        this.menuIcon = view.findViewById(R.id.menu_icon);
    }

}
