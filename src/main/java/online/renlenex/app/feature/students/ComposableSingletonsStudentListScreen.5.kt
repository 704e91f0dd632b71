package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Composable preview lambdas of the student list screen and the small callbacks they create.
// Each preview wraps the list content in a background box.

private val lambda__1327740905: @Composable () -> Unit =
    @Composable {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
        ) {
            // The bare null fills the fifth parameter by its position, so reordering
            // StudentListContent's parameters would shift where it lands.
            StudentListContent(
                state = sampleCollectState(),
                signedIn = false,
                onIntent = { },
                onAction = { },
                null,
                onIdSelected = { },
            )
        }
    }

/**
 * Uses the same sample state as the signed-out preview, so the two previews differ only in
 * signedIn.
 */
internal val lambda_840785625: @Composable () -> Unit =
    @Composable {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
        ) {
            StudentListContent(
                state = sampleCollectState(),
                signedIn = true,
                onIntent = { },
                onAction = { },
                null,
                onIdSelected = { },
            )
        }
    }

/**
 * Accepts any StudentListIntent and discards it.
 */
internal val lambda_454517367: Function1<StudentListIntent, Unit> =
    { it: StudentListIntent ->
    }
