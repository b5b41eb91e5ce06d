/*
 * Lets any JsonSource obtain the Gson built by GsonFactory.provideGson.
 */
package app.json

import app.prefcore.JsonSource
import app.prefs.GsonFactory
import com.google.gson.Gson

fun JsonSource.gson(): Gson = GsonFactory.provideGson()
