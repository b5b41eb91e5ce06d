package adcallback

/** Told when an ad (or what plays in its place) is over, with the code it was shown for. */
interface AdResultListener {
    fun onResult(result: String)
}
