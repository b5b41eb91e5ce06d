package app.login

/** A login that failed, with what went wrong. */
class LoginException(message: String, cause: Throwable? = null) : Exception(message, cause)
