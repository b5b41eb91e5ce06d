package app.login

/** The services a user can sign in with; the name is what LoginPreferences stores. */
enum class LoginProvider {
    GOOGLE
}
