package decoding

import java.io.FilterInputStream
import java.io.InputStream

/** The stream a frame image is decoded from. */
class InputStreamWrapper(input: InputStream) : FilterInputStream(input)
