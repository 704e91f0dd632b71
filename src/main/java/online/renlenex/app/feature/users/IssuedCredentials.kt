/*
 * Holds one issued login as an email and password, with an optional name.
 */
package online.renlenex.app.feature.users

data class IssuedCredentials(val email: String, val password: String, val name: String?)
