package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * One column of a table: a [header] label and a [cell] composable rendered in each row.
 * [weight] sizes the column and [alignEnd] aligns its content to the end. The [cell] receives
 * the row's [RowScope].
 */
@Immutable
class DataColumn<T>(
    val header: String,
    weight: Float = 1f,
    alignEnd: Boolean = false,
    val cell: @Composable RowScope.(row: T) -> Unit,
) {
    /**
     * Defaults apply when omitted; both values are read-only vals and never change after
     * construction.
     */
    val weight: Float = weight
    val alignEnd: Boolean = alignEnd
}
