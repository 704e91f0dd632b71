/*
 * Names the two kinds of borrower: a student or a staff member.
 */
package online.renlenex.app.domain.model

enum class BorrowerType { STUDENT, STAFF }
