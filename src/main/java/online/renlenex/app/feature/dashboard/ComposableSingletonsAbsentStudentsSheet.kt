/*
 * Holds six prebuilt composable lambdas, each rendering AbsentStudentsSheetContent with a fixed
 * sheet and a no-op dismiss callback. Three build their sheet with previewAbsentStudents(), one
 * passes a loading sheet, and two pass a loaded sheet whose AbsentStudents value has two zeros and
 * an empty list. Each lambda is created once when the object initializes and is cast to (Composer,
 * Int) -> Unit so a caller can invoke it directly.
 */
package online.renlenex.app.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AbsentStudents

/**
 * Suppresses the unchecked-cast warning raised by the (Composer, Int) -> Unit cast after every
 * composableLambdaInstance call below.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsAbsentStudentsSheet {
    /**
     * Each of the six lambdas gets its own fixed key, and every one is created with tracked =
     * false.
     */
    val previewPrimary = composableLambdaInstance(
        key = -2142465949,
        tracked = false,
        block = @Composable {
            val sheet = previewAbsentStudents()
            // remember hands the content the same empty dismiss lambda across recompositions
            // instead of a new one each time.
            val onDismiss = remember { { } }

            AbsentStudentsSheetContent(sheet, onDismiss)
        },
    ) as (Composer, Int) -> Unit

    val previewSecondary = composableLambdaInstance(
        key = 828571405,
        tracked = false,
        block = @Composable {
            val sheet = previewAbsentStudents()
            val onDismiss = remember { { } }

            AbsentStudentsSheetContent(sheet, onDismiss)
        },
    ) as (Composer, Int) -> Unit

    val previewNoStudents = composableLambdaInstance(
        key = 893213781,
        tracked = false,
        block = @Composable {
            // Only isLoading is set, so every other constructor parameter keeps its default.
            val sheet = AbsentStudentsSheet(
                isLoading = true,
            )
            val onDismiss = remember { { } }

            AbsentStudentsSheetContent(sheet, onDismiss)
        },
    ) as (Composer, Int) -> Unit

    val previewColumnContent = composableLambdaInstance(
        key = 1122799140,
        tracked = false,
        block = @Composable {
            // Unlike the other previews, this one wraps the sheet content in a Column with 12 dp
            // spacing.
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                val sheet = AbsentStudentsSheet(
                    isLoading = false,
                    data = AbsentStudents("2026-08-10", 0, 0, emptyList()),
                )
                val onDismiss = remember { { } }

                AbsentStudentsSheetContent(sheet, onDismiss)
            }
        },
    ) as (Composer, Int) -> Unit

    val previewWithStudents = composableLambdaInstance(
        key = 1448713546,
        tracked = false,
        block = @Composable {
            val students = AbsentStudents("2026-08-10", 0, 0, emptyList())
            // Positional arguments supply a third Long value of 3L, which the loading and Column
            // previews leave at its default.
            val sheet = AbsentStudentsSheet(false, students, 3L)
            val onDismiss = remember { { } }

            AbsentStudentsSheetContent(sheet, onDismiss)
        },
    ) as (Composer, Int) -> Unit

    val previewTertiary = composableLambdaInstance(
        key = -1270336650,
        tracked = false,
        block = @Composable {
            // This body is the same as in previewPrimary and previewSecondary.
            val sheet = previewAbsentStudents()
            val onDismiss = remember { { } }

            AbsentStudentsSheetContent(sheet, onDismiss)
        },
    ) as (Composer, Int) -> Unit
}
