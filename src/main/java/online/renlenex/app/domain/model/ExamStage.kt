/*
 * Names three exam stages: not started, marking and published.
 */
package online.renlenex.app.domain.model

enum class ExamStage { NOT_STARTED, MARKING, PUBLISHED }
