/*
 * One selectable size option, with a warning flag and enabled by default.
 */
package online.renlenex.app.feature.store

data class SizeChoice(
    val id: Long,
    val label: String,
    val sub: String,
    val warn: Boolean = false,
    val enabled: Boolean = true,
)
