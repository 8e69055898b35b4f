package app.args

/**
 * The e-receipts dialog that offers to connect an email account; only its mode, which names it in
 * the e-receipt analytics records, is used here.
 */
object EmailConnectDialog {
    private const val emailConnectMode = "EMAIL_CONNECT_MODE"

    @JvmStatic
    fun dialogMode(): String = emailConnectMode
}
