/*
 * One long-click listener class for two adapters. Type 0 means a PhraseAdapter with a
 * PhraseViewHolder; any other value means a PhraseListAdapter with a FolderViewHolder. It forwards
 * the holder's current adapter position and consumes the event.
 */
package app.phrase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewHolderLongClickListener implements View.OnLongClickListener {

    public final int type;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ViewHolderLongClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int type) {
        this.type = type;
        this.adapter = adapter;
        this.holder = holder;
    }

    public final boolean onLongClick(View view) {
        // The adapter and holder must match the type value, or the casts throw ClassCastException.
        switch (type) {
            case 0:
                ((PhraseAdapter)adapter).onItemLongClick.invoke(((PhraseViewHolder)holder).getAdapterPosition());
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            // getAdapterPosition returns NO_POSITION (-1) for a holder that is being removed, and
            // that value is passed on unchanged.
            default:
                ((PhraseListAdapter)adapter).onLongClickHandler.invoke(((FolderViewHolder)holder).getAdapterPosition());
                return true;
        }
    }

}
