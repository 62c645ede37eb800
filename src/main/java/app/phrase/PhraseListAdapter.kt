/*
 * Shows each PhraseListModel's dataContent as the title of an item_phrase_list_list row. A tap
 * calls onClickHandler with the holder's current adapter position; long clicks and icon touches go
 * to listener objects given this adapter and holder. dataArray is read on every bind, so its owner
 * must notify the adapter after changing it.
 */
package app.phrase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrevo.apps.phraselist.R

class PhraseListAdapter(
    val dataArray: List<PhraseListModel>,
    val onClickHandler: callback.ItemCallback,
    @JvmField val onLongClickHandler: callback.ItemCallback,
    @JvmField val options: callback.ItemCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val layoutItem = layoutInflater.inflate(R.layout.item_phrase_list_list, parent, false)
        return FolderViewHolder(layoutItem)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val folderHolder = holder as FolderViewHolder
        val phraseListModel = dataArray[position]
        val title = phraseListModel.dataContent
        folderHolder.title.text = title
        val icon = folderHolder.icon
        icon.visibility = View.GONE
        icon.setOnTouchListener(ViewHolderTouchListener(this, folderHolder, 1))
        folderHolder.container.setOnClickListener {
            // The position is read when the click happens, so it stays correct after rows move
            // without rebinding.
            onClickHandler(folderHolder.getAdapterPosition())
        }
        folderHolder.container.setOnLongClickListener(ViewHolderLongClickListener(this, folderHolder, 1))
    }

    override fun getItemCount(): Int {
        return dataArray.size
    }
}
