/*
 * A named bell schedule with a default flag and a class count that starts at zero.
 */
package online.renlenex.app.domain.model

data class BellSchedule(
    val id: Long,
    val name: String,
    val isDefault: Boolean,
    val classCount: Long = 0L,
)
