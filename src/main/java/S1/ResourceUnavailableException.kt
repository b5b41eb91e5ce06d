package S1

/** The server refused the resource (it answered with an error status). */
class ResourceUnavailableException(message: String) : Exception(message)
