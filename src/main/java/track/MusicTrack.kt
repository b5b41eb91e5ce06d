package track

/** A piece of background music in the player's queue: its music id, the file it plays from and its title. */
class MusicTrack {
    var id: String = ""
    var path: String = ""
    var name: String? = null
}
