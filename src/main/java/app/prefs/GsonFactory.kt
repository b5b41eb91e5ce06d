package app.prefs

import com.google.gson.Gson

/** The one Gson that the preference objects store their JSON values with. */
object GsonFactory {

    private val gson: Gson by lazy { Gson() }

    @JvmStatic
    fun provideGson(): Gson = gson
}
