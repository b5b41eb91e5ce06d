package S1

/** The same task was already running, so this request ended without a result of its own. */
class PausedException : Exception()
