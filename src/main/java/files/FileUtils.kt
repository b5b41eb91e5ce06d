package files

import java.io.File

/** Deletes the file or folder at this path, with everything inside; true when nothing is left. */
fun String.deleteFiles(): Boolean = File(this).deleteRecursively()
