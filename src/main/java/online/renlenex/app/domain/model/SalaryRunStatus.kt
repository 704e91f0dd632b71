/*
 * Defines the two states a salary run can have: draft or finalized.
 */
package online.renlenex.app.domain.model

enum class SalaryRunStatus { DRAFT, FINALIZED }
