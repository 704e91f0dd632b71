/*
 * Pairs a counts string with a passed flag for a resit.
 */
package online.renlenex.app.feature.exams

data class ResitOutcome(val counts: String, val passed: Boolean)
