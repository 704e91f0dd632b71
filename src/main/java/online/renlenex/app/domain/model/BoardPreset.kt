/*
 * Describes one board preset: its code, label and detail text, plus name lists that stay empty
 * unless given.
 */
package online.renlenex.app.domain.model

data class BoardPreset(
    val code: String, val label: String, val detail: String,
    val subjects: List<String> = emptyList(),
    val scales: List<String> = emptyList(),
    val templates: List<String> = emptyList(),
    val exams: List<String> = emptyList(),
    val rules: List<String> = emptyList(),
)
