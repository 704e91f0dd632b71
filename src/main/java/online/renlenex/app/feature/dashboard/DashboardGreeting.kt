package online.renlenex.app.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import kotlin.time.Clock

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.Month
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Owner name for the greeting. Defaults to null, in which case the greeting
 * falls back to a name-less salutation.
 */
val LocalGreetingName = compositionLocalOf<String?> { null }

/**
 * Time-of-day salutation + optional name — e.g. "Good morning, <name>" or "Good evening".
 */
fun greetingFor(time: LocalDateTime, name: String?): String {
    // Hours 0–4 and 17–23 both fall to "Good evening", so 02:00 greets as evening.
    val salutation = when (time.hour) {
        in 5..11 -> "Good morning"
        in 12..16 -> "Good afternoon"
        else -> "Good evening"
    }
    // A blank name such as "  " is treated like null, so no dangling ", " is shown.
    return if (name.isNullOrBlank()) salutation else "$salutation, $name"
}

/**
 * Contextual date line — e.g. "Saturday, 11 July".
 */
fun dateLineFor(time: LocalDateTime): String {
    // Labels come from the enum constant names, so they stay English whatever the device locale.
    val day = time.dayOfWeek.label()
    val month = time.month.label()
    // The day of the month is not zero-padded: the 7th gives "7", not "07".
    return "$day, ${time.day} $month"
}

/** Enum name with only the first letter capitalised, e.g. "Saturday". */
private fun DayOfWeek.label(): String =
    name.lowercase().replaceFirstChar { it.uppercaseChar() }

/** Enum name with only the first letter capitalised, e.g. "July". */
private fun Month.label(): String =
    name.lowercase().replaceFirstChar { it.uppercaseChar() }

/** Current local date-time, captured once per composition. */
@Composable
fun rememberNowForGreeting(): LocalDateTime =
    remember { Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()) }

/**
 * The dashboard's header: a time-of-day salutation with an optional owner [name],
 * plus a contextual date line.
 */
@Composable
fun DashboardGreeting(
    modifier: Modifier = Modifier,
    name: String? = LocalGreetingName.current,
) {
    // Both lines share this one captured instant so they always agree. It is not refreshed, so a
    // screen left open past noon keeps the earlier salutation.
    val now = rememberNowForGreeting()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Marked as a heading for screen-reader navigation. Long names wrap to two lines, then end
        // in an ellipsis.
        Text(
            text = greetingFor(now, name),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.semantics { heading() },
        )
        Text(
            text = dateLineFor(now),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
