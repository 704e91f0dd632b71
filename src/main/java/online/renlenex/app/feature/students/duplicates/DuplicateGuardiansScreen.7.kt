package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import java.util.Locale
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.TextButtonV2

// Pieces of the merge confirmation dialog: its buttons, title and body text.
private object DuplicateGuardiansText {
    @Composable
    fun dialogConfirm(onIntent: (DuplicateGuardiansIntent) -> Unit) {
        TextButtonV2(onClick = { onIntent(DuplicateGuardiansIntent.MergeConfirmed) }, text = {
            Text("Merge")
        })
    }

    @Composable
    fun dialogDismiss(onIntent: (DuplicateGuardiansIntent) -> Unit) {
        TextButtonV2(onClick = { onIntent(DuplicateGuardiansIntent.MergeDismissed) }, text = {
            Text("Cancel")
        })
    }

    @Composable
    fun dialogTitle(pair: DuplicateGuardianPair) {
        // The winner's name is recased before display, so "ANA MARIA" shows as "Ana Maria".
        val name = pair.winner.name.personCase()
        Text("Merge into $name?")
    }

    @Composable
    fun dialogText(
        pair: DuplicateGuardianPair,
        movingChildren: List<String>,
        finalChildCount: Int,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // With nobody moving, no count is shown, only the retirement notice.
            val moving =
                if (movingChildren.isEmpty()) {
                    "The duplicate record will be retired."
                } else {
                    val names = movingChildren.joinToString(", ")
                    // The verb agrees with the number of children moving, not with the final
                    // total.
                    val verb = if (movingChildren.size == 1) "moves" else "move"
                    // The total is the winner's count after the merge, not the number moving. For
                    // example, moving ["Ravi", "Mina"] with a total of 3 reads "Ravi, Mina move
                    // onto this parent, who will then have 3 children."
                    val total = if (finalChildCount == 1) "1 child" else "$finalChildCount children"
                    "$names $verb onto this parent, who will then have $total."
                }
            Text(text = moving, style = MaterialTheme.typography.bodyMedium)

            // The warning appears only when the merge revokes a sign-in.
            if (pair.revokesALogin) {
                val both = "Both records are signed in to the parent app. The other " +
                    "sign-in will be revoked and that phone will need a new setup code."
                AppBanner(type = AppBannerType.Error, title = "One sign-in will stop working", message = both)
            }

            Text(
                text = "Payments, receipts, documents and message history move with them. " +
                    "This can't be undone.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

private fun List<String>.childrenLine(): String =
    joinToString(", ") { it.personCase() }

/** Caps each space-separated word: lower case, with the first letter upper case. */
private fun String.personCase(): String =
    split(" ").joinToString(" ") { word ->
        word.lowercase(Locale.ROOT).replaceFirstChar { it.uppercaseChar() }
    }
