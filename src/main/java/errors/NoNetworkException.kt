package errors

/** The device has no network connection, so a network step could not start. */
class NoNetworkException : Exception("no network")
