package app.ui.helpers

/** Ads of the player pages. No ad is ever filled here, so there is none to open. */
object AdHelper {

    @JvmStatic
    fun openAd() {}
}
