/*
 * Parses a preferences protobuf map from a stream and turns a protobuf parse failure into
 * DataStore's CorruptionException, keeping the original error as its cause; other IO errors from
 * the stream pass through unchanged.
 */
package app.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.InputStream

internal class PreferencesSerializer {
    companion object {
        @Throws(CorruptionException::class)
        fun parseFrom(input: InputStream): PreferencesProto.PreferenceMap {
            try {
                return PreferencesProto.PreferenceMap.parseFrom(input)
            } catch (e: InvalidProtocolBufferException) {
                throw CorruptionException("Unable to parse preferences proto.", e)
            }
        }
    }
}
