package online.renlenex.app.domain.model

/**
 * Result of applying a template: how many papers changed, and the entries that were skipped.
 */
data class TemplateApplied(val papersChanged: Int, val skipped: List<String> = emptyList())
