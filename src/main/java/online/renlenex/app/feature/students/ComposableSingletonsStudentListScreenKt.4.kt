package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

/**
 * Student list preview with sample data; every callback is a no-op.
 */
@Suppress("UnusedPrivateMember")
@Preview(name = "Student list")
@Composable
private fun StudentListScreenPreview() {
    RenlenexTheme {
        // The Box paints the theme background behind the list, since a preview otherwise draws on
        // a transparent surface.
        Box(Modifier.background(MaterialTheme.colorScheme.background)) {
            // The eight empty lambdas fill the callback parameters by position, so their count
            // must match StudentListContent's signature.
            StudentListContent(sampleState(), false,
                {}, {}, {}, {},
                {}, {}, {}, {},
            )
        }
    }
}

@Suppress("UnusedPrivateMember")
@Preview(name = "Collect form")
@Composable
private fun CollectFeeFormPreview() {
    RenlenexTheme {
        CollectFeeContent(sampleCollectSheet(), onIntent = {})
    }
}
