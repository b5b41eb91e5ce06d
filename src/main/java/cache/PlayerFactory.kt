package cache

import app.action.ActionPlayer2

/** Makes the action player that the test and preview screens show an exercise's animation with. */
interface PlayerFactory {
    fun create(): ActionPlayer2
}
