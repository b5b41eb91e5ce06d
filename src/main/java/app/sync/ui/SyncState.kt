/*
 * Mutable holder of sync status, name, placeholder and photo key.
 */
package app.sync.ui

import androidx.core.lg.sync.SyncStatus
import app.login.getSyncStatus

class SyncState {
    var syncStatus: SyncStatus = getSyncStatus()
    var displayName: String? = ""
    var placeholderRes = 0
    var photoUrl: String? = ""
}
