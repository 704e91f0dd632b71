/*
 * Classifies salary components and structure lines as either earnings or deductions.
 */
package online.renlenex.app.domain.model

enum class SalaryKind { EARNING, DEDUCTION }
