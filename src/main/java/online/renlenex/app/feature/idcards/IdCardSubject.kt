package online.renlenex.app.feature.idcards

/** Whose cards this run prints. */
enum class IdCardSubject { STUDENTS, STAFF }
