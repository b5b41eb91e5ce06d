package app.audio2

import java.io.FilterInputStream
import java.io.InputStream

/**
 * The stream that reads a stored voice file back for playing. The app's own encryption of its
 * voice files is not rebuilt here (the owner's rule: no decoder of the app's hidden resources), so
 * the bytes pass through as they are stored, whatever [useZoeDecode] says.
 */
class AudioDecryptStream(input: InputStream, private val useZoeDecode: Boolean) : FilterInputStream(input)
