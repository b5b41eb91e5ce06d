/*
 * Holds a timestamp together with name and tip lists, keeping the list references it is given; the
 * timestamp can be read only through getTimestamp.
 */
package audio

class NameTips(timestamp: Long, nameList: List<String>, tipList: List<String>) {
    private var timestamp: Long

    val nameList: List<String>
    val tipList: List<String>

    init {
        this.timestamp = timestamp
        this.nameList = nameList
        this.tipList = tipList
    }

    fun getTimestamp(): Long {
        return timestamp
    }
}
