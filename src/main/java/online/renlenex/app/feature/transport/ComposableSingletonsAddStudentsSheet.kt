package online.renlenex.app.feature.transport

import androidx.compose.runtime.Composable

/** Static content lambda cached as a class file singleton. */
internal val `lambda-1187068339`: @Composable () -> Unit = {
    AddStudentsBody(sampleRouteDetail(), sampleAddState(), onIntent = {})
}
