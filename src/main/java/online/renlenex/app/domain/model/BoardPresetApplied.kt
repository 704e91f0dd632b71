package online.renlenex.app.domain.model

// Result of applying a board preset: names created, names skipped, and the resulting settings.
data class BoardPresetApplied(
    val board: String, val created: List<String> = emptyList(),
    val skipped: List<String> = emptyList(), val settings: ExamSettings,
)
