/*
 * Sync outcome that only the factory can build: code 1 for success, code 2 for failure with a
 * message.
 */
package sync

class SyncResult private constructor(val code: Int, val message: String = "") {

    companion object Factory {
        // code 2: sync failed
        fun fail(message: String) = SyncResult(2, message)
        fun failure(message: String?) = fail(message ?: "")
        // code 1: sync succeeded
        fun success() = SyncResult(1)
    }
}
