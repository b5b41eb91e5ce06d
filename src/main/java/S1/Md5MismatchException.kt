package S1

/** The downloaded file's MD5 differs from the one the server stated. */
class Md5MismatchException(message: String) : Exception(message)
