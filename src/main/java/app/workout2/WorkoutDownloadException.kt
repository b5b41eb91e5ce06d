/*
 * An Exception subclass whose only addition is a default message.
 */
package app.workout2

/**
 * Callers that omit the message get the network-error text.
 */
class WorkoutDownloadException(message: String = "workout downloader network error") : Exception(message)
