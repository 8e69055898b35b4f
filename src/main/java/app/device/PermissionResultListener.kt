/*
 * Callback contract for delivering a runtime permission request's outcome by request code.
 */
package app.device

interface PermissionResultListener {
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?)
}
