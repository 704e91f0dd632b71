/*
 * Helpers for the store screens. Plain functions turn a StoreItem into price and list text and
 * clean up typed digits and money, and naturalOrder sorts mixed text-and-number labels. The
 * composables draw stock badges and size pickers. ItemStockTag uses liveVariants to find the most
 * urgent live size, then hands simple cases to StockTag. SizeChoiceRow passes each SizeChoice to a
 * private button that picks its colours from whether it is selected and enabled.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StockStatus
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.feature.library.dayLabel
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppTag

/**
 * Compares strings case-insensitively by runs: digit runs as numbers, other
 * runs as text, so "2XL" sorts before "10XL".
 */
val naturalOrder: Comparator<String> =
    Comparator<String> { a, b ->
        val pa = Regex("\\d+|\\D+").findAll(a.lowercase()).map { it.value }.toList()
        // Each string splits into alternating digit and non-digit runs, so "2xl" gives ["2","xl"]
        // and "10xl" gives ["10","xl"].
        val pb = Regex("\\d+|\\D+").findAll(b.lowercase()).map { it.value }.toList()
        for (i in 0 until minOf(pa.size, pb.size)) {
            // Two digit runs compare as numbers, so 2 sorts before 10. A run too long for a Long
            // becomes 0.
            val c = if (pa[i][0].isDigit() && pb[i][0].isDigit()) {
                (pa[i].toLongOrNull() ?: 0L).compareTo(pb[i].toLongOrNull() ?: 0L)
            } else {
                // A digit run against a text run compares as plain text, so a label starting with
                // a digit sorts before one starting with a letter.
                pa[i].compareTo(pb[i])
            }
            // The first run that differs decides the order.
            if (c != 0) return@Comparator c
        }
        // When all shared runs match, the label with fewer runs comes first, so "xl" sorts before
        // "xl2".
        pa.size.compareTo(pb.size)
    }

/**
 * The campus whose store a Super Admin works on; null for everyone else.
 */
fun storeCampusId(auth: AuthRepository, campus: CampusRepository): Long? {
    // With no signed-in user the result is null, the same as for users who are not Super Admins.
    val user = auth.currentUser() ?: return null
    return if (user.isSuperAdmin) campus.activeCampusId() else null
}

/** The item name, followed by the size when there is one. */
fun variantName(itemName: String, sizeLabel: String?): String =
    if (sizeLabel != null) "$itemName · $sizeLabel" else itemName

/**
 * The range counts as one price when both ends are the same text or parse to the same number, so
 * "100" and "100.00" show once. Two unparseable ends also count as one price, because both parse
 * to null.
 */
fun StoreItem.priceText(): String {
    val (lo, hi) = priceRange
    return if (lo == hi || lo.toDoubleOrNull() == hi.toDoubleOrNull()) {
        formatInrFull(lo)
    } else {
        "${formatInrFull(lo)}–${formatInrFull(hi).removePrefix("₹")}"
    }
}

/**
 * The size count covers only active variants that have a size label, and it is shown only when
 * hasSizes is set. Parts that are null are dropped before joining, so a live item with no sizes
 * shows only its category and price.
 */
fun StoreItem.listLine(): String {
    val sizes = variants.count { it.active && it.sizeLabel != null }
    return listOfNotNull(
        category,
        if (hasSizes) "$sizes ${if (sizes == 1) "size" else "sizes"}" else null,
        priceText(),
        if (!active) "switched off" else null,
    ).joinToString(" · ")
}

/** Only the digits of typed text. */
fun String.digits(): String = filter { it.isDigit() }

/** Typed money: digits and one decimal point, at most two places after it. */
fun String.money(): String {
    // The first decimal point is kept, any later points are removed, and the digits after it are
    // cut to two. For example, "12.3.45" keeps "12." and then "345" becomes "34", giving "12.34".
    val kept = filter { it.isDigit() || it == '.' }
    val dot = kept.indexOf('.')
    return if (dot < 0) kept else kept.take(dot + 1) + kept.drop(dot + 1).replace(".", "").take(2)
}

/** Variants that are switched on. */
fun StoreItem.liveVariants() = variants.filter { it.active }

/**
 * A stock badge for a quantity and its status.
 */
@Composable
fun StockTag(qty: Int, status: StockStatus, modifier: Modifier = Modifier) {
    val amber = MaterialTheme.extendedColors.tints.amber
    // NEGATIVE shows a "Count again" tag with the raw register count below it, and the other
    // statuses show a single badge.
    when (status) {
        StockStatus.NEGATIVE -> Column(
            modifier,
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End,
        ) {
            AppTag("Count again", containerColor = amber.colorContainer, contentColor = amber.onColorContainer)
            Text(
                "Register shows $qty".replace("-", "−"),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = amber.onColorContainer,
            )
        }
        // OUT ignores qty and always shows a grey "Out".
        StockStatus.OUT -> Row(modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            AppGreyTag("Out")
        }
        StockStatus.LOW -> AppTag(
            "$qty left",
            containerColor = amber.colorContainer,
            contentColor = amber.onColorContainer,
            modifier = modifier,
        )
        StockStatus.OK -> Text(
            "$qty in stock",
            modifier,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * An item's stock badge. For an item with sizes it reports the least-available
 * live size.
 */
@Composable
fun ItemStockTag(item: StoreItem, modifier: Modifier = Modifier) {
    // worst is null when the item has no sizes or has no live variants. Ranks come from the list
    // order, NEGATIVE first. On a tie, minByOrNull keeps the first variant.
    val worst = item.liveVariants()
        .takeIf { item.hasSizes }
        ?.minByOrNull {
            listOf(StockStatus.NEGATIVE, StockStatus.OUT, StockStatus.LOW, StockStatus.OK).indexOf(it.stockStatus)
        }
    if (worst == null || worst.stockStatus == StockStatus.OK) {
        // If no live size is in trouble, the item-level badge is shown. A sized item with a
        // positive total is forced to OK, so a low total across sizes does not show as LOW.
        StockTag(item.stockQty, if (item.hasSizes && item.stockQty > 0) StockStatus.OK else item.stockStatus, modifier)
        return
    }
    val amber = MaterialTheme.extendedColors.tints.amber
    val size = worst.sizeLabel
    // When several sizes share the worst status, the tag gives their count instead of one size.
    val live = item.liveVariants()
    val sameStatus = live.count { it.stockStatus == worst.stockStatus }
    // When every live size is out, the badge shows a plain "Out" rather than a count of sizes.
    if (worst.stockStatus == StockStatus.OUT && sameStatus == live.size) {
        StockTag(0, StockStatus.OUT, modifier)
        return
    }
    // When two or more sizes share the worst status, the badge gives their count. For example, two
    // LOW sizes show "2 sizes low".
    if (sameStatus > 1) {
        val label = when (worst.stockStatus) {
            StockStatus.NEGATIVE -> "Count again"
            StockStatus.OUT -> "$sameStatus sizes out"
            else -> "$sameStatus sizes low"
        }
        Column(
            modifier,
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End,
        ) {
            AppTag(label, containerColor = amber.colorContainer, contentColor = amber.onColorContainer)
            // Only the NEGATIVE case adds a line below the tag, since a count below zero needs
            // checking by hand.
            if (worst.stockStatus == StockStatus.NEGATIVE) {
                Text(
                    "$sameStatus sizes below zero",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = amber.onColorContainer,
                )
            }
        }
        return
    }
    // Only one size has the worst status here, so the badge names it. With size "M" and LOW at 2,
    // it reads "Size M: 2 left".
    when (worst.stockStatus) {
        StockStatus.NEGATIVE -> Column(
            modifier,
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End,
        ) {
            AppTag("Count again", containerColor = amber.colorContainer, contentColor = amber.onColorContainer)
            Text(
                "Size $size shows ${worst.stockQty}".replace("-", "−"),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = amber.onColorContainer,
            )
        }
        StockStatus.OUT -> AppTag("Size $size out", containerColor = amber.colorContainer, contentColor = amber.onColorContainer, modifier = modifier)
        else -> AppTag("Size $size: ${worst.stockQty} left", containerColor = amber.colorContainer, contentColor = amber.onColorContainer, modifier = modifier)
    }
}

/** Short stock label: the signed count below zero, "Out" at zero, otherwise "N left". */
fun stockShort(qty: Int): String = when {
    // Negative counts keep their sign, written with a true minus sign.
    qty < 0 -> qty.toString().replace("-", "−")
    qty == 0 -> "Out"
    else -> "$qty left"
}

/**
 * A horizontally scrolling row of size choices.
 */
@Composable
fun SizeChoiceRow(
    options: List<SizeChoice>,
    selected: Long?,
    onSelect: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A choice is marked selected when its id equals selected, so a null selected marks none.
        // Remembering the click lambda by option and callback keeps it the same object across
        // recompositions.
        options.forEach { o ->
            SizeChoiceButton(o, selected == o.id, remember(o, onSelect) { { onSelect(o.id) } })
        }
    }
}

/**
 * One tile for a size option, showing its label with a one-line sub text beneath.
 */
@Composable
private fun SizeChoiceButton(o: SizeChoice, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    val amber = MaterialTheme.extendedColors.tints.amber
    // A disabled Surface ignores clicks, so onClick only runs for enabled options.
    Surface(
        onClick = onClick,
        enabled = o.enabled,
        shape = RoundedCornerShape(12.dp),
        color = when {
            // Selection is checked first, so a selected option keeps navy colours even if it is
            // disabled.
            selected -> navy.colorContainer
            !o.enabled -> scheme.surfaceContainerHigh
            else -> scheme.surface
        },
        modifier = Modifier
            .widthIn(min = 64.dp)
            .heightIn(min = 56.dp)
            .then(
                if (selected) Modifier.border(2.dp, navy.onColorContainer, RoundedCornerShape(12.dp))
                else Modifier.border(1.dp, scheme.outline, RoundedCornerShape(12.dp)),
            ),
    ) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                o.label,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                color = when {
                    selected -> navy.onColorContainer
                    // Disabled labels use a faded onSurfaceVariant, at 60% alpha.
                    !o.enabled -> scheme.onSurfaceVariant.copy(alpha = .6f)
                    else -> scheme.onSurface
                },
            )
            Text(
                o.sub,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = if (o.warn) amber.onColorContainer else scheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
}

/** Day label for the date part of an ISO timestamp. */
fun shortDay(iso: String): String = dayLabel(iso.take(10))
