package online.renlenex.app.feature.fees.plan

import androidx.compose.ui.unit.Dp

/**
 * Column widths (dp) for the fee table.
 *
 * @property klass    the class column.
 * @property amount   each amount column.
 * @property total    the total column.
 * @property content  the whole table body.
 */
internal data class TableWidths(val klass: Dp, val amount: Dp, val total: Dp, val content: Dp)
