package experiment

import android.content.Context
import locale.LocaleHelper
import java.util.Locale

/** The layout switch of the spin-the-wheel page: the discount cards with English lettering, for users who read the app in English. */
class ExperimentConfig private constructor() {

    fun isEnabled(context: Context): Boolean = LocaleHelper.getLanguage(context) == Locale.ENGLISH.language

    companion object {
        private val instance = ExperimentConfig()

        @JvmStatic
        fun getInstance(): ExperimentConfig = instance
    }
}
