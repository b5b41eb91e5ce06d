/*
 * Holds process-wide settings for fetching actions in one singleton object. Getters expose
 * directories and flags. reportEvent and reportError pass their arguments to optional listeners
 * and do nothing when no listener is set. The URL builders combine host, test mode, package name
 * and appId into endpoint addresses.
 */
package app.action2

import analytics.AppContextHolder
import java.io.File

object ActionConfig {
    private const val BASE_DIR = "workout"
    private const val MAPPING_FILE = "action_mapping"
    
    private var mappingCache = HashMap<Long, String>()
    private var host: String = ""
    private var baseDir: String = BASE_DIR
    private var appId: String = ""
    private var packageOverride: String? = null
    private var version: Int = 1
    private var testMode: Boolean = false
    private var syncEnabled: Boolean = false
    private var logEnabled: Boolean = true
    private var retryEnabled: Boolean = true
    private var trackingEnabled: Boolean = true
    
    // Listeners
    private var eventListener: ((String, String) -> Unit)? = null
    private var errorListener: ((Throwable?, String) -> Unit)? = null
    
    // Getters
    fun getBaseDir(): String = baseDir

    @JvmStatic
    fun getAppId(): String = appId
    
    fun getVersion(): Int = version
    
    fun isSyncEnabled(): Boolean = syncEnabled
    
    /**
     * Joins baseDir and "actions" with the platform separator, giving "workout/actions" on Android
     * with the default baseDir. An empty baseDir yields just "actions".
     */
    fun getActionsDir(): String = baseDir.takeIf { it.isNotEmpty() }?.let { "$it${File.separator}actions" } ?: "actions"
    
    fun getMappingFileName(): String = MAPPING_FILE
    
    fun reportEvent(eventName: String, value: String) {
        eventListener?.invoke(eventName, value)
    }
    
    fun reportError(error: Throwable?, url: String) {
        errorListener?.invoke(error, url)
    }
    
    @JvmStatic
    fun getActionUrl(): String = if (testMode) {
        "https://${host}/indexdata_test/v1/action/"
    } else {
        "https://${host}/indexdata/v1/action/"
    }
    
    /**
     * Uses packageOverride when it is non-null and otherwise reads the package name from the
     * context held by AppContextHolder.
     */
    @JvmStatic
    fun getIndexMapUrl(): String = if (testMode) {
        "https://${host}/indexdata_test/v1/indexmap/${packageOverride ?: AppContextHolder.getAppContext().packageName}/${appId}"
    } else {
        "https://${host}/indexdata/v1/indexmap/${packageOverride ?: AppContextHolder.getAppContext().packageName}/${appId}"
    }
}
