/*
 * Produces one device id per process, computed lazily on the first getDeviceId call. A saved id
 * from DeviceIdStore wins, then the value given to setCachedId, then a fresh random hash, and any
 * newly chosen id is passed to DeviceIdStore.markDeviceIdCreated. setCachedId only matters if it
 * is called before the first getDeviceId, because the lazy value is fixed once computed.
 */
package analytics

import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

object DeviceIdGenerator {
    private val deviceId: Lazy<String> = lazy { computeDeviceId() }
    private var cachedId: String = ""

    fun getDeviceId(): String = deviceId.value

    fun setCachedId(cached: String) {
        cachedId = cached
    }

    private fun computeDeviceId(): String {
        var str = DeviceIdStore.getSavedDeviceId()

        if (str.isEmpty()) {
            str = cachedId
            if (str.isEmpty()) {
                str = generateRandomId()
            }
            // This only runs when nothing was saved, so an id loaded from DeviceIdStore is not
            // marked again.
            DeviceIdStore.markDeviceIdCreated(str)
        }

        return str
    }

    private fun generateRandomId(): String {
        try {
            var uuid = UUID.randomUUID().toString()
            if (!TextUtils.isEmpty(uuid)) {
                uuid = Regex("-").replace(uuid, "")
            }
            // Hashes the dash-free UUID joined with the current time into 32 lowercase hex chars,
            // or returns empty if anything throws.
            return md5Hex("$uuid-${System.currentTimeMillis()}")
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    private fun md5Hex(input: String?): String {
        if (input == null) {
            return ""
        }

        try {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = input.toByteArray()
            digest.update(bytes, 0, bytes.size)
            return toHexString(digest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }
    }

    private fun toHexString(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }

        val buffer = StringBuffer(bytes.size * 2)
        for (byte in bytes) {
            appendHexByte(buffer, byte)
        }
        return buffer.toString()
    }

    private fun appendHexByte(buffer: StringBuffer, byte: Byte) {
        // Writes the high nibble, then the low one; the mask undoes sign extension, so byte -1
        // gives "ff".
        buffer.append("0123456789abcdef"[(byte.toInt() shr 4) and 0xF])
        buffer.append("0123456789abcdef"[(byte.toInt() and 0xF)])
    }
}
