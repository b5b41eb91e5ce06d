package app.login

/** The signed-in user's name as the login dialog shows it; "" when no one is signed in. */
fun getUserName(): String? = getUserDisplayName()

/** The line under the name in the login dialog: the user's e-mail; "" when no one is signed in. */
fun getUserSubtitle(): String? = getUserEmail()
