/*
 * Holds the editable state of one payroll line: loss-of-pay days and the new item's amount stay
 * raw text, and separate touched flags record which parts changed, which the dirty check combines.
 */
package online.renlenex.app.feature.payroll

import online.renlenex.app.domain.model.ManualItem
import online.renlenex.app.domain.model.SalaryKind

/**
 * Saving and the error fields never make a line dirty.
 */
data class LineDraft(
  val lineId: Long,
  val lopDays: String,
  val lopTouched: Boolean = false,
  val resetLop: Boolean = false,
  val excluded: Boolean,
  val manualItems: List<ManualItem>,
  val manualTouched: Boolean = false,
  val newItemKind: SalaryKind = SalaryKind.EARNING,
  val newItemName: String = "",
  val newItemAmount: String = "",
  val newItemError: String? = null,
  val excludedTouched: Boolean = false,
  val saving: Boolean = false,
  val error: String? = null,
) {
  /** True when the line has edits: loss-of-pay days, a reset, manual items or exclusion. */
  val dirty: Boolean get() = lopTouched || resetLop || manualTouched || excludedTouched
}
