package S1

/** No MD5 could be computed for the downloaded file. */
class NullMd5Exception(message: String) : Exception(message)
