/*
 * Pairs a role filter's display label with its wire value, which may be null.
 */
package online.renlenex.app.feature.users

data class RoleFilterOption(val wire: String?, val label: String)
