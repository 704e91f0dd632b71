/*
 * Carries a cancelled count, zero by default, and an optional detail text.
 */
package online.renlenex.app.domain.model

data class CancelOutcome(val cancelled: Int = 0, val detail: String? = null)
