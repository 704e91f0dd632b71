/*
 * Holds one composable lambda that lays out four AppMarkBox samples in a padded row on the theme
 * background, covering the default tone, an empty value, and the Warning and Error tones.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsAppMarkBoxKt {
    val markBoxRowPreview: @Composable () -> Unit = @Composable {
        Row(
            Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            AppMarkBox("72", {})
            // The empty string shows how the box renders when it has no value.
            AppMarkBox("", {})
            AppMarkBox("21", {}, tone = AppMarkBoxTone.Warning)
            // The three-character value tests a longer entry together with the Error tone.
            AppMarkBox("105", {}, tone = AppMarkBoxTone.Error)
        }
    }
}
