package online.renlenex.app.ui.component

/**
 * File-private; classes and progress carry no range checks here.
 */
private data class PreviewExam(
    val name: String,
    val type: String,
    val dates: String,
    val classes: Int,
    val progress: Int,
    val status: String,
)
