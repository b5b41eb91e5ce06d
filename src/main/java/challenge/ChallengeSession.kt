package challenge

/** The workout player's shared session, handed to the player's page helpers. */
open class ChallengeSession
