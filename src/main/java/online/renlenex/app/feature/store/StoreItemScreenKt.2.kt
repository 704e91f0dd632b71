package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppRowsShimmer

/**
 * Renders one store item as loading, error or content, and routes every user action out through
 * the callbacks without handling any itself.
 */
@Composable
internal fun StoreItemContent(
    state: StoreItemState,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onReceive: (Long) -> Unit,
    onCount: (StoreVariant) -> Unit,
    onDelete: () -> Unit,
    onRetry: () -> Unit,
) {
    val item = state.item
    AppPageScaffold(
        title = item?.name ?: "",
        onBack = onBack,
        actions = {
            if (item != null && state.canEdit) {
                AppIconButton(
                    icon = AppIcons.Edit,
                    label = "Edit",
                    onClick = onEdit,
                )
            }
        },
    ) {
        SectionBody { wide ->
            when {
                // Loading is checked first, so a reload shows the shimmer even when an item from
                // an earlier load is still present.
                state.loading -> AppRowsShimmer(5, false)
                // Reached only once loading has finished with no item; falls back to a generic
                // message when no error text is set.
                item == null -> {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        AppBanner(
                            message = state.error ?: "Couldn't load the item",
                            type = AppBannerType.Error,
                        )
                        AppButton(
                            label = "Retry",
                            variant = AppButtonVariant.Secondary,
                            onClick = onRetry,
                            fullWidth = false,
                        )
                    }
                }
                // Wide layouts put the movement register in a second column.
                else -> if (!wide) {
                    Hero(item, state.canCost)
                    Actions(item, onReceive, onCount)
                    Sizes(item, onCount)
                    Register(state.movements)
                    AppButton(
                        label = "Remove item",
                        variant = AppButtonVariant.Text,
                        onClick = onDelete,
                        fullWidth = false,
                    )
                } else {
                    // Intrinsic max height sizes the row to its taller column, so the left
                    // column's fillMaxHeight can stretch to match the register.
                    Row(
                        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Column(
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            Hero(item, state.canCost)
                            Actions(item, onReceive, onCount)
                            Sizes(item, onCount)
                            // In the wide layout the remove button closes the left column rather
                            // than following the register.
                            AppButton(
                                label = "Remove item",
                                variant = AppButtonVariant.Text,
                                onClick = onDelete,
                                fullWidth = false,
                            )
                        }
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Register(state.movements)
                        }
                    }
                }
            }
        }
    }
}
