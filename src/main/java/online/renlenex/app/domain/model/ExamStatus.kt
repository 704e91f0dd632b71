/*
 * Names the two exam statuses, draft and published, as enum values.
 */
package online.renlenex.app.domain.model

enum class ExamStatus { DRAFT, PUBLISHED }
