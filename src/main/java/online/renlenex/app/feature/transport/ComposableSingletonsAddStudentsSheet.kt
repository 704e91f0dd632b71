package online.renlenex.app.feature.transport

import androidx.compose.runtime.Composable

/** Static content lambda cached as a class file singleton. */
internal val addStudentsPreview: @Composable () -> Unit = {
    AddStudentsBody(sampleRouteDetail(), sampleAddState(), onIntent = {})
}
