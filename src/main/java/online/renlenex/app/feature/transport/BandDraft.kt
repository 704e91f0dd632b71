package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.BillingFrequency

/** One editable fee band row; [amount] is held as text. */
data class BandDraft(
  val key: Long,
  val id: Long?,
  val label: String,
  val amount: String,
  val frequency: BillingFrequency,
  val stops: Int = 0
)
