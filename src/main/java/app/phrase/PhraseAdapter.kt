/*
 * Binds PhraseListModel rows into phrase_row_item views. Each row shows dataContent as the title,
 * and displayedName as the detail only for non-folders. Folders (dataType 0) get a folder icon and
 * a blank detail, and everything else gets a book icon. Short clicks pass the row's adapter
 * position to onItemClick. Touches on the menu icon and long clicks go through listener classes
 * that receive this adapter and the holder.
 */
package app.phrase

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import callback.ItemCallback
import com.lorrevo.apps.phraselist.R
import drag.DragStartListener

import java.util.ArrayList

class PhraseAdapter(dataArray: ArrayList<PhraseListModel>,
                               onItemClick: ItemActionHandler,
                               onItemLongClick: ItemActionHandler,
                               onMenuClick: DragStartListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the same list object that was passed in, not a copy, so the caller's later changes
     * show up after a notify call.
     */
    val items: List<PhraseListModel> = dataArray
    val onItemClick: ItemCallback?
    @JvmField val onItemLongClick: ItemCallback?
    @JvmField val onMenuClick: ItemCallback?

    init {
        this.onItemClick = onItemClick
        this.onItemLongClick = onItemLongClick
        this.onMenuClick = onMenuClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.phrase_row_item, parent, false)
        return PhraseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PhraseViewHolder

        viewHolder.title.text = items[position].dataContent
        val detail = viewHolder.detail
        detail.text = items[position].displayedName
        val phraseType = items[position].dataType
        if (phraseType == 0) {
            viewHolder.icon.setImageResource(R.drawable.baseline_folder_black_24dp)
            // For folders, the detail set just above is replaced with empty text.
            detail.text = "" //空白に設定
        } else { viewHolder.icon.setImageResource(R.drawable.baseline_book_black_24dp) }

        viewHolder.menuIcon.setOnTouchListener(ViewHolderTouchListener(this, viewHolder, 0))

        // The position is read when the click happens, not when the row is bound, so a row that
        // has moved since binding reports its current index.
        viewHolder.container.setOnClickListener { onItemClick?.invoke(viewHolder.adapterPosition) }

        viewHolder.container.setOnLongClickListener(ViewHolderLongClickListener(this, viewHolder, 0))
    }
}
