package download

import java.io.File

/** One file to download: where from ([url]) and where to ([directory], [name]). */
class DownloadTask(val url: String, val directory: String, val name: String) {

    val file: File
        get() = File(directory, name)
}
