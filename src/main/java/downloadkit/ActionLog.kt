/*
 * Forwards each message of the action downloader to one logger tagged ActionDownloader, and error
 * passes its throwable along.
 */
package downloadkit

import logging.Logger

/** The action resource downloader's log. */
object ActionLog {

    private val log = Logger.tag("ActionDownloader")

    fun debug(message: String) = log.debug(message)

    fun info(message: String) = log.info(message)

    fun warn(message: String) = log.info(message)

    fun error(message: String, throwable: Throwable?) = log.error(message, throwable)
}
