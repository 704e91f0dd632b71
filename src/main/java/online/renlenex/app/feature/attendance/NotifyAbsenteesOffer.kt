/*
 * Holds two counts: staff marked absent, and how many are reachable.
 */
package online.renlenex.app.feature.attendance

data class NotifyAbsenteesOffer(
    val absent: Int,
    val reachable: Int,
)
