package S1

/** No network was available, so the download was not started. */
class WorkoutDownloadException : Exception()
