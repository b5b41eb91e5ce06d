package S1

/** The download was cancelled before it ended. */
class CancelledException : Exception()
