package gdpr.listener

/** Hears how a consent check started from the privacy settings goes. */
interface SettingListener {

    /** The check takes a while: a loading indicator may be shown. */
    fun onLoading()

    /** The check is over; [success] is true when a consent form is ready to show. */
    fun onFinished(success: Boolean)
}
