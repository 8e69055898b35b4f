package app.args

/**
 * The e-receipts dialog that asks for access to the user's mailbox; only its mode, which names it
 * in the e-receipt analytics records, is used here.
 */
object PermissionsDialog {
    private const val permissionsMode = "PERMISSIONS_MODE"

    @JvmStatic
    fun dialogMode(): String = permissionsMode
}
