package app.prefcore

/** The preference objects' holder: the receiver of their Gson ([app.json.gson]). */
object JsonSource
