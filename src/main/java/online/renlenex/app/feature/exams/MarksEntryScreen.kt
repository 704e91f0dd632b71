package online.renlenex.app.feature.exams

import androidx.compose.ui.unit.dp

// Width of the mark input fields on the marks entry screen.
private val MARK_FIELD_WIDTH = 72.dp
