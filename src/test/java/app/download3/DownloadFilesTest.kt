/*
 * Checks the language tag DownloadFiles gives for Chinese and US English defaults, and its
 * temporary backup file name.
 */
package app.download3

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.Locale

class DownloadFilesTest {

    private val saved = Locale.getDefault()
    /**
     * An empty subclass, so only DownloadFiles' own methods run.
     */
    private val files = object : DownloadFiles() {}

    @After
    fun restore() = Locale.setDefault(saved)

    @Test
    fun languageTagKeepsTheCountryForChineseOnly() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        assertEquals("zh_CN", files.getLanguageTag())
        Locale.setDefault(Locale.US)
        assertEquals("en", files.getLanguageTag())
        // The backup sits in the same folder, with tempbu_ before the name.
        assertEquals(File("/d/tempbu_a.mp4"), files.tempBackupFile(File("/d/a.mp4")))
    }
}
