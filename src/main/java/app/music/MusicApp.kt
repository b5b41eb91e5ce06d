/*
 * Mutable data class holding an id, a package name, a name and an icon.
 */
package app.music

data class MusicApp(var id: Int, var pkgName: String, var name: String, var icon: Int) {
}
