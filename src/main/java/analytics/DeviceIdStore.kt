package analytics

/** Keeps the device id that [DeviceIdGenerator] made, so it stays the same across starts. */
object DeviceIdStore {

    private const val PREFS = "device_id_store"
    private const val KEY_DEVICE_ID = "device_id"

    private val prefs get() = SharedPrefsProvider.get(AppContextHolder.getContext(), PREFS)

    /** The id saved earlier, or "" when none was made yet. */
    fun getSavedDeviceId(): String = prefs.getString(KEY_DEVICE_ID, "") ?: ""

    /** Saves [deviceId] as this device's id. */
    fun markDeviceIdCreated(deviceId: String) {
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }
}
