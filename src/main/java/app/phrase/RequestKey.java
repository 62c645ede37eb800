/*
 * Identifiers for dialog, intent, permission, notification-shortcut and storage-access requests.
 */
package app.phrase;

public enum RequestKey {

    /**
     * Reordering constants changes their ordinal() values.
     */
    DIALOG_OPERATIONS_ID,
    DIALOG_OPERATIONS_DATA_TYPE,

    DIALOG_EDIT_FOLDER_ID,

    INTENT_EDIT_DATA,
    WRITE_STORAGE_PERMISSION,

    NOTIFICATION_SHORTCUT_ID,
    REQUEST_CODE_NOTIFICATION_SHORTCUT,
    NOTIFICATION_INTENT_ID,

    DIALOG_IMPORT_URI,

    SFA_WRITE_REQUEST_CODE,
    SFA_READ_REQUEST_CODE


}
