/*
 * Checks LocaleHelper's language choice. With no choice made, it selects the supported language
 * that matches the system's, here English. After setLanguage, the selected index, the current
 * locale and the right-to-left flag follow the choice, and wrap gives a context whose
 * configuration and stored language use it.
 */
package locale

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val defaultLocale: Locale = Locale.getDefault()

    @After
    fun restoreDefaultLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun withoutAChoiceTheSystemLanguageIsSelected() {
        // The index is looked up by language code, so a change in the list's order does not break
        // the test.
        val english = LocaleHelper.getSupportedLanguages().indexOfFirst { it.code == "en" }

        assertEquals(english, LocaleHelper.getSelectedIndex())
        assertFalse(LocaleHelper.isRtl(context))
    }

    @Test
    fun theChosenLanguageIsKeptAndWrapsEachScreen() {
        val arabic = LocaleHelper.getSupportedLanguages().indexOfFirst { it.code == "ar" }

        LocaleHelper.setLanguage(context, arabic)

        assertEquals(arabic, LocaleHelper.getSelectedIndex())
        assertEquals("ar", LocaleHelper.currentLocale().language)
        // Arabic is written right to left, so isRtl turns true once it is chosen.
        assertTrue(LocaleHelper.isRtl(context))
        val wrapped = LocaleHelper.wrap(context)
        assertEquals("ar", wrapped.resources.configuration.locales[0].language)
        assertEquals("ar", LocaleHelper.getLanguage(wrapped))
    }
}
