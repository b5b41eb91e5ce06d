/*
 * Describes one downloadable resource set: a base path, optional subfolders and the remote config
 * names.
 */
package app.url

public data class DownloadParam(
    val path: String,
    val extendsPath: String = "",
    val coverExtendsPath: String = "",
    val remoteConfig: String = "liveaction_config",
    val remoteTestConfig: String = "liveaction_config_test",
    val indexConfig: IndexConfig? = null,
)
