/*
 * Callback interface for share results, share errors and opened links; only onShareResult has a
 * default, empty body.
 */
package app.listener

interface ShareListener {
    // does nothing by default
    fun onShareResult(fbUrl: String, isValid: Int) {
    }
    
    fun onShareError(changedFileUrl: String, title: String, content: String?)
    
    fun onLinkOpened(fileUrl: String, notificationLink: String)
}
