/*
 * Holds composable lambdas for the fares screen. Two identical previews render FaresContent with
 * sample state and callbacks that do nothing, and one draws a close icon for removing a band.
 */
package online.renlenex.app.feature.transport

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Static content lambdas cached as class file singletons. */
internal val faresPreview: @Composable () -> Unit = {
    FaresContent(state = sampleFaresState(), onIntent = {}, onBack = {})
}

/**
 * Same call and arguments as faresPreview, so both render identical content.
 */
internal val secondFaresPreview: @Composable () -> Unit = {
    FaresContent(state = sampleFaresState(), onIntent = {}, onBack = {})
}

/**
 * The string is the icon's content description, which accessibility services read aloud.
 */
internal val removeBandIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "Remove band")
}
