package sdk

/** The state the player reports through [PlayerSdk] (1: an exercise shows). */
object PlayerSdkState {

    private var state = 0

    @JvmStatic
    fun update(state: Int) {
        this.state = state
        PlayerSdk.getInstance().report("player_state", state.toString())
    }
}
