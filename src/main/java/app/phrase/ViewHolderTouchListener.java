/*
 * One touch listener class for two adapters, using the same type rule as
 * ViewHolderLongClickListener. On the initial press it passes the holder itself to the adapter's
 * menu or options handler. It never consumes the event, so the view's normal click and long-click
 * handling still runs.
 */
package app.phrase;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewHolderTouchListener implements View.OnTouchListener {

    public final int type;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ViewHolderTouchListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int type) {
        this.type = type;
        this.adapter = adapter;
        this.holder = holder;
    }

    public final boolean onTouch(View v, MotionEvent motionEvent) {
        // The adapter and holder must match the type value, or the casts throw ClassCastException.
        switch (type) {
            case 0:
                // Fires on first contact, not on release.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ((PhraseAdapter)adapter).onMenuClick.invoke((PhraseViewHolder)holder);
                }
                break;
            default:
                // For folder rows, the whole FolderViewHolder goes to the adapter's options
                // handler on the initial press.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ((PhraseListAdapter)adapter).options.invoke((FolderViewHolder)holder);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-click
        // handling still receives it.
        return false;
    }

}
