package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import online.renlenex.app.theme.AppTheme

// Preview composables for the student list screen and the receipt sheet, fed with sample data
// and no-op handlers.
object StudentListScreenPreviews {
    @Preview(showSystemUi = false, showBackground = true, name = "Student List")
    @Composable
    private fun studentListPreview() {
        AppTheme {
            // The background is read from MaterialTheme inside AppTheme, so it takes the colour
            // scheme that theme provides rather than the preview's default backdrop.
            Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
                // Apart from onStudentClick, these arguments are positional, so reordering
                // StudentListContent's parameters would silently pass them to different slots.
                StudentListContent(
                    sampleCollectState(),
                    false,
                    {},
                    {},
                    null,
                    onStudentClick = {},
                )
            }
        }
    }

    @Preview(showSystemUi = false, showBackground = true, name = "Receipt Sheet Content")
    @Composable
    private fun receiptPreview() {
        AppTheme {
            // Surface gives ReceiptContent a themed container and content colour for the preview.
            Surface {
                Column {
                    ReceiptContent(
                        sampleReceipt(),
                        null,
                        {},
                    )
                }
            }
        }
    }
}
