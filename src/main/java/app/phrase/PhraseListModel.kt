package app.phrase

/**
 * One row of phrase_list or clipboard_list, in the tables' column order. dataType 0 is a folder,
 * 1 a phrase; dataContent is the text a row shows and copies (a folder keeps its name there), and
 * displayedName is the title shown as the row's detail. The short names are the ones callers use.
 */
class PhraseListModel(
    var id: Int?,
    var parentFolderId: Int,
    var displayedName: String?,
    var dataType: Int,
    var dataOrder: Int?,
    var createdAt: String?,
    var updatedAt: String?,
    var dataContent: String?
) {
    val a get() = id
    val b get() = parentFolderId
    val c get() = displayedName
    val d get() = dataType
    val f get() = dataContent
    val parentId get() = parentFolderId
    val title get() = displayedName
    val type get() = dataType
    val name get() = dataContent
    val phrase get() = dataContent
    val text get() = dataContent
    var order
        get() = dataOrder
        set(value) { dataOrder = value }
    var position
        get() = dataOrder
        set(value) { dataOrder = value }
}
