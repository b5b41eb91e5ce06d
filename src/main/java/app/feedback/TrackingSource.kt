/*
 * Holds one process-wide tracking tag that analytics labels append as their last field.
 */
package app.feedback

object TrackingSource {
    var source: String = ""
}
