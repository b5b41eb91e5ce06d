/*
 * Checks how ExploreConfigFactory builds the explore config from files under CoverImageLoader's
 * base directory and from preferences. With nothing written it returns null. With a fetched
 * version written, it reads that version's config and English strings. A bundled version that
 * preferences record as newer, but that cannot be read, leaves the fetched one in use.
 */
package explore

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExploreConfigFactoryTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Writes a file at a path under the base directory and creates its folders first.
     */
    private fun write(path: String, text: String) {
        val file = File(CoverImageLoader.getBaseDir(context), path)
        file.parentFile!!.mkdirs()
        file.writeText(text)
    }

    @Test
    fun theFetchedConfigIsBuiltAndStaysWhenANewerBundledOneCannotBeRead() {
        assertNull(ExploreConfigFactory.createExploreConfig(context))

        // remoteconfig.json names version 3, and that version's config and strings sit in a folder
        // named 3.
        write("remoteconfig.json", """{"ver":3}""")
        write("3/config.json", """{"sections":[]}""")
        write("3/strings/en.json", """{"title":"Explore"}""")
        val fetched = ExploreConfigFactory.createExploreConfig(context)
        assertEquals(3, fetched.ver)
        assertEquals("en", fetched.language)
        // The plain concatenation with "3/images" works only if the base directory path already
        // ends with a separator.
        assertEquals("file://" + CoverImageLoader.getBaseDir(context) + "3/images", fetched.baseImagePath)

        context.getSharedPreferences("explore", Context.MODE_PRIVATE).edit()
            .putString("explore_defaultassets_service_config", """{"ver":5}""")
            .putString("explore_defaultassets", "explore_assets")
            .commit()
        // Version 5 is newer than 3, but its assets cannot be read, so the result keeps version 3
        // and its config text.
        val fallback = ExploreConfigFactory.createExploreConfig(context)
        assertEquals(3, fallback.ver)
        assertEquals("""{"sections":[]}""", fallback.exploreConfig)
    }
}
