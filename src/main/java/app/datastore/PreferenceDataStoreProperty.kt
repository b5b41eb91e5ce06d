package app.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that lazily creates a single preferences [DataStore], backed by the
 * file produced from [name] in the application context.
 *
 * @param name The preferences name.
 * @param corruptionHandler The corruption handler passed to the created DataStore.
 * @param produceMigrations Produces the list of migrations to be performed on new DataStores.
 * @param scope The scope in which IO operations and transform functions will execute.
 */
class PreferenceDataStoreProperty(
    private val name: String,
    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    /**
     * Volatile so the unlocked first read sees a store published by another thread.
     */
    @Volatile
    private var cachedStore: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        // Double-checked: the null test is repeated under the lock so racing callers never build
        // two stores over one file.
        return cachedStore ?: synchronized(lock) {
            if (cachedStore == null) {
                // Only the application context is captured, so a short-lived context passed as
                // thisRef is not retained by the store.
                val applicationContext = thisRef.applicationContext
                cachedStore = PreferenceDataStoreFactory.create(
                    corruptionHandler = corruptionHandler,
                    migrations = produceMigrations(applicationContext),
                    scope = scope
                ) {
                    applicationContext.preferencesFile(name)
                }
            }
            cachedStore!!
        }
    }
}
