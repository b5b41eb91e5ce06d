package S1

/** The main download ended with an error. */
class DownloadFailedException : Exception()
