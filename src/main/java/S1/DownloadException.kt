package S1

/** The backup download ended with an error; the message is the end cause. */
class DownloadException(message: String) : Exception(message)
