package app.login

import yoga.beginners.workout.dailyyoga.weightloss.R

/** String ids of the login flow. */
object LoginStrings {
    @JvmField val clientId = R.string.default_web_client_id
    @JvmField val progressMessage = R.string.login_progress
}
