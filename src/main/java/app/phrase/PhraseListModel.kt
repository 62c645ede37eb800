package app.phrase

/**
 * One row of phrase_list or clipboard_list, in the tables' column order. dataType 0 is a folder,
 * 1 a phrase; dataContent is the text a row shows and copies (a folder keeps its name there), and
 * displayedName is the title shown as the row's detail.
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
)
