package listeners

/** The answer of a store check: [onResult] with what it found, or [onFailure] with why it could not tell. */
interface ProgressListener {
    fun onResult(isPurchased: Boolean)

    fun onFailure(str: String)
}
