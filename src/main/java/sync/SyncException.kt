/*
 * Plain message-only exception, thrown by SyncManager.deleteRemoteData when clearing fails.
 */
package sync

class SyncException(msg: String) : Exception(msg)
